/*
 * Binds the views of the camera overlay layout under a ConstraintLayout root: a nested photo
 * preview binding, close, capture and switch images, and a lens hint text. inflate builds
 * R.layout.overlay and passes the root to bind. bind first builds the nested binding from the
 * photo_preview view, then looks up the other four views by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.overlay, as view binding generates it.
 */
public final class OverlayBinding implements ViewBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  /**
   * A binding rather than a view. Code reaches the preview's own views through this field's fields
   * instead of calling findViewById on the preview.
   */
  @NonNull
  public final PhotoPreviewBinding photoPreview;

  @NonNull
  public final android.widget.ImageView closeButton;

  @NonNull
  public final android.widget.TextView lensHint;

  @NonNull
  public final android.widget.ImageView captureButton;

  @NonNull
  public final android.widget.ImageView switchButton;

  private OverlayBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull PhotoPreviewBinding photoPreview, @NonNull android.widget.ImageView closeButton, @NonNull android.widget.TextView lensHint, @NonNull android.widget.ImageView captureButton, @NonNull android.widget.ImageView switchButton) {
    this.rootView = rootView;
    this.photoPreview = photoPreview;
    this.closeButton = closeButton;
    this.lensHint = lensHint;
    this.captureButton = captureButton;
    this.switchButton = switchButton;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while the addView below attaches only on request;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayBinding bind(@NonNull View rootView) {
    // The view found under R.id.photo_preview is handed to PhotoPreviewBinding.bind, so the nested
    // layout's views are resolved against that subtree rather than the overlay root.
    PhotoPreviewBinding photoPreview = PhotoPreviewBinding.bind(ViewBindings.findChildViewById(rootView, R.id.photo_preview));
    android.widget.ImageView closeButton = ViewBindings.findChildViewById(rootView, R.id.close_button);
    android.widget.TextView lensHint = ViewBindings.findChildViewById(rootView, R.id.lens_hint);
    android.widget.ImageView captureButton = ViewBindings.findChildViewById(rootView, R.id.capture_button);
    android.widget.ImageView switchButton = ViewBindings.findChildViewById(rootView, R.id.switch_button);
    // The cast requires overlay's top element to be a ConstraintLayout, and getRoot returns this
    // same object.
    return new OverlayBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, photoPreview, closeButton, lensHint, captureButton, switchButton);
  }
}
