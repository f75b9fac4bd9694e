/*
 * Binds a constraint-layout panel that holds an icon, a divider and a label. inflate builds the
 * view tree from the layout resource, optionally attaches it, and hands it to bind. bind looks up
 * each required child by id and fails at the first one that is absent. The root ConstraintLayout
 * is exposed through getRoot and also as contentLayout, because bind casts the same root view for
 * both.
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

public final class ConstraintPanelBinding implements ViewBinding {
  private final ConstraintLayout rootLayout;

  public final ConstraintLayout contentLayout;

  public final View dividerView;

  public final ImageView iconView;

  public final TextView labelText;

  private ConstraintPanelBinding(ConstraintLayout rootLayout,
      ImageView iconView, View dividerView,
      ConstraintLayout contentLayout, TextView labelText) {
    this.rootLayout = rootLayout;
    this.iconView = iconView;
    this.dividerView = dividerView;
    this.contentLayout = contentLayout;
    this.labelText = labelText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  public static ConstraintPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and then adding the view by hand makes the returned root
    // the inflated view itself, not the parent; when attachToParent is true, parent must be
    // non-null or addView throws a NullPointerException.
    View root = inflater.inflate(Layouts.layout_constraint_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order (icon, divider, label), and id is set before each one, so the
   * exception names the first missing view; rootView must itself be a ConstraintLayout or the
   * casts throw a ClassCastException.
   */
  public static ConstraintPanelBinding bind(View rootView) {
    int id;
    // Leaves the block with the id of the first required view that is missing.
    missingId: {
      id = ViewIds.cameraBtn;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ViewIds.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // contentLayout is the root view rather than a looked-up child, so it can never fail the
      // missing-view check.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = ViewIds.labelText;
      TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      return new ConstraintPanelBinding((ConstraintLayout) rootView, iconView, dividerView,
          contentLayout, labelText);
    }
    // getResourceName turns the numeric id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
