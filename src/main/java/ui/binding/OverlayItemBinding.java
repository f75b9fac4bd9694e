/*
 * Binds an inflated RelativeLayout that holds two icons and a text label to typed fields. The
 * class has no inflate method, so callers pass in a view tree they created themselves. bind looks
 * up each child by ID and throws a NullPointerException naming the first one that is missing.
 */
package ui.binding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public final class OverlayItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView iconLeft;

  @NonNull
  public final AppCompatImageView iconRight;

  @NonNull
  public final TextView label;

  private OverlayItemBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView iconLeft, @NonNull AppCompatImageView iconRight,
      @NonNull TextView label) {
    this.rootView = rootView;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.label = label;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayItemBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it names the missing child; for example, if
    // icon_left is found but icon_right is not, the message reports icon_right.
    int id;
    missingId: {
      id = com.cydelor.edit.IdRes.icon_left;
      AppCompatImageView iconLeft = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.icon_right;
      AppCompatImageView iconRight = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.label;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // Requires a RelativeLayout root; any other root type fails here with ClassCastException.
      return new OverlayItemBinding((RelativeLayout) rootView, iconLeft, iconRight, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
