/*
 * Binds an already inflated recycler panel. bind finds the list, the thumbnail item and the
 * empty-state text by id, and wraps the thumbnail item in its own ThumbnailItemBinding so its
 * image is reachable through itemThumbnail. No inflate is offered, so callers must supply a root
 * that is a LinearLayoutCompat.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.edit.IdRes;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerPanelBinding implements ViewBinding {
  private final LinearLayoutCompat rootView;

  public final RecyclerView rvPanel;

  /**
   * A nested binding built from the item_thumbnail child rather than a plain view.
   */
  public final ThumbnailItemBinding itemThumbnail;

  public final TextView tvEmpty;

  private RecyclerPanelBinding(@NonNull LinearLayoutCompat rootView, @NonNull RecyclerView rvPanel,
      @NonNull ThumbnailItemBinding itemThumbnail, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.rvPanel = rvPanel;
    this.itemThumbnail = itemThumbnail;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = IdRes.rv_panel;
      RecyclerView rvPanel = ViewBindings.findChildViewById(rootView, id);
      if (rvPanel == null) {
        break missingId;
      }

      id = IdRes.item_thumbnail;
      View itemThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (itemThumbnail == null) {
        break missingId;
      }
      // Delegates to ThumbnailItemBinding.bind, which throws its own missing-view error for
      // iv_thumbnail_item; this runs before tv_empty is checked, so that error can surface first.
      ThumbnailItemBinding itemThumbnail1 = ThumbnailItemBinding.bind(itemThumbnail);

      id = IdRes.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The root cast happens last, after all three children are found.
      return new RecyclerPanelBinding((LinearLayoutCompat) rootView, rvPanel, itemThumbnail1,
          tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
