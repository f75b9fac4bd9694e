/*
 * Binds the node_point_bar layout, a FrameLayout wrapping one NodePointProcessBar, to a typed
 * field. inflate creates the tree, and bind finds the bar by ID, throwing a NullPointerException
 * that names the ID when the bar is absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydelor.edit.view.NodePointProcessBar;

public final class NodePointBarBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NodePointProcessBar progressBar;

  private NodePointBarBinding(@NonNull FrameLayout rootView,
      @NonNull NodePointProcessBar progressBar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NodePointBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only LayoutParams; addView below does the attaching so bind sees the
    // layout root, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(com.cydelor.edit.LayoutRes.node_point_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NodePointBarBinding bind(@NonNull View rootView) {
    int id = com.cydelor.edit.IdRes.node_point_bar;
    NodePointProcessBar progressBar = (NodePointProcessBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
    if (progressBar == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a FrameLayout, or this cast throws ClassCastException.
    return new NodePointBarBinding((FrameLayout) rootView, progressBar);
  }
}
