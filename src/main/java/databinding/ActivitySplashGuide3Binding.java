/*
 * Gives the code behind R.layout.activity_splash_guide3 typed access to eight child views: an
 * ExoPlayer PlayerView with its cover, a top frame, the title and subtitle texts, an ad page
 * indicator, a start button and a banner container. The inflate methods create the tree and hand
 * it to bind. bind finds each view by id in a fixed order and throws at the first one that is
 * missing. Only a full set of eight reaches the private constructor, so no field of a built
 * binding is null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.activity_splash_guide3, as view binding generates it.
 */
public final class ActivitySplashGuide3Binding implements ViewBinding {
  /**
   * The root is cast to FrameLayout in bind, so a root of another type raises ClassCastException
   * once all the lookups have passed.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PlayerView videoGuide;

  @NonNull
  public final ImageView videoCover;

  @NonNull
  public final FrameLayout guideTopLayout;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvSubtitle;

  /**
   * This field is typed as a plain View, so code that needs a more specific widget must cast it
   * itself.
   */
  @NonNull
  public final View adPageIndicator;

  @NonNull
  public final TextView btnStart;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * The constructor is private, and bind calls it only after it has null-checked each of the eight
   * views.
   */
  private ActivitySplashGuide3Binding(@NonNull FrameLayout rootView, @NonNull PlayerView videoGuide, @NonNull ImageView videoCover, @NonNull FrameLayout guideTopLayout, @NonNull TextView tvTitle, @NonNull TextView tvSubtitle, @NonNull View adPageIndicator, @NonNull TextView btnStart, @NonNull FrameLayout bannerContainer) {
    this.rootView = rootView;
    this.videoGuide = videoGuide;
    this.videoCover = videoCover;
    this.guideTopLayout = guideTopLayout;
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
    this.adPageIndicator = adPageIndicator;
    this.btnStart = btnStart;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashGuide3Binding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with no parent and no attachment. The caller places getRoot()
    // wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashGuide3Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView after inflation and never by the inflater, so bind
    // always sees the layout root. A null parent combined with true throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_splash_guide3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashGuide3Binding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first, so the code after the block knows which one failed. If,
    // for example, guide_top_layout is missing, id is R.id.guide_top_layout, and the five views
    // after it are never looked up.
    missingId: {
      id = R.id.video_guide;
      PlayerView videoGuide = ViewBindings.findChildViewById(rootView, id);
      if (videoGuide == null) {
        break missingId;
      }

      id = R.id.video_cover;
      ImageView videoCover = ViewBindings.findChildViewById(rootView, id);
      if (videoCover == null) {
        break missingId;
      }

      id = R.id.guide_top_layout;
      FrameLayout guideTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (guideTopLayout == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.ad_page_indicator;
      View adPageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (adPageIndicator == null) {
        break missingId;
      }

      id = R.id.btn_start;
      TextView btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      return new ActivitySplashGuide3Binding((FrameLayout) rootView, videoGuide, videoCover, guideTopLayout, tvTitle, tvSubtitle, adPageIndicator, btnStart, bannerContainer);
    }
    // The id is resolved to its resource name only on this failure path. The message names a
    // single view, the first one missing in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
