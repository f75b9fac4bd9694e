/*
 * Binds the twelve required child views of the music_panel layout. Among them are two custom view
 * pagers, a Lottie animation view and an unlock dialog that is found in the tree like any other
 * view. inflate creates the tree detached, optionally adds it to a parent, and passes the root to
 * bind. bind looks up each id in a fixed order and casts it to its declared type. It then either
 * builds the binding through the private constructor or throws naming the first missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.edit.R;
import com.cydelor.edit.cloudmusic.MusicListViewPager;
import com.cydelor.edit.cloudmusic.TopGroupViewPager;
import com.cydelor.edit.dialog.UnlockConfirmDialog;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MusicPanelBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView image;

  public final ImageView image2;

  public final ImageView image3;

  public final View view;

  public final RelativeLayout relative;

  /**
   * Filled from the constructor parameter named pager.
   */
  public final TopGroupViewPager topViewpager;

  public final RelativeLayout relative2;

  public final TextView text;

  /**
   * Found by id among the panel's children, so it must be present in the inflated tree like any
   * other required view.
   */
  public final UnlockConfirmDialog dialog;

  public final LottieAnimationView lottieView;

  public final View view2;

  public final MusicListViewPager pager2;

  private MusicPanelBinding(ConstraintLayout rootView, ImageView image,
      ImageView image2, ImageView image3, View view,
      RelativeLayout relative, TopGroupViewPager pager,
      RelativeLayout relative2, TextView text, UnlockConfirmDialog dialog,
      LottieAnimationView lottieView, View view2,
      MusicListViewPager pager2) {
    this.rootView = rootView;
    this.image = image;
    this.image2 = image2;
    this.image3 = image3;
    this.view = view;
    this.relative = relative;
    this.topViewpager = pager;
    this.relative2 = relative2;
    this.text = text;
    this.dialog = dialog;
    this.lottieView = lottieView;
    this.view2 = view2;
    this.pager2 = pager2;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and false, yielding a root without layout params taken from a
   * parent, which the caller must attach.
   */
  public static MusicPanelBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MusicPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.music_panel, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MusicPanelBinding bind(View rootView) {
    int id;
    // Any missing child leaves the block and ends in the exception below.
    missingId: {
      // Ids such as image, relative_layout and divider also appear in other layouts here; the
      // search is limited to this root's subtree, so only this panel's copies are found.
      id = R.id.image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.music_image_2;
      ImageView image2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.music_image_3;
      ImageView image3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }

      id = R.id.music_view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.relative_layout;
      RelativeLayout relative = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relative == null) {
        break missingId;
      }

      id = R.id.top_group_pager;
      TopGroupViewPager pager = (TopGroupViewPager) ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.music_layout;
      RelativeLayout relative2 = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relative2 == null) {
        break missingId;
      }

      id = R.id.music_text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.unlock_dialog;
      UnlockConfirmDialog dialog = (UnlockConfirmDialog) ViewBindings.findChildViewById(rootView, id);
      if (dialog == null) {
        break missingId;
      }

      id = R.id.music_lottie;
      LottieAnimationView lottieView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.divider;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.music_list_pager;
      MusicListViewPager pager2 = (MusicListViewPager) ViewBindings.findChildViewById(rootView, id);
      if (pager2 == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException unless it is a ConstraintLayout; a child whose
      // class does not match its cast above fails the same way.
      return new MusicPanelBinding((ConstraintLayout) rootView, image, image2, image3, view,
          relative, pager, relative2, text, dialog, lottieView, view2, pager2);
    }
    // For example, if music_lottie is missing, id still equals R.id.music_lottie here, so the
    // message names it and the divider and list pager lookups are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
