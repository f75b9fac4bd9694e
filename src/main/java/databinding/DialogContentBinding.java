/*
 * Gives the code behind R.layout.dialog_content typed access to four child views: an image, a
 * content text, and confirm and cancel buttons. The inflate methods build the tree and hand it to
 * bind. bind looks up the four views by id without checking any of them and passes them to the
 * private constructor. A view missing from the layout is therefore stored as a null field, and
 * nothing fails until code uses that field.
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
 * View binding of R.layout.dialog_content (ContentDialog: picture, text, confirm and cancel), as view binding generates it.
 */
public final class DialogContentBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, and this cast is the only check it performs. A root of
   * another type throws ClassCastException.
   */
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.ImageView image;

  @NonNull
  public final android.widget.TextView content;

  @NonNull
  public final android.widget.TextView confirm;

  @NonNull
  public final android.widget.TextView cancel;

  /**
   * Only rootView is annotated here. The four view arguments are exactly what bind found, null
   * included.
   */
  private DialogContentBinding(@NonNull android.widget.LinearLayout rootView, android.widget.ImageView image, android.widget.TextView content, android.widget.TextView confirm, android.widget.TextView cancel) {
    this.rootView = rootView;
    this.image = image;
    this.content = content;
    this.confirm = confirm;
    this.cancel = cancel;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and then added by hand, so bind works on the layout root.
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContentBinding bind(@NonNull View rootView) {
    // The four lookups are independent, so their order does not matter. A new view needs a lookup
    // here, a constructor parameter and a field.
    android.widget.ImageView image = ViewBindings.findChildViewById(rootView, R.id.image);
    android.widget.TextView content = ViewBindings.findChildViewById(rootView, R.id.content);
    android.widget.TextView confirm = ViewBindings.findChildViewById(rootView, R.id.confirm);
    android.widget.TextView cancel = ViewBindings.findChildViewById(rootView, R.id.cancel);
    return new DialogContentBinding((android.widget.LinearLayout) rootView, image, content, confirm, cancel);
  }
}
