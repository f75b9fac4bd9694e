/*
 * Binds a RelativeLayout screen holding a thumbnail, a preview image, top and bottom bars, a
 * RecyclerView list, an action icon and a submit button. inflate builds the layout unattached and
 * passes its root to bind. bind resolves all seven children in order and throws a
 * NullPointerException naming the first absent id. Because bind either returns a fully populated
 * binding or throws, callers can use every field without null checks.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

public final class RelativeListBinding implements ViewBinding {
    private final RelativeLayout root;
    public final ImageView thumbnail;
    public final ImageView previewImage;
    public final RelativeLayout topBar;
    public final RelativeLayout bottomBar;
    public final RecyclerView list;
    public final ImageView actionIcon;
    public final Button submitButton;

    private RelativeListBinding(RelativeLayout root, ImageView thumbnail, ImageView previewImage,
                                RelativeLayout topBar, RelativeLayout bottomBar,
                                RecyclerView list, ImageView actionIcon, Button submitButton) {
        this.root = root;
        this.thumbnail = thumbnail;
        this.previewImage = previewImage;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.list = list;
        this.actionIcon = actionIcon;
        this.submitButton = submitButton;
    }

    /**
     * The order is thumbnail, previewImage, topBar, bottomBar, list, actionIcon, submitButton, and
     * id is overwritten just before each lookup. If all but the button are found, the throw below
     * reports IdRes.submitButton. If thumbnail is missing, none of the later ids are tried.
     */
    public static RelativeListBinding bind(View view) {
        int id = IdRes.thumbnail;
        ImageView thumbnail = ViewBindings.findChildViewById(view, id);
        if (thumbnail != null) {
            id = IdRes.previewImage;
            ImageView preview = ViewBindings.findChildViewById(view, id);
            if (preview != null) {
                id = IdRes.topBar;
                RelativeLayout topBar = ViewBindings.findChildViewById(view, id);
                if (topBar != null) {
                    id = IdRes.bottomBar;
                    RelativeLayout bottomBar = ViewBindings.findChildViewById(view, id);
                    if (bottomBar != null) {
                        id = IdRes.list;
                        RecyclerView list = ViewBindings.findChildViewById(view, id);
                        if (list != null) {
                            id = IdRes.actionIcon;
                            ImageView actionIcon = ViewBindings.findChildViewById(view, id);
                            if (actionIcon != null) {
                                id = IdRes.submitButton;
                                Button submit = ViewBindings.findChildViewById(view, id);
                                if (submit != null) {
                                    // Requires the root passed to bind to be a RelativeLayout.
                                    return new RelativeListBinding((RelativeLayout) view, thumbnail, preview,
                                            topBar, bottomBar, list, actionIcon, submit);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName converts the failing id into its resource name for the message.
        String name = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    public static RelativeListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach, so root is the inflated layout itself; attaching happens
        // only on request and then requires parent to be non-null.
        View root = inflater.inflate(LayoutRes.relativeList, parent, false);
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
