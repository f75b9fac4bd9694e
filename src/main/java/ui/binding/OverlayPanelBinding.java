/*
 * Binds the overlay panel layout. inflate builds it from LayoutRes.overlay_panel and attaches it
 * if asked, and bind finds the top bar, main layout, back button, icon, animation view, text and
 * divider by id. If any of these is missing, bind throws with that id's name; otherwise all of
 * them go to the private constructor. The root ConstraintLayout is exposed both by getRoot and as
 * llBottom, which bind fills with the root itself rather than a looked-up child.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OverlayPanelBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final RelativeLayout layoutTop;

  public final ConstraintLayout mainLayout;

  public final AppCompatImageView btnBack;

  public final ImageView ivOverlayIcon;

  public final LottieAnimationView anim;

  /**
   * Same object as the root, not a separate child found by id.
   */
  public final ConstraintLayout llBottom;

  public final TextView tvOverlay;

  public final View viewDivider;

  /**
   * Called only from bind, with every view already checked for null.
   */
  private OverlayPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout layoutTop, @NonNull ConstraintLayout mainLayout,
      @NonNull AppCompatImageView btnBack, @NonNull ImageView ivOverlayIcon,
      @NonNull LottieAnimationView anim, @NonNull ConstraintLayout llBottom,
      @NonNull TextView tvOverlay, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.layoutTop = layoutTop;
    this.mainLayout = mainLayout;
    this.btnBack = btnBack;
    this.ivOverlayIcon = ivOverlayIcon;
    this.anim = anim;
    this.llBottom = llBottom;
    this.tvOverlay = tvOverlay;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates without a parent and leaves the view detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.overlay_panel, parent, false);
    // A true flag with a null parent would call addView on null, so a parent is required when
    // attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step sets id first, so after a break id holds the first missing view in this order.
    missingId: {
      id = IdRes.layout_top;
      RelativeLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = IdRes.main_layout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = IdRes.btn_back;
      AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = IdRes.iv_overlay_icon;
      ImageView ivOverlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivOverlayIcon == null) {
        break missingId;
      }

      id = IdRes.anim;
      LottieAnimationView anim = ViewBindings.findChildViewById(rootView, id);
      if (anim == null) {
        break missingId;
      }

      // The cast comes after the anim lookup, so missing earlier views are reported before a wrong
      // root type causes ClassCastException.
      ConstraintLayout rootView00 = (ConstraintLayout) rootView;

      id = IdRes.tv_overlay;
      TextView tvOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvOverlay == null) {
        break missingId;
      }

      id = IdRes.view_divider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // rootView00 fills llBottom, making it the same view as the root.
      return new OverlayPanelBinding((ConstraintLayout) rootView, layoutTop, mainLayout, btnBack,
          ivOverlayIcon, anim, rootView00, tvOverlay, viewDivider);
    }
    // Reached only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
