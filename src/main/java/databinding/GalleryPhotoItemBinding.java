/*
 * Binds one gallery photo cell: a thumbnail image, a video mark text and a selection view over a
 * FrameLayout root. Only the three-argument inflate is offered, so every caller states a parent
 * (possibly null) and whether to attach. bind fetches the three views by id and wraps them with
 * the root.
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
 * View binding of R.layout.gallery_photo_item, as view binding generates it.
 */
public final class GalleryPhotoItemBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final android.widget.ImageView photoThumb;

  @NonNull
  public final android.widget.TextView photoVideoMark;

  /**
   * Typed as plain View, so only generic View operations such as visibility or background apply to
   * it without a cast.
   */
  @NonNull
  public final android.view.View photoSelected;

  private GalleryPhotoItemBinding(@NonNull android.widget.FrameLayout rootView, @NonNull android.widget.ImageView photoThumb, @NonNull android.widget.TextView photoVideoMark, @NonNull android.view.View photoSelected) {
    this.rootView = rootView;
    this.photoThumb = photoThumb;
    this.photoVideoMark = photoVideoMark;
    this.photoSelected = photoSelected;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryPhotoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attaching is left to the addView below;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.gallery_photo_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryPhotoItemBinding bind(@NonNull View rootView) {
    android.widget.ImageView photoThumb = ViewBindings.findChildViewById(rootView, R.id.photo_thumb);
    android.widget.TextView photoVideoMark = ViewBindings.findChildViewById(rootView, R.id.photo_video_mark);
    android.view.View photoSelected = ViewBindings.findChildViewById(rootView, R.id.photo_selected);
    // rootView must be the FrameLayout at the top of gallery_photo_item, or the cast throws
    // ClassCastException.
    return new GalleryPhotoItemBinding((android.widget.FrameLayout) rootView, photoThumb, photoVideoMark, photoSelected);
  }
}
