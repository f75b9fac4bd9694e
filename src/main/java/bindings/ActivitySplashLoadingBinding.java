/*
 * Binds the splash-loading layout to typed fields: inflate builds the view tree, then bind finds
 * the progress bar, the banner view and the banner container by id and keeps them together with
 * the root. The root must be a RelativeLayout, because bind casts it to one. If any lookup finds
 * nothing, bind stops there and throws a NullPointerException that names the missing id. A binding
 * therefore exists only when all three views were found.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.activity_splash_loading, as view binding generates it.
 */
public final class ActivitySplashLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout bannerView;

  @NonNull
  public final RelativeLayout bannerContainer;

  private ActivitySplashLoadingBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar progressBar, @NonNull LinearLayout bannerView, @NonNull RelativeLayout bannerContainer) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.bannerView = bannerView;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and then added by hand, so bind gets the layout's own
    // root and not the parent. The parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_splash_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashLoadingBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block while id still holds the id it could
    // not find. The code after the block uses that id to build the error message.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.banner_view;
      LinearLayout bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.banner_container;
      RelativeLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      return new ActivitySplashLoadingBinding((RelativeLayout) rootView, progressBar, bannerView, bannerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
