/*
 * Binds a thumbnail item by finding its single image view under a FrameLayout root; bind either
 * returns the binding or throws with the missing id's resource name. RecyclerPanelBinding uses it
 * for its nested item_thumbnail view.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.cydelor.edit.IdRes;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ThumbnailItemBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final AppCompatImageView ivThumbnailItem;

  private ThumbnailItemBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView ivThumbnailItem) {
    this.rootView = rootView;
    this.ivThumbnailItem = ivThumbnailItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThumbnailItemBinding bind(@NonNull View rootView) {
    int id;
    // There is one required view, so a break here always means iv_thumbnail_item was not found.
    missingId: {
      id = IdRes.iv_thumbnail_item;
      AppCompatImageView ivThumbnailItem = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnailItem == null) {
        break missingId;
      }

      // The cast runs only after the lookup succeeds.
      return new ThumbnailItemBinding((FrameLayout) rootView, ivThumbnailItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
