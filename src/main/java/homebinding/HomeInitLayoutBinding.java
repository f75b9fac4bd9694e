package homebinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of home_layout_activity_init, the splash host's empty page.
 */
public class HomeInitLayoutBinding extends ViewDataBinding {
    public HomeInitLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
