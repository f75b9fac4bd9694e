/*
 * Binds the edit_container layout, whose tree includes two sub-layouts that get their own binding
 * objects. inflate creates the tree detached, optionally adds it to a parent, then passes it to
 * bind. bind resolves each required id in order. For the top and bottom bars it finds the included
 * root view, delegates to TextItemBinding.bind and OverlayItemBinding.bind, and stores the
 * returned bindings. The first missing id aborts with an exception naming it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.edit.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EditContainerBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout frameTop;

  public final FrameLayout frameBottom;

  public final TextItemBinding topBar;

  /**
   * A ViewStub replaces itself in the hierarchy when inflated, so this reference is only useful
   * until then.
   */
  public final ViewStub stub;

  /**
   * The same object as the root returned by getRoot, not a separate child.
   */
  public final ConstraintLayout container;

  public final OverlayItemBinding bottomBar;

  public final View divider1;

  public final View divider2;

  private EditContainerBinding(ConstraintLayout rootView, FrameLayout frameTop,
      FrameLayout frameBottom, TextItemBinding topBar, ViewStub stub,
      ConstraintLayout container, OverlayItemBinding bottomBar,
      View divider1, View divider2) {
    this.rootView = rootView;
    this.frameTop = frameTop;
    this.frameBottom = frameBottom;
    this.topBar = topBar;
    this.stub = stub;
    this.container = container;
    this.bottomBar = bottomBar;
    this.divider1 = divider1;
    this.divider2 = divider2;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static EditContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EditContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.edit_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EditContainerBinding bind(View rootView) {
    int id;
    // Any missing child leaves the block and ends in the exception below.
    missingId: {
      id = R.id.frame_top;
      FrameLayout frameTop = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameTop == null) {
        break missingId;
      }

      id = R.id.frame_bottom;
      FrameLayout frameBottom = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameBottom == null) {
        break missingId;
      }

      id = R.id.top_bar;
      View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }
      // Anything the nested bind throws propagates out before the stub and the later lookups run.
      TextItemBinding binding_topBar = TextItemBinding.bind(topBar);

      id = R.id.container_stub;
      ViewStub stub = (ViewStub) ViewBindings.findChildViewById(rootView, id);
      if (stub == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, because findChildViewById searches only below
      // the root and would not return the root itself.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.bottom_bar;
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      OverlayItemBinding binding_bottomBar = OverlayItemBinding.bind(bottomBar);

      // divider1 comes from divider_top and divider2 from divider; the field names do not follow
      // the ids.
      id = R.id.divider_top;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      return new EditContainerBinding((ConstraintLayout) rootView, frameTop, frameBottom,
          binding_topBar, stub, container, binding_bottomBar, divider1, divider2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
