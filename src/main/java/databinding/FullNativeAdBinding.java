/*
 * Binds the views of the full-screen native ad layout: a status bar view, a guide area with title
 * and image, and an ad area made of a frame, a constraint layout and a tag text. inflate builds
 * R.layout.full_native_ad and passes its FrameLayout root to bind. bind resolves the seven ids in
 * order. It stops at the first absent id and throws a NullPointerException naming it; otherwise it
 * returns a binding with every field set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.full_native_ad, as view binding generates it.
 */
public final class FullNativeAdBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout; adLayout is a separate FrameLayout found by id beneath it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View statusBarView;

  @NonNull
  public final LinearLayout guideLayout;

  @NonNull
  public final TextView guideTitle;

  @NonNull
  public final ImageView guideImage;

  @NonNull
  public final FrameLayout adLayout;

  @NonNull
  public final ConstraintLayout clAd;

  @NonNull
  public final TextView adTag;

  private FullNativeAdBinding(@NonNull FrameLayout rootView, @NonNull View statusBarView, @NonNull LinearLayout guideLayout, @NonNull TextView guideTitle, @NonNull ImageView guideImage, @NonNull FrameLayout adLayout, @NonNull ConstraintLayout clAd, @NonNull TextView adTag) {
    this.rootView = rootView;
    this.statusBarView = statusBarView;
    this.guideLayout = guideLayout;
    this.guideTitle = guideTitle;
    this.guideImage = guideImage;
    this.adLayout = adLayout;
    this.clAd = clAd;
    this.adTag = adTag;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullNativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullNativeAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the addView below does the attaching; a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.full_native_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullNativeAdBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so after a break it still names the view that was not
    // found.
    int id;
    // Each null check breaks out of this labeled block to the shared error path below; only the
    // return at its end exits normally.
    missingId: {
      id = R.id.status_bar_view;
      View statusBarView = ViewBindings.findChildViewById(rootView, id);
      if (statusBarView == null) {
        break missingId;
      }

      id = R.id.guide_layout;
      LinearLayout guideLayout = ViewBindings.findChildViewById(rootView, id);
      if (guideLayout == null) {
        break missingId;
      }

      // Example: if status_bar_view and guide_layout are found but guide_title is not, the break
      // leaves id as R.id.guide_title, and the message ends with that resource's name.
      id = R.id.guide_title;
      TextView guideTitle = ViewBindings.findChildViewById(rootView, id);
      if (guideTitle == null) {
        break missingId;
      }

      id = R.id.guide_image;
      ImageView guideImage = ViewBindings.findChildViewById(rootView, id);
      if (guideImage == null) {
        break missingId;
      }

      id = R.id.ad_layout;
      FrameLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.cl_ad;
      ConstraintLayout clAd = ViewBindings.findChildViewById(rootView, id);
      if (clAd == null) {
        break missingId;
      }

      id = R.id.ad_tag;
      TextView adTag = ViewBindings.findChildViewById(rootView, id);
      if (adTag == null) {
        break missingId;
      }

      // Reached only when all seven views were found.
      return new FullNativeAdBinding((FrameLayout) rootView, statusBarView, guideLayout, guideTitle, guideImage, adLayout, clAd, adTag);
    }
    // getResourceName makes the reported id readable, and it throws Resources.NotFoundException
    // for an id that has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
