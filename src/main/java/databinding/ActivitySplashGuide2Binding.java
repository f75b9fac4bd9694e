/*
 * Gives the code behind R.layout.activity_splash_guide2 typed access to eight child views: an
 * ExoPlayer PlayerView with a cover image, the title and description texts, an ad tag, the next
 * button and a banner container. inflate builds the tree and hands it to bind. bind looks the
 * views up one by one and throws as soon as one is missing, so a binding that exists always holds
 * all eight. The fields are final and are set only once, by the private constructor.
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
 * View binding of R.layout.activity_splash_guide2, as view binding generates it.
 */
public final class ActivitySplashGuide2Binding implements ViewBinding {
  /**
   * bind casts the given root to FrameLayout. Passing a view of another type throws
   * ClassCastException, and this happens only after all eight lookups have succeeded.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is an ExoPlayer PlayerView. Whatever code owns this binding must attach a player and
   * release it, because the binding only holds the reference.
   */
  @NonNull
  public final PlayerView videoGuide;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final FrameLayout layoutGuideImage;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final ImageView ivAdTag;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * The constructor is reachable only through bind, which calls it after every argument has been
   * checked for null.
   */
  private ActivitySplashGuide2Binding(@NonNull FrameLayout rootView, @NonNull PlayerView videoGuide, @NonNull ImageView ivCover, @NonNull FrameLayout layoutGuideImage, @NonNull TextView tvTitle, @NonNull TextView tvDesc, @NonNull ImageView ivAdTag, @NonNull TextView btnNext, @NonNull FrameLayout bannerContainer) {
    this.rootView = rootView;
    this.videoGuide = videoGuide;
    this.ivCover = ivCover;
    this.layoutGuideImage = layoutGuideImage;
    this.tvTitle = tvTitle;
    this.tvDesc = tvDesc;
    this.ivAdTag = ivAdTag;
    this.btnNext = btnNext;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashGuide2Binding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes a null parent with no attachment. The root is then created without
    // parent layout parameters and is not added to any view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashGuide2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and attached afterwards, so bind gets the layout's
    // root rather than the parent. A true attachToParent with a null parent fails at addView with
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_splash_guide2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashGuide2Binding bind(@NonNull View rootView) {
    int id;
    // Every step writes its id before looking the view up, so a break leaves id pointing at the
    // view that was not found. For example, if tv_desc is absent, id is R.id.tv_desc, and
    // iv_ad_tag, btn_next and banner_container are never searched.
    missingId: {
      id = R.id.video_guide;
      PlayerView videoGuide = ViewBindings.findChildViewById(rootView, id);
      if (videoGuide == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.layout_guide_image;
      FrameLayout layoutGuideImage = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuideImage == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.iv_ad_tag;
      ImageView ivAdTag = ViewBindings.findChildViewById(rootView, id);
      if (ivAdTag == null) {
        break missingId;
      }

      id = R.id.btn_next;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      return new ActivitySplashGuide2Binding((FrameLayout) rootView, videoGuide, ivCover, layoutGuideImage, tvTitle, tvDesc, ivAdTag, btnNext, bannerContainer);
    }
    // The reported name is the resource name of the first missing view in lookup order, even when
    // more than one view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
