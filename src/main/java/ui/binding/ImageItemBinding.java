/*
 * Binds the image item layout. inflate creates it from LayoutRes.image_item, and bind fetches the
 * image button and the divider by id, failing with the name of the first one missing. The root
 * ConstraintLayout is exposed twice, through getRoot and as frameImage, because bind uses the root
 * itself for frameImage instead of a lookup.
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

public final class ImageItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView btnImage;

  /**
   * Same object as the root; bind never searches for it by id.
   */
  public final ConstraintLayout frameImage;

  public final View viewDivider;

  private ImageItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnImage,
      @NonNull ConstraintLayout frameImage, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.btnImage = btnImage;
    this.frameImage = frameImage;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.image_item, parent, false);
    // attachToParent true needs a non-null parent for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = IdRes.btn_image;
      ImageView btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      // The cast comes after the btn_image lookup, so a missing btn_image is reported before a
      // root of the wrong type fails with ClassCastException.
      ConstraintLayout rootView00 = (ConstraintLayout) rootView;

      id = IdRes.view_divider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // rootView and rootView00 are one object, filling both the root and frameImage.
      return new ImageItemBinding((ConstraintLayout) rootView, btnImage, rootView00, viewDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
