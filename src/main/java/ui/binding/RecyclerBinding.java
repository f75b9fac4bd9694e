/*
 * View binding for a layout whose only required child is a RecyclerView. Unlike the other bindings
 * here, inflate attaches the layout's views directly into the given parent and binds the parent
 * itself. As a result, getRoot returns that parent rather than a freshly inflated view.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.edit.Layouts;
import com.cydelor.edit.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerBinding implements ViewBinding {
  private final View rootView;

  public final RecyclerView recyclerView;

  private RecyclerBinding(View rootView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static RecyclerBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // Checked explicitly because the layout is inflated into parent, and without a parent there
    // would be no root to bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent; its return value is ignored and parent is
    // bound, so the RecyclerView is found among parent's descendants.
    inflater.inflate(Layouts.layout_recycler_layout, parent);
    return bind(parent);
  }

  /**
   * rootView may be any View; no cast is applied to it, so only the child lookup can fail.
   */
  public static RecyclerBinding bind(View rootView) {
    int id;
    // Leaves the block with the id of the first required view that is missing.
    missingId: {
      id = ViewIds.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new RecyclerBinding(rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
