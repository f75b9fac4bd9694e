/*
 * Gives the code behind R.layout.dialog_image_text typed access to seven child views: an image,
 * title, content and subtext texts, a container frame, a confirm text, and a cancel frame. inflate
 * builds the tree and hands it to bind, which looks up all seven views by id and passes them to
 * the private constructor without checking for null. If the layout lacks one of these ids, the
 * binding is still built and that field holds null.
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
 * View binding of R.layout.dialog_image_text (title, text, an ad slot, confirm and cancel), as view binding generates it.
 */
public final class DialogImageTextBinding implements ViewBinding {
  /**
   * The root must be a LinearLayout, because bind casts to that type and throws ClassCastException
   * otherwise.
   */
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.ImageView image;

  @NonNull
  public final android.widget.TextView title;

  @NonNull
  public final android.widget.TextView content;

  @NonNull
  public final android.widget.FrameLayout container;

  @NonNull
  public final android.widget.TextView confirm;

  /**
   * cancel is a FrameLayout here, not a TextView as in the other dialog bindings. A click listener
   * works the same on either type, but text can be set only through a child view inside the frame.
   */
  @NonNull
  public final android.widget.FrameLayout cancel;

  @NonNull
  public final android.widget.TextView subtext;

  private DialogImageTextBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.ImageView image, @NonNull android.widget.TextView title, @NonNull android.widget.TextView content, @NonNull android.widget.FrameLayout container, @NonNull android.widget.TextView confirm, @NonNull android.widget.FrameLayout cancel, @NonNull android.widget.TextView subtext) {
    this.rootView = rootView;
    this.image = image;
    this.title = title;
    this.content = content;
    this.container = container;
    this.confirm = confirm;
    this.cancel = cancel;
    this.subtext = subtext;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImageTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImageTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and added afterwards only when attachToParent is
    // true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_image_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImageTextBinding bind(@NonNull View rootView) {
    // Each lookup stands alone and is not null-checked, so the order of these lines has no effect.
    android.widget.ImageView image = ViewBindings.findChildViewById(rootView, R.id.image);
    android.widget.TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
    android.widget.TextView content = ViewBindings.findChildViewById(rootView, R.id.content);
    android.widget.FrameLayout container = ViewBindings.findChildViewById(rootView, R.id.container);
    android.widget.TextView confirm = ViewBindings.findChildViewById(rootView, R.id.confirm);
    android.widget.FrameLayout cancel = ViewBindings.findChildViewById(rootView, R.id.cancel);
    android.widget.TextView subtext = ViewBindings.findChildViewById(rootView, R.id.subtext);
    return new DialogImageTextBinding((android.widget.LinearLayout) rootView, image, title, content, container, confirm, cancel, subtext);
  }
}
