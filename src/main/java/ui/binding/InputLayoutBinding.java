/*
 * Binds the input layout, whose root is a CombineTextInputLayout holding a clear icon and an edit
 * field. bind checks the icon and then the field and throws a NullPointerException naming the
 * first missing one. The inflate overloads funnel into bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;
import com.cydelor.edit.view.CombineTextInputLayout;

public final class InputLayoutBinding implements ViewBinding {
    private final CombineTextInputLayout root;
    public final ImageView clearIcon;
    public final AppCompatEditText inputField;
    /**
     * Refers to the same object as root, so inputLayout and getRoot return one instance.
     */
    public final CombineTextInputLayout inputLayout;

    private InputLayoutBinding(CombineTextInputLayout root, ImageView clearIcon,
                               AppCompatEditText inputField, CombineTextInputLayout inputLayout) {
        this.root = root;
        this.clearIcon = clearIcon;
        this.inputField = inputField;
        this.inputLayout = inputLayout;
    }

    /**
     * Only the two children are looked up. The search runs below view, so the root is never
     * searched for; it is passed in directly as both root and inputLayout.
     */
    public static InputLayoutBinding bind(View view) {
        int id = IdRes.clearIcon;
        ImageView clearIcon = ViewBindings.findChildViewById(view, id);
        if (clearIcon != null) {
            id = IdRes.inputField;
            AppCompatEditText inputField = ViewBindings.findChildViewById(view, id);
            if (inputField != null) {
                return new InputLayoutBinding((CombineTextInputLayout) view, clearIcon, inputField,
                        (CombineTextInputLayout) view);
            }
        }
        String name = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    public static InputLayoutBinding inflate(LayoutInflater inflater) {
        // Null parent and no attach: the root comes back detached.
        return inflate(inflater, null, false);
    }

    public static InputLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.inputLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public CombineTextInputLayout getRoot() {
        return root;
    }
}
