/*
 * Stand-in for androidx.databinding's DataBindingUtil (databinding-runtime is not served by the
 * registries here): sets a layout as an activity's content and binds it through the app's mapper.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper MAPPER = new DataBinderMapperImpl();

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        return (T) MAPPER.getDataBinder(null, root, layoutId);
    }
}
