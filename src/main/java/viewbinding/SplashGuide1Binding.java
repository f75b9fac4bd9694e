/*
 * Gives typed access to the first splash guide page. Its fields cover the video player, the
 * background image, a dot, the next button with its container and text, and the banner area.
 * inflate loads the layout and passes it to bind. bind looks up all eight required children in
 * field order and builds the binding only when each is found; otherwise it throws naming the first
 * missing id. The fields are final and set once, so a binding holds every view.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.splash_guide1, as view binding generates it.
 */
public final class SplashGuide1Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PlayerView videoGuide;

  @NonNull
  public final ImageView guideBackground;

  /**
   * Typed as a plain View, so any view class under that id satisfies the lookup.
   */
  @NonNull
  public final View fourthDot;

  @NonNull
  public final FrameLayout nextContainer;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final TextView nextText;

  @NonNull
  public final LinearLayout bannerLayout;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * Only bind calls this, after all eight lookups returned a view.
   */
  private SplashGuide1Binding(@NonNull FrameLayout rootView, @NonNull PlayerView videoGuide, @NonNull ImageView guideBackground, @NonNull View fourthDot, @NonNull FrameLayout nextContainer, @NonNull ImageView nextButton, @NonNull TextView nextText, @NonNull LinearLayout bannerLayout, @NonNull FrameLayout bannerContainer) {
    this.rootView = rootView;
    this.videoGuide = videoGuide;
    this.guideBackground = guideBackground;
    this.fourthDot = fourthDot;
    this.nextContainer = nextContainer;
    this.nextButton = nextButton;
    this.nextText = nextText;
    this.bannerLayout = bannerLayout;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashGuide1Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashGuide1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens in the addView below.
    View root = inflater.inflate(R.layout.splash_guide1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashGuide1Binding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets every failed lookup break to the shared error path, with id left at
    // the id that was missing.
    missingId: {
      // Lookups run in field order. With both next_text and banner_container absent, the message
      // names next_text, the earlier one.
      id = R.id.video_guide;
      PlayerView videoGuide = ViewBindings.findChildViewById(rootView, id);
      if (videoGuide == null) {
        break missingId;
      }

      id = R.id.guide_background;
      ImageView guideBackground = ViewBindings.findChildViewById(rootView, id);
      if (guideBackground == null) {
        break missingId;
      }

      id = R.id.fourth_dot;
      View fourthDot = ViewBindings.findChildViewById(rootView, id);
      if (fourthDot == null) {
        break missingId;
      }

      id = R.id.next_container;
      FrameLayout nextContainer = ViewBindings.findChildViewById(rootView, id);
      if (nextContainer == null) {
        break missingId;
      }

      id = R.id.next_button;
      ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.next_text;
      TextView nextText = ViewBindings.findChildViewById(rootView, id);
      if (nextText == null) {
        break missingId;
      }

      id = R.id.banner_layout;
      LinearLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; another root type throws
      // ClassCastException here.
      return new SplashGuide1Binding((FrameLayout) rootView, videoGuide, guideBackground, fourthDot, nextContainer, nextButton, nextText, bannerLayout, bannerContainer);
    }
    // Turns the numeric id into its resource name so the exception tells which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
