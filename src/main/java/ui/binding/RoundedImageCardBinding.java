/*
 * View binding for a rounded image card with four numbered images, a rounded image, an overlay
 * container, a title and a caption. inflate builds the tree detached, optionally adds it to the
 * parent and passes it to bind. bind finds eight children by id in a fixed order and throws a
 * NullPointerException naming the first missing one. The root must be a ConstraintLayout, and
 * getRoot returns it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.base.view.RoundedImageView;

import com.cydelor.edit.Layouts;
import com.cydelor.edit.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RoundedImageCardBinding implements ViewBinding {
  private final ConstraintLayout rootLayout;

  public final TextView captionText;

  public final ImageView imageFour;

  public final ImageView imageOne;

  public final ImageView imageThree;

  public final ImageView imageTwo;

  public final RoundedImageView roundedImage;

  public final RelativeLayout overlayLayout;

  public final TextView titleText;

  /**
   * Parameter order is not the field declaration order; bind must pass the arguments in exactly
   * this order, with the overlay between imageOne and imageThree.
   */
  private RoundedImageCardBinding(ConstraintLayout rootLayout,
      TextView captionText, ImageView imageFour, ImageView imageOne,
      RelativeLayout overlayLayout, ImageView imageThree, ImageView imageTwo,
      TextView titleText, RoundedImageView roundedImage) {
    this.rootLayout = rootLayout;
    this.captionText = captionText;
    this.imageFour = imageFour;
    this.imageOne = imageOne;
    this.overlayLayout = overlayLayout;
    this.imageThree = imageThree;
    this.imageTwo = imageTwo;
    this.titleText = titleText;
    this.roundedImage = roundedImage;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  public static RoundedImageCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then adding the view by hand keeps the binding rooted at the inflated
    // view; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(Layouts.editor_rounded_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run caption, imageFour, imageOne, overlay, imageThree, imageTwo, title, rounded image;
   * if both imageOne and imageTwo are absent, the exception names imageOne because it is checked
   * first.
   */
  public static RoundedImageCardBinding bind(View rootView) {
    int id;
    // Leaves the block with the id of the first required view that is missing.
    missingId: {
      id = ViewIds.captionText;
      TextView captionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ViewIds.imageFour;
      ImageView imageFour = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageFour == null) {
        break missingId;
      }

      id = ViewIds.imageOne;
      ImageView imageOne = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = ViewIds.overlayLayout;
      RelativeLayout overlayLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      id = ViewIds.imageThree;
      ImageView imageThree = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageThree == null) {
        break missingId;
      }

      id = ViewIds.imageTwo;
      ImageView imageTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = ViewIds.cardTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // A view under this id that is not a RoundedImageView causes a ClassCastException rather
      // than the missing-view error.
      id = ViewIds.cardRoundedImage;
      RoundedImageView roundedImage = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
      if (roundedImage == null) {
        break missingId;
      }

      // This cast is the only check on rootView's type, so a root of another class fails with a
      // ClassCastException only after all children were found.
      return new RoundedImageCardBinding((ConstraintLayout) rootView, captionText, imageFour,
          imageOne, overlayLayout, imageThree, imageTwo, titleText, roundedImage);
    }
    // Reached only through a break, with id still holding the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
