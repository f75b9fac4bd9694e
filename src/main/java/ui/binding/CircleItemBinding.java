/*
 * Binds the views of the circle_item layout, which is inflated straight into a caller-supplied
 * parent. The inflated views become children of that parent, and the parent itself becomes the
 * binding's root. bind then searches the parent's subtree for seven required ids in a fixed order
 * and throws naming the first one absent. No cast is applied to the root, so any View can serve as
 * it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.base.view.CircleProgressView;
import com.cydelor.base.view.RoundedImageView;
import com.cydelor.edit.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CircleItemBinding implements ViewBinding {
  /**
   * Typed as plain View because bind stores whatever root it is given without a cast.
   */
  private final View rootView;

  public final ImageView image;

  public final RoundedImageView avatar;

  public final RoundedImageView avatar2;

  public final ConstraintLayout layout;

  public final LinearLayout linear;

  public final CircleProgressView progress;

  public final TextView text;

  private CircleItemBinding(View rootView, ImageView image,
      RoundedImageView avatar, RoundedImageView avatar2,
      ConstraintLayout layout, LinearLayout linear,
      CircleProgressView progress, TextView text) {
    this.rootView = rootView;
    this.image = image;
    this.avatar = avatar;
    this.avatar2 = avatar2;
    this.layout = layout;
    this.linear = linear;
    this.progress = progress;
    this.text = text;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static CircleItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // A null parent is rejected up front with a message naming the argument, because this class
    // only ever inflates into a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, the two-argument inflate attaches the inflated views to that parent,
    // so its return value is not needed.
    inflater.inflate(R.layout.circle_item, parent);
    // bind receives parent, not the inflated view, so getRoot returns parent and every
    // findChildViewById call is given parent.
    return bind(parent);
  }

  public static CircleItemBinding bind(View rootView) {
    int id;
    // Any missing child leaves the block and ends in the exception below.
    missingId: {
      // Lookups return the first match in the parent's subtree, so inflating this layout twice
      // into the same parent makes a second binding refer to the first copy's views.
      id = R.id.circle_image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.avatar;
      RoundedImageView avatar = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.avatar_2;
      RoundedImageView avatar2 = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatar2 == null) {
        break missingId;
      }

      id = R.id.circle_layout;
      ConstraintLayout layout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.circle_linear;
      LinearLayout linear = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linear == null) {
        break missingId;
      }

      id = R.id.circle_progress;
      CircleProgressView progress = (CircleProgressView) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.circle_text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new CircleItemBinding(rootView, image, avatar, avatar2, layout, linear, progress, text);
    }
    // For example, if circle_progress is absent, id still holds R.id.circle_progress when the
    // block is left, so the message names it and circle_text is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
