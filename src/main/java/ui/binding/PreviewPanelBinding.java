/*
 * Binds the thirteen required child views of the preview_panel layout, among them a SurfaceView,
 * an ExoPlayer AspectRatioFrameLayout, two RecyclerViews and a ViewStub. Only the three-argument
 * inflate exists, so callers always state the parent and whether to attach. The inflated root goes
 * to bind, which resolves the ids in a fixed order. bind either returns the populated binding or
 * throws naming the first missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.cydelor.edit.R;
import com.cydelor.edit.save.view.indicator.IndicatorView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PreviewPanelBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * A ViewStub removes itself from its parent when inflated, so after that this reference points
   * at a view no longer in the tree.
   */
  public final ViewStub stub;

  public final FrameLayout layout;

  public final TextView titleView;

  public final FrameLayout layout1;

  public final IndicatorView indicator;

  public final ImageView image;

  public final LottieAnimationView lottieView;

  public final ImageView image1;

  public final CardView card;

  public final SurfaceView surfaceView;

  public final AspectRatioFrameLayout aspectLayout;

  public final RecyclerView list;

  public final RecyclerView list2;

  private PreviewPanelBinding(ConstraintLayout rootView, ViewStub stub,
      FrameLayout layout, TextView titleView, FrameLayout layout1,
      IndicatorView indicator, ImageView image,
      LottieAnimationView lottieView, ImageView image1, CardView card,
      SurfaceView surfaceView, AspectRatioFrameLayout aspectLayout,
      RecyclerView list, RecyclerView list2) {
    this.rootView = rootView;
    this.stub = stub;
    this.layout = layout;
    this.titleView = titleView;
    this.layout1 = layout1;
    this.indicator = indicator;
    this.image = image;
    this.lottieView = lottieView;
    this.image1 = image1;
    this.card = card;
    this.surfaceView = surfaceView;
    this.aspectLayout = aspectLayout;
    this.list = list;
    this.list2 = list2;
  }

  /**
   * Returns the layout's own root, which the caller must add to a hierarchy when inflate was
   * called with attachToParent false.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent is allowed only with attachToParent false; with true, addView is called on it.
   * Inflating with attach false and adding afterwards keeps the returned root the layout's own
   * view.
   */
  public static PreviewPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.preview_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches only below rootView, so passing any view other than the inflated panel
   * root either finds nothing and throws or picks up unrelated views with the same ids.
   */
  public static PreviewPanelBinding bind(View rootView) {
    int id;
    // Any missing child leaves the block and ends in the exception below.
    missingId: {
      id = R.id.preview_stub;
      ViewStub stub = (ViewStub) ViewBindings.findChildViewById(rootView, id);
      if (stub == null) {
        break missingId;
      }

      id = R.id.preview_frame;
      FrameLayout layout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.preview_title;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.preview_frame_2;
      FrameLayout layout1 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (layout1 == null) {
        break missingId;
      }

      id = R.id.indicator;
      IndicatorView indicator = (IndicatorView) ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.preview_lottie;
      LottieAnimationView lottieView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.preview_image_2;
      ImageView image1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.preview_card;
      CardView card = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.surface_view;
      SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.aspect_layout;
      AspectRatioFrameLayout aspectLayout = (AspectRatioFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (aspectLayout == null) {
        break missingId;
      }

      id = R.id.preview_list;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.preview_list_2;
      RecyclerView list2 = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list2 == null) {
        break missingId;
      }

      // Reached only after all thirteen child lookups succeed; the root cast then throws
      // ClassCastException unless the root is a ConstraintLayout.
      return new PreviewPanelBinding((ConstraintLayout) rootView, stub, layout, titleView, layout1,
          indicator, image, lottieView, image1, card, surfaceView, aspectLayout, list, list2);
    }
    // Lookups stop at the first null, so for a tree lacking both preview_card and preview_list, id
    // holds R.id.preview_card and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
