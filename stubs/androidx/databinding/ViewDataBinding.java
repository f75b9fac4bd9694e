/*
 * Stand-in for androidx.databinding's ViewDataBinding (databinding-runtime is not served by the
 * registries here): a binding holds the root view of the layout it was made for.
 */
package androidx.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public abstract class ViewDataBinding implements ViewBinding {
    private final View root;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
