/*
 * Binds the share page layout, a FrameLayout root with ten looked-up children. Only the
 * one-argument inflate exists: it always inflates without a parent and then calls bind. A caller
 * who needs a parent-aware inflation must inflate the layout itself and pass the root to bind.
 * bind stores every lookup result without checking it, so a field is null when its id is absent.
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
 * View binding of R.layout.activity_combine_share (the share page), as view binding generates it.
 */
public final class ActivityCombineShareBinding implements ViewBinding {
  /**
   * Set from the cast root; bind fails with ClassCastException if the layout root is not a
   * FrameLayout.
   */
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final android.view.View statusBarView;

  @NonNull
  public final android.widget.ImageView ivBack;

  @NonNull
  public final android.widget.ImageView ivHome;

  @NonNull
  public final android.view.View titleBackground;

  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final android.view.View topMask;

  @NonNull
  public final android.widget.FrameLayout shareContainer;

  /**
   * bannerLayout and bannerContainer differ in type, LinearLayout and FrameLayout, so exchanging
   * their ids in the layout would make bind throw ClassCastException.
   */
  @NonNull
  public final android.widget.LinearLayout bannerLayout;

  @NonNull
  public final android.widget.FrameLayout bannerContainer;

  @NonNull
  public final com.airbnb.lottie.LottieAnimationView loadingAnimation;

  private ActivityCombineShareBinding(@NonNull android.widget.FrameLayout rootView, android.view.View statusBarView, android.widget.ImageView ivBack, android.widget.ImageView ivHome, android.view.View titleBackground, android.widget.TextView tvTitle, android.view.View topMask, android.widget.FrameLayout shareContainer, android.widget.LinearLayout bannerLayout, android.widget.FrameLayout bannerContainer, com.airbnb.lottie.LottieAnimationView loadingAnimation) {
    this.rootView = rootView;
    this.statusBarView = statusBarView;
    this.ivBack = ivBack;
    this.ivHome = ivHome;
    this.titleBackground = titleBackground;
    this.tvTitle = tvTitle;
    this.topMask = topMask;
    this.shareContainer = shareContainer;
    this.bannerLayout = bannerLayout;
    this.bannerContainer = bannerContainer;
    this.loadingAnimation = loadingAnimation;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCombineShareBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_width and layout_height are not turned into layout
    // params. A container that later receives getRoot falls back to its own defaults unless it is
    // given params.
    View root = inflater.inflate(R.layout.activity_combine_share, null, false);
    return bind(root);
  }

  @NonNull
  public static ActivityCombineShareBinding bind(@NonNull View rootView) {
    // Each lookup searches the root's children, never the root, and returns null when no subtree
    // holds the id.
    android.view.View statusBarView = ViewBindings.findChildViewById(rootView, R.id.status_bar_view);
    android.widget.ImageView ivBack = ViewBindings.findChildViewById(rootView, R.id.iv_back);
    android.widget.ImageView ivHome = ViewBindings.findChildViewById(rootView, R.id.iv_home);
    android.view.View titleBackground = ViewBindings.findChildViewById(rootView, R.id.title_background);
    android.widget.TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tv_title);
    android.view.View topMask = ViewBindings.findChildViewById(rootView, R.id.top_mask);
    android.widget.FrameLayout shareContainer = ViewBindings.findChildViewById(rootView, R.id.share_container);
    android.widget.LinearLayout bannerLayout = ViewBindings.findChildViewById(rootView, R.id.banner_layout);
    android.widget.FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, R.id.banner_container);
    // A view under loading_animation that is not a LottieAnimationView makes this assignment throw
    // ClassCastException.
    com.airbnb.lottie.LottieAnimationView loadingAnimation = ViewBindings.findChildViewById(rootView, R.id.loading_animation);
    return new ActivityCombineShareBinding((android.widget.FrameLayout) rootView, statusBarView, ivBack, ivHome, titleBackground, tvTitle, topMask, shareContainer, bannerLayout, bannerContainer, loadingAnimation);
  }
}
