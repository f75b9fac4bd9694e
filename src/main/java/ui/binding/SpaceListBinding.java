/*
 * Binds the space_list layout, pairing a RecyclerView and a Space with two included bars whose
 * views get their own binding objects. inflate creates the tree detached, optionally adds it to
 * the parent, and passes it to bind. bind resolves each id in a fixed order, delegating the top
 * bar to TextItemBinding.bind and the bottom bar to OverlayItemBinding.bind. The first missing id
 * throws with its name.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.edit.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SpaceListBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout frame;

  public final FrameLayout frame2;

  /**
   * A nested binding over the included view with id top_bar, not a view itself.
   */
  public final TextItemBinding topBar;

  public final RecyclerView recycler;

  public final ConstraintLayout layout;

  public final Space space;

  public final OverlayItemBinding bottomBar;

  public final View divider;

  private SpaceListBinding(ConstraintLayout rootView, FrameLayout frame,
      FrameLayout frame2, TextItemBinding topBar,
      RecyclerView recycler, ConstraintLayout layout, Space space,
      OverlayItemBinding bottomBar, View divider) {
    this.rootView = rootView;
    this.frame = frame;
    this.frame2 = frame2;
    this.topBar = topBar;
    this.recycler = recycler;
    this.layout = layout;
    this.space = space;
    this.bottomBar = bottomBar;
    this.divider = divider;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SpaceListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SpaceListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.space_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SpaceListBinding bind(View rootView) {
    int id;
    // Any missing child leaves the block and ends in the exception below.
    missingId: {
      // frame and frame2 use the same frame_top and frame_bottom ids as the edit container layout;
      // lookups are scoped to this root, so the two layouts do not clash.
      id = R.id.frame_top;
      FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.frame_bottom;
      FrameLayout frame2 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frame2 == null) {
        break missingId;
      }

      id = R.id.top_bar;
      View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }
      // Anything the nested bind throws propagates out before the recycler and the later lookups
      // run.
      TextItemBinding binding_topBar = TextItemBinding.bind(topBar);

      id = R.id.recycler;
      RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // Taken from the root itself rather than looked up, because findChildViewById searches only
      // below the root; layout and getRoot return the same object.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.space;
      Space space = (Space) ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      OverlayItemBinding binding_bottomBar = OverlayItemBinding.bind(bottomBar);

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new SpaceListBinding((ConstraintLayout) rootView, frame, frame2, binding_topBar,
          recycler, layout, space, binding_bottomBar, divider);
    }
    // For example, if the Space is missing, id equals R.id.space here and the message names it,
    // even though the top bar binding has already been built and is discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
