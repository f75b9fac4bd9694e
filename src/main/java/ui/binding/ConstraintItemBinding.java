/*
 * Binds the LayoutRes.constraintItem layout. inflate creates the view tree, and bind resolves each
 * required child by its IdRes constant, throwing a NullPointerException that names the first ID it
 * cannot find. The root ConstraintLayout is stored twice: as the private root returned by getRoot
 * and as the public layoutFirst, so both refer to one view.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/** A {@link ViewBinding} for a layout with a {@link ConstraintLayout} root. */
public final class ConstraintItemBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  /**
   * Same object as rootView, so changes made through layoutFirst apply to the whole root rather
   * than to a nested child.
   */
  @NonNull public final ConstraintLayout layoutFirst;

  @NonNull public final ConstraintLayout layoutSecond;

  @NonNull public final ConstraintLayout layoutThird;

  @NonNull public final ImageView imageFirst;

  @NonNull public final ImageView imageSecond;

  @NonNull public final ImageView imageThird;

  @NonNull public final View dividerView;

  /**
   * Private, so bind is the only way to create an instance, and it calls this only after every
   * lookup has succeeded; no field is ever null.
   */
  private ConstraintItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutFirst,
      @NonNull ConstraintLayout layoutSecond,
      @NonNull ConstraintLayout layoutThird,
      @NonNull ImageView imageFirst,
      @NonNull ImageView imageSecond,
      @NonNull ImageView imageThird,
      @NonNull View dividerView) {
    this.rootView = rootView;
    this.layoutFirst = layoutFirst;
    this.layoutSecond = layoutSecond;
    this.layoutThird = layoutThird;
    this.imageFirst = imageFirst;
    this.imageSecond = imageSecond;
    this.imageThird = imageThird;
    this.dividerView = dividerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout's own root, which bind needs;
    // with attachToRoot true the inflater would return the parent instead. The parent still
    // supplies LayoutParams for the root.
    View root = inflater.inflate(LayoutRes.constraintItem, parent, false);
    // Attaching happens only in this branch, which needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintItemBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so that after a break the code below the block can
    // report which view was missing.
    int id;
    missingId: {
      // The root view itself also serves as the first layout.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      // The first layout has no lookup: findChildViewById searches only below the root, so an ID
      // set on the root itself would never be found, and the root is used instead.
      id = IdRes.itemLayoutSecond;
      ConstraintLayout layoutSecond = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecond == null) {
        break missingId;
      }

      id = IdRes.itemLayoutThird;
      ConstraintLayout layoutThird = ViewBindings.findChildViewById(rootView, id);
      if (layoutThird == null) {
        break missingId;
      }

      id = IdRes.itemImageFirst;
      ImageView imageFirst = ViewBindings.findChildViewById(rootView, id);
      if (imageFirst == null) {
        break missingId;
      }

      id = IdRes.itemImageSecond;
      ImageView imageSecond = ViewBindings.findChildViewById(rootView, id);
      if (imageSecond == null) {
        break missingId;
      }

      id = IdRes.itemImageThird;
      ImageView imageThird = ViewBindings.findChildViewById(rootView, id);
      if (imageThird == null) {
        break missingId;
      }

      id = IdRes.itemDivider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as layoutFirst. A root that is not a
      // ConstraintLayout already fails at the cast at the top of the block, before any lookup
      // runs.
      return new ConstraintItemBinding((ConstraintLayout) rootView, layout, layoutSecond,
          layoutThird, imageFirst, imageSecond, imageThird, dividerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
