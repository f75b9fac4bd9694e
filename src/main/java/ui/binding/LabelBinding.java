/*
 * Binds the label_item layout, a FrameLayout holding an icon and a text label, to typed fields.
 * inflate creates the tree and passes its root to bind, which finds both children by ID and throws
 * a NullPointerException naming the first one that is absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LabelBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  private LabelBinding(@NonNull FrameLayout rootView, @NonNull ImageView icon,
      @NonNull TextView label) {
    this.rootView = rootView;
    this.icon = icon;
    this.label = label;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root rather than the parent reaches bind;
    // attachToParent true with a null parent throws.
    View root = inflater.inflate(com.cydelor.edit.LayoutRes.label_item, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static LabelBinding bind(@NonNull View rootView) {
    // Keeps the latest looked-up ID so the exception after the block names the missing view; for
    // example, it names label_text when the icon was found but the text was not.
    int id;
    missingId: {
      id = com.cydelor.edit.IdRes.icon;
      ImageView icon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.label_text;
      TextView label = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new LabelBinding((FrameLayout) rootView, icon, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
