/*
 * Binds a RelativeLayout holding a cover image, a title and a RoundedImageView thumbnail. inflate
 * creates the layout and passes it to bind, which looks up the three children and throws a
 * NullPointerException naming the first missing one.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.view.RoundedImageView;
import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

public final class RelativeRoundedImageBinding implements ViewBinding {
    private final RelativeLayout root;
    public final ImageView cover;
    public final TextView title;
    /**
     * Filled from the view with id roundedThumbnail. Because the field is typed as
     * RoundedImageView, the matching view in the layout must be of that class, or the assignment
     * from the generic lookup fails with ClassCastException.
     */
    public final RoundedImageView thumbnail;

    private RelativeRoundedImageBinding(RelativeLayout root, ImageView cover, TextView title, RoundedImageView thumbnail) {
        this.root = root;
        this.cover = cover;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    /**
     * Checks run cover, title, roundedThumbnail. If cover and title are found but the thumbnail is
     * not, id still equals IdRes.roundedThumbnail when the throw is reached.
     */
    public static RelativeRoundedImageBinding bind(View view) {
        int id = IdRes.cover;
        ImageView cover = ViewBindings.findChildViewById(view, id);
        if (cover != null) {
            id = IdRes.title;
            TextView title = ViewBindings.findChildViewById(view, id);
            if (title != null) {
                id = IdRes.roundedThumbnail;
                RoundedImageView thumbnail = ViewBindings.findChildViewById(view, id);
                if (thumbnail != null) {
                    return new RelativeRoundedImageBinding((RelativeLayout) view, cover, title, thumbnail);
                }
            }
        }
        String name = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    public static RelativeRoundedImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.relativeRoundedImage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public RelativeLayout getRoot() {
        return root;
    }
}
