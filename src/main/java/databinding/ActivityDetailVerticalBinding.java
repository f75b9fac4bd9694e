/*
 * Binds the vertical detail layout, whose FrameLayout root holds a pager, an ExoPlayer PlayerView
 * with a touch mask, a Lottie loading view, text views, a mark image and a button. inflate builds
 * the layout and delegates to bind. bind looks up all eleven children in field order and throws
 * NullPointerException at the first id it cannot find. A binding that bind returns therefore has
 * every field set, and getRoot gives back the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.activity_detail_vertical, as view binding generates it.
 */
public final class ActivityDetailVerticalBinding implements ViewBinding {
  /**
   * The inflated root, cast in bind; a root of another type fails there with ClassCastException.
   */
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final androidx.viewpager2.widget.ViewPager2 detailPager;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout detailVideoContainer;

  /**
   * ExoPlayer's PlayerView from com.google.android.exoplayer2.ui, a different class from other
   * views with the same simple name.
   */
  @NonNull
  public final com.google.android.exoplayer2.ui.PlayerView detailVideoView;

  @NonNull
  public final android.view.View detailTouchMask;

  @NonNull
  public final com.airbnb.lottie.LottieAnimationView detailLoading;

  @NonNull
  public final android.widget.TextView detailSwipeHint;

  @NonNull
  public final android.widget.TextView detailEmpty;

  @NonNull
  public final android.widget.TextView detailName;

  @NonNull
  public final android.widget.ImageView detailProMark;

  @NonNull
  public final android.widget.Button detailUse;

  /**
   * detailBack is a TextView, not a Button or ImageView, so click handling and styling go through
   * TextView.
   */
  @NonNull
  public final android.widget.TextView detailBack;

  /**
   * Private: instances come only from bind, once every lookup has returned a view.
   */
  private ActivityDetailVerticalBinding(@NonNull android.widget.FrameLayout rootView, @NonNull androidx.viewpager2.widget.ViewPager2 detailPager, @NonNull androidx.constraintlayout.widget.ConstraintLayout detailVideoContainer, @NonNull com.google.android.exoplayer2.ui.PlayerView detailVideoView, @NonNull android.view.View detailTouchMask, @NonNull com.airbnb.lottie.LottieAnimationView detailLoading, @NonNull android.widget.TextView detailSwipeHint, @NonNull android.widget.TextView detailEmpty, @NonNull android.widget.TextView detailName, @NonNull android.widget.ImageView detailProMark, @NonNull android.widget.Button detailUse, @NonNull android.widget.TextView detailBack) {
    this.rootView = rootView;
    this.detailPager = detailPager;
    this.detailVideoContainer = detailVideoContainer;
    this.detailVideoView = detailVideoView;
    this.detailTouchMask = detailTouchMask;
    this.detailLoading = detailLoading;
    this.detailSwipeHint = detailSwipeHint;
    this.detailEmpty = detailEmpty;
    this.detailName = detailName;
    this.detailProMark = detailProMark;
    this.detailUse = detailUse;
    this.detailBack = detailBack;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailVerticalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only serves to resolve the root's layout params, so the inflater returns the root
    // and not the parent; attaching waits for addView below.
    View root = inflater.inflate(R.layout.activity_detail_vertical, parent, false);
    // Precondition: with attachToParent true the parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailVerticalBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so when a break leaves the block it holds the id of the view
    // that was missing.
    int id;
    // The labeled block lets each failed lookup jump straight to the shared error path after it,
    // instead of repeating the throw eleven times.
    missingId: {
      id = R.id.detail_pager;
      androidx.viewpager2.widget.ViewPager2 detailPager = ViewBindings.findChildViewById(rootView, id);
      if (detailPager == null) {
        break missingId;
      }

      id = R.id.detail_video_container;
      androidx.constraintlayout.widget.ConstraintLayout detailVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailVideoContainer == null) {
        break missingId;
      }

      id = R.id.detail_video_view;
      com.google.android.exoplayer2.ui.PlayerView detailVideoView = ViewBindings.findChildViewById(rootView, id);
      if (detailVideoView == null) {
        break missingId;
      }

      id = R.id.detail_touch_mask;
      android.view.View detailTouchMask = ViewBindings.findChildViewById(rootView, id);
      if (detailTouchMask == null) {
        break missingId;
      }

      id = R.id.detail_loading;
      com.airbnb.lottie.LottieAnimationView detailLoading = ViewBindings.findChildViewById(rootView, id);
      if (detailLoading == null) {
        break missingId;
      }

      id = R.id.detail_swipe_hint;
      android.widget.TextView detailSwipeHint = ViewBindings.findChildViewById(rootView, id);
      if (detailSwipeHint == null) {
        break missingId;
      }

      id = R.id.detail_empty;
      android.widget.TextView detailEmpty = ViewBindings.findChildViewById(rootView, id);
      if (detailEmpty == null) {
        break missingId;
      }

      // Order decides what is reported: if detail_name and detail_back are both absent, the block
      // breaks here first and the message names detail_name.
      id = R.id.detail_name;
      android.widget.TextView detailName = ViewBindings.findChildViewById(rootView, id);
      if (detailName == null) {
        break missingId;
      }

      id = R.id.detail_pro_mark;
      android.widget.ImageView detailProMark = ViewBindings.findChildViewById(rootView, id);
      if (detailProMark == null) {
        break missingId;
      }

      id = R.id.detail_use;
      android.widget.Button detailUse = ViewBindings.findChildViewById(rootView, id);
      if (detailUse == null) {
        break missingId;
      }

      id = R.id.detail_back;
      android.widget.TextView detailBack = ViewBindings.findChildViewById(rootView, id);
      if (detailBack == null) {
        break missingId;
      }

      // Reached only when all eleven lookups found a view.
      return new ActivityDetailVerticalBinding((android.widget.FrameLayout) rootView, detailPager, detailVideoContainer, detailVideoView, detailTouchMask, detailLoading, detailSwipeHint, detailEmpty, detailName, detailProMark, detailUse, detailBack);
    }
    // getResourceName gives the full name, such as package:id/detail_name, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
