/*
 * View binding for an overlay layout built around a Lottie animation view, with three images, a
 * title, a subtitle and several nested containers. inflate creates the tree from the layout
 * resource and optionally attaches it to a parent. bind then looks up eleven children by id in a
 * fixed order and throws a NullPointerException naming the first one missing. The root
 * ConstraintLayout is stored as rootLayout and is also passed as footerLayout, so both fields
 * refer to the same view.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import com.cydelor.edit.Layouts;
import com.cydelor.edit.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LottieOverlayBinding implements ViewBinding {
  private final ConstraintLayout rootLayout;

  public final LottieAnimationView animationView;

  public final ConstraintLayout contentLayout;

  public final ConstraintLayout controlLayout;

  public final FrameLayout frameContainer;

  public final ImageView firstImage;

  /**
   * Set in bind from the root view rather than from a child lookup, so it is the same object that
   * getRoot returns.
   */
  public final ConstraintLayout footerLayout;

  public final RelativeLayout relativeLayout;

  public final ImageView secondImage;

  public final TextView subtitleText;

  public final ImageView thirdImage;

  public final TextView titleText;

  public final View divider;

  private LottieOverlayBinding(ConstraintLayout rootLayout,
      RelativeLayout relativeLayout, ConstraintLayout contentLayout,
      ImageView firstImage, ImageView secondImage,
      ImageView thirdImage, ConstraintLayout controlLayout,
      LottieAnimationView animationView, ConstraintLayout footerLayout,
      FrameLayout frameContainer, TextView titleText,
      TextView subtitleText, View divider) {
    this.rootLayout = rootLayout;
    this.relativeLayout = relativeLayout;
    this.contentLayout = contentLayout;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.controlLayout = controlLayout;
    this.animationView = animationView;
    this.footerLayout = footerLayout;
    this.frameContainer = frameContainer;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.divider = divider;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Convenience overload with a null parent and no attaching: the root's XML layout params are not
   * resolved against any parent, and the caller must add the root to a hierarchy.
   */
  public static LottieOverlayBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LottieOverlayBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached and then adds the view by hand, so the binding's root is the inflated view
    // even when attachToParent is true; in that case parent must be non-null.
    View root = inflater.inflate(Layouts.layout_lottie_overlay_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every required child is searched for under rootView, and a missing one leaves the labelled
   * block with id still holding that child's id. rootView must be a ConstraintLayout and each
   * found view must be of the expected class, or a ClassCastException is thrown instead.
   */
  public static LottieOverlayBinding bind(View rootView) {
    int id;
    // Leaves the block with the id of the first required view that is missing.
    missingId: {
      id = ViewIds.overlayRelativeLayout;
      RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.firstImageIcon;
      ImageView firstImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = ViewIds.secondImageIcon;
      ImageView secondImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = ViewIds.thirdImageIcon;
      ImageView thirdImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = ViewIds.overlayControlLayout;
      ConstraintLayout controlLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = ViewIds.lottieAnimationView;
      LottieAnimationView animationView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // Cast of the root itself, placed between the animation and frame lookups; it needs no null
      // check because rootView is the view being bound.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = ViewIds.frameContainer;
      FrameLayout frameContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = ViewIds.overlayTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.overlaySubtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Arguments follow the private constructor: root, relative, content, the three images,
      // control, animation, the root again as footer, frame, title, subtitle and divider.
      return new LottieOverlayBinding((ConstraintLayout) rootView, relativeLayout, contentLayout,
          firstImage, secondImage, thirdImage, controlLayout, animationView, rootLayout,
          frameContainer, titleText, subtitleText, divider);
    }
    // Reached only through a break; for example, if only the divider is missing, the message ends
    // with the divider's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
