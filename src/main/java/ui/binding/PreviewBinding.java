/*
 * Gives typed access to the views of the preview layout. inflate builds the tree and hands its
 * root to bind. bind looks up four children by ID, uses the root itself as bottomArea, and then
 * looks up the overlay. The first ID that is not found stops binding with a NullPointerException
 * that names it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class PreviewBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView watermark;

  @NonNull
  public final ConstraintLayout topArea;

  /**
   * Not found by ID: bind fills it with the root, so it is the same view that getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout bottomArea;

  @NonNull
  public final View overlay;

  private PreviewBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout container,
      @NonNull ImageView coverImage, @NonNull ImageView watermark,
      @NonNull ConstraintLayout topArea, @NonNull ConstraintLayout bottomArea,
      @NonNull View overlay) {
    this.rootView = rootView;
    this.container = container;
    this.coverImage = coverImage;
    this.watermark = watermark;
    this.topArea = topArea;
    this.bottomArea = bottomArea;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and no container LayoutParams are applied.
   */
  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(com.cydelor.edit.LayoutRes.preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewBinding bind(@NonNull View rootView) {
    int id;
    // Any break skips the return and falls through to the exception, whose message uses the last
    // ID assigned.
    missingId: {
      id = com.cydelor.edit.IdRes.frame_container;
      FrameLayout container = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.icon_left;
      ImageView coverImage = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.watermark;
      ImageView watermark = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (watermark == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.top_area;
      ConstraintLayout topArea = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (topArea == null) {
        break missingId;
      }

      // The root view doubles as the bottom area.
      ConstraintLayout bottomArea = (ConstraintLayout) rootView;

      // The root cast just above runs after four successful lookups, so a root that is not a
      // ConstraintLayout fails there with ClassCastException, not at this lookup.
      id = com.cydelor.edit.IdRes.overlay;
      View overlay = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // bottomArea is passed as both the root and the field, so one view fills both roles.
      return new PreviewBinding(bottomArea, container, coverImage, watermark,
          topArea, bottomArea, overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
