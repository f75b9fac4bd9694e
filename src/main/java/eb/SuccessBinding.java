/*
 * Binds the success dialog layout, whose confirm and cancel buttons are both required under a
 * LinearLayout root. Both inflate paths inflate the layout and then go through bind. bind looks up
 * confirm and then cancel, and stops with a NullPointerException naming the first id that has no
 * view.
 */
package eb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.homedlg_task_success, as view binding generates it.
 */
public final class SuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView btnCancel;

  private SuccessBinding(@NonNull LinearLayout rootView, @NonNull TextView btnConfirm, @NonNull TextView btnCancel) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnCancel = btnCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the inflated root because attach is false, while a given parent still
    // shapes the layout params. Attaching happens below and fails on a null parent.
    View root = inflater.inflate(R.layout.homedlg_task_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuccessBinding bind(@NonNull View rootView) {
    int id;
    id = R.id.btn_confirm;
    TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
    if (btnConfirm == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Only reached when confirm was found, so if both buttons are missing the message names
    // confirm alone.
    id = R.id.btn_cancel;
    TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
    if (btnCancel == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast throws ClassCastException unless the root is a LinearLayout.
    return new SuccessBinding((LinearLayout) rootView, btnConfirm, btnCancel);
  }
}
