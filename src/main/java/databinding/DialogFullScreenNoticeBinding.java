/*
 * Gives the code behind R.layout.dialog_full_screen_notice typed access to two text buttons,
 * cancel and allow. The inflate methods build the tree and pass it to bind. bind looks up both
 * buttons and throws, naming the first one missing, if either is absent. A built binding therefore
 * always holds both buttons.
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
 * View binding of R.layout.dialog_full_screen_notice, as view binding generates it.
 */
public final class DialogFullScreenNoticeBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView cancel;

  @NonNull
  public final android.widget.TextView allow;

  private DialogFullScreenNoticeBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView cancel, @NonNull android.widget.TextView allow) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.allow = allow;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFullScreenNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates without a parent, so the caller attaches getRoot(), for example to a
    // dialog window.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFullScreenNoticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always happens detached, followed by an optional addView. A true attachToParent
    // with a null parent fails there with NullPointerException.
    View root = inflater.inflate(R.layout.dialog_full_screen_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFullScreenNoticeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break carries the missing view's id to the code below. If
    // cancel is absent, allow is never searched, and the message names cancel.
    missingId: {
      id = R.id.cancel;
      android.widget.TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.allow;
      android.widget.TextView allow = ViewBindings.findChildViewById(rootView, id);
      if (allow == null) {
        break missingId;
      }

      return new DialogFullScreenNoticeBinding((android.widget.LinearLayout) rootView, cancel, allow);
    }
    // This runs only when a lookup failed, and it turns the numeric id into its resource name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
