/*
 * Gives typed access to the gift-box leading dialog's layout, a FrameLayout root holding one
 * Lottie animation view. inflate loads the layout and passes it to bind. bind checks that the
 * animation view exists and throws with its resource name when it does not.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.gift_box_subscribe_leading_dialog, as view binding generates it.
 */
public final class GiftBoxSubscribeLeadingDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView lottieAnimationView;

  private GiftBoxSubscribeLeadingDialogBinding(@NonNull FrameLayout rootView, @NonNull LottieAnimationView lottieAnimationView) {
    this.rootView = rootView;
    this.lottieAnimationView = lottieAnimationView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftBoxSubscribeLeadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftBoxSubscribeLeadingDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; the root is attached by the addView below.
    View root = inflater.inflate(R.layout.gift_box_subscribe_leading_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftBoxSubscribeLeadingDialogBinding bind(@NonNull View rootView) {
    // There is one required view, so no labelled block is needed: the check throws in place.
    int id = R.id.lottie_animation_view;
    LottieAnimationView lottieAnimationView = ViewBindings.findChildViewById(rootView, id);
    if (lottieAnimationView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the layout's root to be a FrameLayout; another root type throws
    // ClassCastException.
    return new GiftBoxSubscribeLeadingDialogBinding((FrameLayout) rootView, lottieAnimationView);
  }
}
