/*
 * Binds a progress item layout that is inflated straight into a caller-supplied parent rather than
 * as a standalone tree. inflateInto inflates the layout into parent and then runs bind on parent
 * itself, so the binding's root is that parent and the ten required views are found among its
 * descendants. bind checks each view in a fixed order and throws a NullPointerException naming the
 * first missing id, so every field of a built binding is non-null.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.view.CircleProgressView;
import com.cydelor.base.view.RoundedImageView;
import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

public final class ProgressItemBinding2 implements ViewBinding {
    /**
     * Typed as plain View because bind never casts it. It is whatever view was passed to bind,
     * which after inflateInto is the parent ViewGroup.
     */
    private final View root;
    public final RelativeLayout container;
    public final ConstraintLayout topPanel;
    public final AppCompatImageView iconLeft;
    public final AppCompatImageView iconRight;
    public final RoundedImageView avatar;
    public final ConstraintLayout bottomPanel;
    public final ConstraintLayout progressPanel;
    public final CircleProgressView progress;
    public final TextView percentText;
    public final TextView hintText;

    private ProgressItemBinding2(View root, RelativeLayout container, ConstraintLayout topPanel,
                                 AppCompatImageView iconLeft, AppCompatImageView iconRight,
                                 RoundedImageView avatar, ConstraintLayout bottomPanel,
                                 ConstraintLayout progressPanel, CircleProgressView progress,
                                 TextView percentText, TextView hintText) {
        this.root = root;
        this.container = container;
        this.topPanel = topPanel;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.avatar = avatar;
        this.bottomPanel = bottomPanel;
        this.progressPanel = progressPanel;
        this.progress = progress;
        this.percentText = percentText;
        this.hintText = hintText;
    }

    /**
     * id is reassigned before each lookup, and when a lookup fails the nesting falls through with
     * id still set to that view. For instance, with container through avatar found but bottomPanel
     * missing, the message names bottomPanel.
     */
    public static ProgressItemBinding2 bind(View view) {
        int id = IdRes.container;
        RelativeLayout container = ViewBindings.findChildViewById(view, id);
        if (container != null) {
            id = IdRes.contentPanel;
            ConstraintLayout topPanel = ViewBindings.findChildViewById(view, id);
            if (topPanel != null) {
                id = IdRes.iconLeft;
                AppCompatImageView iconLeft = ViewBindings.findChildViewById(view, id);
                if (iconLeft != null) {
                    id = IdRes.iconRight;
                    AppCompatImageView iconRight = ViewBindings.findChildViewById(view, id);
                    if (iconRight != null) {
                        id = IdRes.avatar;
                        RoundedImageView avatar = ViewBindings.findChildViewById(view, id);
                        if (avatar != null) {
                            id = IdRes.bottomPanel;
                            ConstraintLayout bottomPanel = ViewBindings.findChildViewById(view, id);
                            if (bottomPanel != null) {
                                id = IdRes.progressPanel;
                                ConstraintLayout progressPanel = ViewBindings.findChildViewById(view, id);
                                if (progressPanel != null) {
                                    id = IdRes.progress;
                                    CircleProgressView progress = ViewBindings.findChildViewById(view, id);
                                    if (progress != null) {
                                        id = IdRes.percentText;
                                        TextView percent = ViewBindings.findChildViewById(view, id);
                                        if (percent != null) {
                                            id = IdRes.hintText;
                                            TextView hint = ViewBindings.findChildViewById(view, id);
                                            if (hint != null) {
                                                // view is stored without a cast, so bind accepts a
                                                // root of any view type.
                                                return new ProgressItemBinding2(view, container, topPanel, iconLeft,
                                                        iconRight, avatar, bottomPanel, progressPanel, progress,
                                                        percent, hint);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String name = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    public static ProgressItemBinding2 inflateInto(LayoutInflater inflater, ViewGroup parent) {
        // parent is required because the layout is attached to it and it becomes the root; a null
        // parent fails here with the message parent.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the inflated views to the non-null parent. Its return
        // value is ignored because bind works from parent. If parent already holds a child subtree
        // with one of these ids, the lookup returns whichever match it reaches first in child
        // order.
        inflater.inflate(LayoutRes.progressItem, parent);
        return bind(parent);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
