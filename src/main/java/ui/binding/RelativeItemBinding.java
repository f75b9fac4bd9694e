/*
 * Wraps a RelativeLayout-rooted view that was inflated elsewhere. Only bind is provided, with no
 * inflate method. It resolves previewImage, thumbImage and titleText by ID in that order and
 * throws a NullPointerException naming the first one it cannot find.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydelor.edit.IdRes;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/** A {@link ViewBinding} for a layout with a {@link RelativeLayout} root. */
public final class RelativeItemBinding implements ViewBinding {
  @NonNull private final RelativeLayout rootView;

  @NonNull public final ImageView previewImage;

  @NonNull public final ImageView thumbImage;

  @NonNull public final TextView titleText;

  private RelativeItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView previewImage,
      @NonNull ImageView thumbImage,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.previewImage = previewImage;
    this.thumbImage = thumbImage;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = IdRes.previewImage;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = IdRes.thumbImage;
      ImageView thumbImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbImage == null) {
        break missingId;
      }

      id = IdRes.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all three lookups succeed, so a missing
      // child is reported before a wrong root type would be.
      return new RelativeItemBinding((RelativeLayout) rootView, previewImage, thumbImage,
          titleText);
    }
    // Reached only through a break; id then holds the first ID not found beneath the root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
