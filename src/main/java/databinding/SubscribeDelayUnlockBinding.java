/*
 * Binds the delayed-unlock subscription screen, which has a back icon, a price label, a continue
 * control and three further texts, all under a FrameLayout root. Both inflate overloads inflate
 * the layout and then call bind. bind requires all six views and fails with the name of the first
 * one it cannot find.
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
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.subscribe_delay_unlock, as view binding generates it.
 */
public final class SubscribeDelayUnlockBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvContinue;

  @NonNull
  public final TextView tvTermsOfUse;

  @NonNull
  public final TextView tvRestore;

  @NonNull
  public final TextView tvPrivacyPolicy;

  private SubscribeDelayUnlockBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvPrice, @NonNull TextView tvContinue, @NonNull TextView tvTermsOfUse, @NonNull TextView tvRestore, @NonNull TextView tvPrivacyPolicy) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvPrice = tvPrice;
    this.tvContinue = tvContinue;
    this.tvTermsOfUse = tvTermsOfUse;
    this.tvRestore = tvRestore;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscribeDelayUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscribeDelayUnlockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching by hand after inflating with attach false returns the layout root itself, while
    // the parent still supplies layout params. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.subscribe_delay_unlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscribeDelayUnlockBinding bind(@NonNull View rootView) {
    // id always holds the id tried last, so when the block is left early it names the view that
    // was missing.
    int id;
    // A break out of this labeled block jumps straight to the error path below. The return inside
    // is reached only when all six lookups succeed.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_continue;
      TextView tvContinue = ViewBindings.findChildViewById(rootView, id);
      if (tvContinue == null) {
        break missingId;
      }

      id = R.id.tv_terms_of_use;
      TextView tvTermsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsOfUse == null) {
        break missingId;
      }

      id = R.id.tv_restore;
      TextView tvRestore = ViewBindings.findChildViewById(rootView, id);
      if (tvRestore == null) {
        break missingId;
      }

      id = R.id.tv_privacy_policy;
      TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new SubscribeDelayUnlockBinding((FrameLayout) rootView, ivBack, tvPrice, tvContinue, tvTermsOfUse, tvRestore, tvPrivacyPolicy);
    }
    // Views are checked in the order written. If both the price and continue views are missing,
    // only the price id is reported. getResourceName gives the full package:type/name form.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
