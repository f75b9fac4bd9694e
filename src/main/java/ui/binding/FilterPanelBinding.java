/*
 * Gives typed access to the views of the filter_panel layout. inflate builds the tree and hands
 * its root to bind. bind looks up each required child by ID in a fixed order, wraps the included
 * panel in a RelativeItemBinding, and uses the root view itself as the toolbar field. The first
 * child not found stops binding with a NullPointerException that names its ID; otherwise the
 * holder is built once and its fields never change.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class FilterPanelBinding implements androidx.viewbinding.ViewBinding {
  /**
   * After bind this is the same object as toolbar, since both are filled from the root view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a binding for the included layout, not the raw view.
   */
  @NonNull
  public final RelativeItemBinding includedPanel;

  @NonNull
  public final ConstraintLayout staticEditContainer169;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final ConstraintLayout staticEditContainer11;

  @NonNull
  public final ConstraintLayout staticEditContainer916;

  /**
   * Not looked up by ID: bind fills it with the root, so it is the same view that getRoot()
   * returns.
   */
  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final RecyclerView filterList;

  @NonNull
  public final ConstraintLayout manualTouchContainer;

  @NonNull
  public final ConstraintLayout manualRectContainer;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final View divider;

  /**
   * Private; instances come only from bind, once every required view is present.
   */
  private FilterPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeItemBinding includedPanel, @NonNull ConstraintLayout staticEditContainer169,
      @NonNull ImageView closeButton, @NonNull FrameLayout previewContainer,
      @NonNull ConstraintLayout staticEditContainer11, @NonNull ConstraintLayout staticEditContainer916,
      @NonNull ConstraintLayout toolbar, @NonNull RecyclerView filterList,
      @NonNull ConstraintLayout manualTouchContainer, @NonNull ConstraintLayout manualRectContainer,
      @NonNull ConstraintLayout bottomBar, @NonNull View divider) {
    this.rootView = rootView;
    this.includedPanel = includedPanel;
    this.staticEditContainer169 = staticEditContainer169;
    this.closeButton = closeButton;
    this.previewContainer = previewContainer;
    this.staticEditContainer11 = staticEditContainer11;
    this.staticEditContainer916 = staticEditContainer916;
    this.toolbar = toolbar;
    this.filterList = filterList;
    this.manualTouchContainer = manualTouchContainer;
    this.manualRectContainer = manualRectContainer;
    this.bottomBar = bottomBar;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, so the root is neither attached nor given LayoutParams from a container.
   */
  @NonNull
  public static FilterPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root, not the parent, which is
    // what bind needs; the parent only supplies LayoutParams.
    View root = inflater.inflate(com.cydelor.edit.LayoutRes.filter_panel, parent, false);
    // A null parent with attachToParent true throws a NullPointerException here, since addView is
    // called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterPanelBinding bind(@NonNull View rootView) {
    // Tracks the ID of the latest lookup, so that on a break it names the missing view.
    int id;
    // Any break skips the return and falls through to the exception after this block.
    missingId: {
      id = com.cydelor.edit.IdRes.filter_included_panel;
      View includedPanel = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      // Wrapped immediately, so the included layout is bound before the panel's other children are
      // looked up.
      RelativeItemBinding binding_includedPanel = RelativeItemBinding.bind(includedPanel);

      id = com.cydelor.edit.IdRes.header;
      // Cast before the null check: a view of another type under this ID throws
      // ClassCastException, not the missing-ID error.
      ConstraintLayout staticEditContainer169 = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (staticEditContainer169 == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.close_button;
      ImageView closeButton = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.preview_container;
      FrameLayout previewContainer = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.list_container;
      ConstraintLayout staticEditContainer11 = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (staticEditContainer11 == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.empty_state;
      ConstraintLayout staticEditContainer916 = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (staticEditContainer916 == null) {
        break missingId;
      }

      // The root view doubles as the toolbar.
      ConstraintLayout toolbar = (ConstraintLayout) rootView;

      // The root cast just above runs after five successful lookups, so a root that is not a
      // ConstraintLayout throws ClassCastException there, before this or any later lookup runs.
      id = com.cydelor.edit.IdRes.filter_list;
      RecyclerView filterList = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (filterList == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.footer;
      ConstraintLayout manualTouchContainer = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (manualTouchContainer == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.side_tab;
      ConstraintLayout manualRectContainer = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (manualRectContainer == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.bottom_bar;
      ConstraintLayout bottomBar = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.overlay;
      View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // toolbar is passed twice, as the root and as the toolbar field, so getRoot() and toolbar
      // return the same view.
      return new FilterPanelBinding(toolbar, binding_includedPanel, staticEditContainer169,
          closeButton, previewContainer, staticEditContainer11, staticEditContainer916, toolbar, filterList, manualTouchContainer,
          manualRectContainer, bottomBar, divider);
    }
    // getResourceName gives package:type/entry; for example, if every lookup through footer
    // succeeds but side_tab is absent, the message names side_tab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
