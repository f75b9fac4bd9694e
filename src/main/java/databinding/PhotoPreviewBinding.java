/*
 * Holds direct references to the preview image and the retake and confirm buttons of a layout that
 * is already inflated, so callers reach them without repeated id lookups. Only bind builds an
 * instance, and there is no inflate here, so the caller inflates the layout and passes in its
 * root.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.photo_preview, as view binding generates it.
 */
public final class PhotoPreviewBinding implements ViewBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  @NonNull
  public final android.widget.ImageView previewImage;

  @NonNull
  public final android.widget.TextView retakeButton;

  @NonNull
  public final android.widget.TextView confirmButton;

  private PhotoPreviewBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull android.widget.ImageView previewImage, @NonNull android.widget.TextView retakeButton, @NonNull android.widget.TextView confirmButton) {
    this.rootView = rootView;
    this.previewImage = previewImage;
    this.retakeButton = retakeButton;
    this.confirmButton = confirmButton;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoPreviewBinding bind(@NonNull View rootView) {
    // Each child is looked up by id below the root and handed on as found, in the order the
    // constructor takes them.
    android.widget.ImageView previewImage = ViewBindings.findChildViewById(rootView, R.id.preview_image);
    android.widget.TextView retakeButton = ViewBindings.findChildViewById(rootView, R.id.retake_button);
    android.widget.TextView confirmButton = ViewBindings.findChildViewById(rootView, R.id.confirm_button);
    // The cast requires the root to be a ConstraintLayout; a root of any other view type throws
    // ClassCastException here.
    return new PhotoPreviewBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, previewImage, retakeButton, confirmButton);
  }
}
