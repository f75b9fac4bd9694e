/*
 * Gives the code behind R.layout.ai_preload typed access to nine child views: a back icon and
 * title, a progress bar with its text, a completion icon and tip, a watch-ad button with its tip,
 * and a back-home button. inflate builds the tree and hands it to bind, which looks up each view
 * by id and passes them straight to the private constructor. None of the lookups is null-checked,
 * so a view absent from the layout is stored as null and only fails when code first uses that
 * field.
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
 * View binding of R.layout.ai_preload (the AI wait page), as view binding generates it.
 */
public final class AiPreloadBinding implements ViewBinding {
  /**
   * bind casts the root it receives to LinearLayout. This cast is the one place where binding a
   * layout of the wrong shape fails at once, with ClassCastException.
   */
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.ImageView backView;

  @NonNull
  public final android.widget.TextView titleView;

  /**
   * progressView and progressText are separate fields. Code that shows progress has to update both
   * of them itself.
   */
  @NonNull
  public final android.widget.ProgressBar progressView;

  @NonNull
  public final android.widget.TextView progressText;

  @NonNull
  public final android.widget.ImageView completeIconView;

  @NonNull
  public final android.widget.TextView completeTipView;

  @NonNull
  public final android.widget.TextView watchAdView;

  @NonNull
  public final android.widget.TextView watchAdTipView;

  @NonNull
  public final android.widget.TextView backHomeView;

  private AiPreloadBinding(@NonNull android.widget.LinearLayout rootView,
      @NonNull android.widget.ImageView backView, @NonNull android.widget.TextView titleView,
      @NonNull android.widget.ProgressBar progressView, @NonNull android.widget.TextView progressText,
      @NonNull android.widget.ImageView completeIconView,
      @NonNull android.widget.TextView completeTipView, @NonNull android.widget.TextView watchAdView,
      @NonNull android.widget.TextView watchAdTipView, @NonNull android.widget.TextView backHomeView) {
    this.rootView = rootView;
    this.backView = backView;
    this.titleView = titleView;
    this.progressView = progressView;
    this.progressText = progressText;
    this.completeIconView = completeIconView;
    this.completeTipView = completeTipView;
    this.watchAdView = watchAdView;
    this.watchAdTipView = watchAdTipView;
    this.backHomeView = backHomeView;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiPreloadBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates detached, so the root has no parent layout parameters until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiPreloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false and added by hand afterwards, so
    // bind receives the layout root. attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.ai_preload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiPreloadBinding bind(@NonNull View rootView) {
    // These lookups are independent of one another, so their order has no effect. Adding a view
    // means adding a lookup here, a constructor parameter and a field.
    android.widget.ImageView backView = ViewBindings.findChildViewById(rootView, R.id.back_view);
    android.widget.TextView titleView = ViewBindings.findChildViewById(rootView, R.id.title_view);
    android.widget.ProgressBar progressView = ViewBindings.findChildViewById(rootView, R.id.progress_view);
    android.widget.TextView progressText = ViewBindings.findChildViewById(rootView, R.id.progress_text);
    android.widget.ImageView completeIconView = ViewBindings.findChildViewById(rootView, R.id.complete_icon_view);
    android.widget.TextView completeTipView = ViewBindings.findChildViewById(rootView, R.id.complete_tip_view);
    android.widget.TextView watchAdView = ViewBindings.findChildViewById(rootView, R.id.watch_ad_view);
    android.widget.TextView watchAdTipView = ViewBindings.findChildViewById(rootView, R.id.watch_ad_tip_view);
    android.widget.TextView backHomeView = ViewBindings.findChildViewById(rootView, R.id.back_home_view);
    return new AiPreloadBinding((android.widget.LinearLayout) rootView, backView, titleView,
        progressView, progressText, completeIconView, completeTipView, watchAdView, watchAdTipView,
        backHomeView);
  }
}
