/*
 * Binds the views of the guide style screen: a status bar view, a style list, a progress bar, a
 * confirm text and two nested banner frames, under a LinearLayout root. inflate builds
 * R.layout.guide_style and hands the root to bind. bind looks up the six ids in order and returns
 * a full binding. If a lookup returns null, it throws a NullPointerException naming the first id
 * it could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.guide_style, as view binding generates it.
 */
public final class GuideStyleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View statusBarView;

  @NonNull
  public final RecyclerView styleRecyclerView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView btnConfirm;

  /**
   * bannerLayout and bannerContainer are two distinct FrameLayouts with different ids, and each
   * must be present for bind to succeed.
   */
  @NonNull
  public final FrameLayout bannerLayout;

  @NonNull
  public final FrameLayout bannerContainer;

  private GuideStyleBinding(@NonNull LinearLayout rootView, @NonNull View statusBarView, @NonNull RecyclerView styleRecyclerView, @NonNull ProgressBar loadingView, @NonNull TextView btnConfirm, @NonNull FrameLayout bannerLayout, @NonNull FrameLayout bannerContainer) {
    this.rootView = rootView;
    this.statusBarView = statusBarView;
    this.styleRecyclerView = styleRecyclerView;
    this.loadingView = loadingView;
    this.btnConfirm = btnConfirm;
    this.bannerLayout = bannerLayout;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideStyleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached with parent's layout params; addView below attaches only when asked, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.guide_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideStyleBinding bind(@NonNull View rootView) {
    // id is updated before each lookup so the error path after the block can name the view that
    // was missing.
    int id;
    // Each null check breaks out of this labeled block to the shared error path; only the return
    // at its end leaves bind normally.
    missingId: {
      id = R.id.status_bar_view;
      View statusBarView = ViewBindings.findChildViewById(rootView, id);
      if (statusBarView == null) {
        break missingId;
      }

      id = R.id.style_recycler_view;
      RecyclerView styleRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (styleRecyclerView == null) {
        break missingId;
      }

      // Here loading_view is read as a ProgressBar, while FragmentAiPhotoTemplatesBinding reads
      // the same id as a LottieAnimationView. The type follows each layout, not the id.
      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      // Example: if the first four views exist but banner_layout does not, id is
      // R.id.banner_layout at the break and the exception names it, and banner_container is never
      // looked up.
      id = R.id.banner_layout;
      FrameLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null.
      return new GuideStyleBinding((LinearLayout) rootView, statusBarView, styleRecyclerView, loadingView, btnConfirm, bannerLayout, bannerContainer);
    }
    // getResourceName gives the full package:type/entry name for the message and throws
    // Resources.NotFoundException for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
