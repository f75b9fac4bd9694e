/*
 * Holds direct references to the views of the three-button dialog layout: an image, a title, a
 * container slot and three text actions (confirm, cancel, extra). A binding is created only by
 * inflate or bind. inflate builds the view tree, may add it to a parent, and passes the root to
 * bind. bind looks up the six children by id and stores them together with the root.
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
 * View binding of R.layout.dialog_three_button (ThreeButtonDialog: picture, title, an ad slot, confirm, cancel and extra), as view binding generates it.
 */
public final class DialogThreeButtonBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so the layout's top element must be a LinearLayout or
   * bind throws ClassCastException.
   */
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.ImageView image;

  @NonNull
  public final android.widget.TextView title;

  @NonNull
  public final android.widget.FrameLayout container;

  @NonNull
  public final android.widget.TextView confirm;

  @NonNull
  public final android.widget.TextView cancel;

  @NonNull
  public final android.widget.TextView extra;

  private DialogThreeButtonBinding(@NonNull android.widget.LinearLayout rootView, android.widget.ImageView image, android.widget.TextView title, android.widget.FrameLayout container, android.widget.TextView confirm, android.widget.TextView cancel, android.widget.TextView extra) {
    this.rootView = rootView;
    this.image = image;
    this.title = title;
    this.container = container;
    this.confirm = confirm;
    this.cancel = cancel;
    this.extra = extra;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogThreeButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the new tree stays detached, and its root layout params are not generated
    // from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogThreeButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent,
    // while the addView step below does the attaching. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.dialog_three_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogThreeButtonBinding bind(@NonNull View rootView) {
    android.widget.ImageView image = ViewBindings.findChildViewById(rootView, R.id.image);
    android.widget.TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
    android.widget.FrameLayout container = ViewBindings.findChildViewById(rootView, R.id.container);
    android.widget.TextView confirm = ViewBindings.findChildViewById(rootView, R.id.confirm);
    android.widget.TextView cancel = ViewBindings.findChildViewById(rootView, R.id.cancel);
    android.widget.TextView extra = ViewBindings.findChildViewById(rootView, R.id.extra);
    // The cast requires a LinearLayout root, and getRoot later returns this same object.
    return new DialogThreeButtonBinding((android.widget.LinearLayout) rootView, image, title, container, confirm, cancel, extra);
  }
}
