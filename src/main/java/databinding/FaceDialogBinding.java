/*
 * Binds the two views of the face dialog layout, a message text and a confirm button, to fields
 * for direct access. inflate builds R.layout.face_dialog and passes the root to bind, which looks
 * up both ids and wraps them with the root cast to LinearLayout.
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
 * View binding of R.layout.face_dialog (no usable face: pick another photo), as view binding generates it.
 */
public final class FaceDialogBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView message;

  @NonNull
  public final android.widget.TextView confirmButton;

  private FaceDialogBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView message, @NonNull android.widget.TextView confirmButton) {
    this.rootView = rootView;
    this.message = message;
    this.confirmButton = confirmButton;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaceDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaceDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that the explicit addView below does the attaching; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.face_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaceDialogBinding bind(@NonNull View rootView) {
    android.widget.TextView message = ViewBindings.findChildViewById(rootView, R.id.message);
    // The layout id is confirm_button while the field is confirmButton; the lookup uses the
    // resource id, not the field name.
    android.widget.TextView confirmButton = ViewBindings.findChildViewById(rootView, R.id.confirm_button);
    // rootView must be the LinearLayout at the top of face_dialog, or the cast fails.
    return new FaceDialogBinding((android.widget.LinearLayout) rootView, message, confirmButton);
  }
}
