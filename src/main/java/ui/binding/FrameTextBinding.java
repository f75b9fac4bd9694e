/*
 * Wraps the frame text layout, a FrameLayout root holding one required TextView, label. inflate
 * builds the layout and bind checks for label, throwing a NullPointerException with its resource
 * name if it is absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

public final class FrameTextBinding implements ViewBinding {
    private final FrameLayout root;
    public final TextView label;

    private FrameTextBinding(FrameLayout root, TextView label) {
        this.root = root;
        this.label = label;
    }

    /**
     * With a single required view the check is a flat early throw instead of nesting; the cast of
     * the root to FrameLayout happens only after label is found.
     */
    public static FrameTextBinding bind(View view) {
        int id = IdRes.label;
        TextView label = ViewBindings.findChildViewById(view, id);
        if (label == null) {
            String name = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }
        return new FrameTextBinding((FrameLayout) view, label);
    }

    public static FrameTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(LayoutRes.frameText, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
