/*
 * View binding for a small constraint layout holding a label and an icon; inflate creates the view
 * detached and optionally attaches it, and bind resolves the two children, throwing a
 * NullPointerException that names the first missing one.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.edit.Layouts;
import com.cydelor.edit.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextIconBinding implements ViewBinding {
  private final ConstraintLayout rootLayout;

  public final ImageView iconView;

  public final TextView titleText;

  /**
   * Takes the title before the icon, matching the lookup order in bind.
   */
  private TextIconBinding(ConstraintLayout rootLayout, TextView titleText,
      ImageView iconView) {
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.iconView = iconView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  public static TextIconBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Detached inflate plus a manual addView keeps the root as the inflated view; parent may be
    // null only when attachToParent is false.
    View root = inflater.inflate(Layouts.layout_text_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TextIconBinding bind(View rootView) {
    int id;
    // Leaves the block with the id of the first required view that is missing.
    missingId: {
      // The label is looked up first, so when both children are absent the error names the label's
      // id.
      id = ViewIds.iconLabelText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.labelIcon;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // rootView has to be a ConstraintLayout or this cast throws a ClassCastException.
      return new TextIconBinding((ConstraintLayout) rootView, titleText, iconView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
