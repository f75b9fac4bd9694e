/*
 * Binds the constraint_image_text layout to typed fields for its badge image and caption text.
 * bind looks up both children and throws a NullPointerException naming the first missing id. The
 * inflate overloads inflate the layout and pass the result to bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;

public final class ConstraintImageTextBinding implements ViewBinding {
    private final ConstraintLayout root;
    public final ImageView badge;
    public final TextView caption;

    private ConstraintImageTextBinding(ConstraintLayout root, ImageView badge, TextView caption) {
        this.root = root;
        this.badge = badge;
        this.caption = caption;
    }

    /**
     * The badge is checked first, so when both views are missing the message names the badge, not
     * the caption.
     */
    public static ConstraintImageTextBinding bind(View view) {
        int id = R.id.badge;
        ImageView badge = ViewBindings.findChildViewById(view, id);
        if (badge != null) {
            // The caption is looked up by R.id.caption_text.
            id = R.id.caption_text;
            TextView caption = ViewBindings.findChildViewById(view, id);
            if (caption != null) {
                return new ConstraintImageTextBinding((ConstraintLayout) view, badge, caption);
            }
        }
        String name = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    public static ConstraintImageTextBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ConstraintImageTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the returned view is the layout root rather than parent; when
        // attachToParent is true it is added afterwards, which needs a non-null parent.
        View root = inflater.inflate(R.layout.constraint_image_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
