/*
 * Finds the subscribe and settings icons inside the homepage title include, whose root arrives as
 * views[0]; any other elements of the array are ignored.
 */
package homebinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mivii.mvlite.editor.R;

/** Binding of home_layout_homepage_title, the home page's title bar (subscribe and settings). */
public class HomepageTitleLayoutBinding extends ViewDataBinding {
    public final ImageView ivSubscribe;
    public final ImageView ivSetting;

    public HomepageTitleLayoutBinding(DataBindingComponent bindingComponent, View[] views) {
        super(bindingComponent, views[0], 0);
        // An ID absent from the include leaves its field null rather than failing here.
        ivSubscribe = views[0].findViewById(R.id.iv_subscribe);
        ivSetting = views[0].findViewById(R.id.iv_setting);
    }
}
