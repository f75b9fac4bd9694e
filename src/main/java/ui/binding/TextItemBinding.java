/*
 * Binds a text item that has an icon and a text view. bind looks up both by id under a
 * ConstraintLayout root and throws with the resource name of the first one missing. No inflate
 * methods exist, so callers bind a view they already hold.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.edit.IdRes;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppCompatImageView btnIcon;

  public final TextView tvText;

  private TextItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnIcon, @NonNull TextView tvText) {
    this.rootView = rootView;
    this.btnIcon = btnIcon;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the missing view; btn_icon is
    // checked before tv_text.
    missingId: {
      id = IdRes.btn_icon;
      AppCompatImageView btnIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnIcon == null) {
        break missingId;
      }

      id = IdRes.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after both lookups
      // pass.
      return new TextItemBinding((ConstraintLayout) rootView, btnIcon, tvText);
    }
    // Reached only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
