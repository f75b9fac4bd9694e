/*
 * Gives typed access to the image and the name text of the frame item layout. inflate builds the
 * tree from LayoutRes.frame_item and always passes it to bind, which looks up both children by id
 * and fails on the first one absent. Only the three-argument inflate exists, so callers pass a
 * parent (or null) and an attach flag.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameItemBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final ImageView ivFrameItem;

  public final TextView tvFrameItemName;

  private FrameItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivFrameItem,
      @NonNull TextView tvFrameItemName) {
    this.rootView = rootView;
    this.ivFrameItem = ivFrameItem;
    this.tvFrameItemName = tvFrameItemName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets the parent's layout params but is not attached here; if attachment is asked
    // for, it happens on the next lines and needs a non-null parent.
    View root = inflater.inflate(LayoutRes.frame_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id holds the last id searched, so after a break it names the missing view; if both are
    // missing, only iv_frame_item is reported.
    missingId: {
      id = IdRes.iv_frame_item;
      ImageView ivFrameItem = ViewBindings.findChildViewById(rootView, id);
      if (ivFrameItem == null) {
        break missingId;
      }

      id = IdRes.tv_frame_item_name;
      TextView tvFrameItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvFrameItemName == null) {
        break missingId;
      }

      // The root is cast only after both children are found, so a root that is not a FrameLayout
      // throws ClassCastException here.
      return new FrameItemBinding((FrameLayout) rootView, ivFrameItem, tvFrameItemName);
    }
    // Reached only through a break; the message carries the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
