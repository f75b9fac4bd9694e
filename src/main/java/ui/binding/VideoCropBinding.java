/*
 * View binding for the video crop screen: a ConstraintLayout root holding a toolbar, a crop
 * overlay, a timeline, a crop layout and a divider. bind finds the toolbar view and wraps it in
 * its own nested binding. It then looks up the other views in order and throws a
 * NullPointerException naming the first missing id. The root is exposed both through getRoot and
 * as containerLayout.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.edit.Layouts;
import com.cydelor.edit.ViewIds;
import com.cydelor.edit.videocrop.VideoCropLayout;
import com.cydelor.edit.videocrop.VideoCropOverlay;
import com.cydelor.edit.videocrop.VideoTimeLineLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoCropBinding implements ViewBinding {
  private final ConstraintLayout rootLayout;

  public final ConstraintLayout containerLayout;

  public final VideoCropLayout cropLayout;

  public final VideoCropOverlay cropOverlay;

  public final View divider;

  public final VideoTimeLineLayout timelineLayout;

  /**
   * Nested binding that RelativeItemBinding.bind builds from the toolbar view, so the toolbar's
   * own children are reached through it rather than through this class.
   */
  public final RelativeItemBinding toolbar;

  private VideoCropBinding(ConstraintLayout rootLayout,
      RelativeItemBinding toolbar, ConstraintLayout containerLayout,
      VideoCropOverlay cropOverlay, VideoTimeLineLayout timelineLayout,
      VideoCropLayout cropLayout, View divider) {
    this.rootLayout = rootLayout;
    this.toolbar = toolbar;
    this.containerLayout = containerLayout;
    this.cropOverlay = cropOverlay;
    this.timelineLayout = timelineLayout;
    this.cropLayout = cropLayout;
    this.divider = divider;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must set the root as content or
   * add it to a hierarchy.
   */
  public static VideoCropBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static VideoCropBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layouts.activity_video_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static VideoCropBinding bind(View rootView) {
    int id;
    // Leaves the block with the id of the first required view that is missing.
    missingId: {
      id = ViewIds.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested binding is created as soon as the toolbar is found, before any of the remaining
      // views are looked up.
      RelativeItemBinding binding_toolbar = RelativeItemBinding.bind(toolbar);

      // The root cast rather than a child lookup, so it is the same object as rootLayout and needs
      // no null check.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = ViewIds.videoView;
      // Found under the video view id; the view there must be a VideoCropOverlay or the cast
      // throws.
      VideoCropOverlay cropOverlay = (VideoCropOverlay) ViewBindings.findChildViewById(rootView, id);
      if (cropOverlay == null) {
        break missingId;
      }

      id = ViewIds.timeRangeSeekBar;
      VideoTimeLineLayout timelineLayout = (VideoTimeLineLayout) ViewBindings.findChildViewById(rootView, id);
      if (timelineLayout == null) {
        break missingId;
      }

      id = ViewIds.cropLayout;
      VideoCropLayout cropLayout = (VideoCropLayout) ViewBindings.findChildViewById(rootView, id);
      if (cropLayout == null) {
        break missingId;
      }

      id = ViewIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Stores the nested toolbar binding, not the raw toolbar view.
      return new VideoCropBinding((ConstraintLayout) rootView, binding_toolbar, containerLayout,
          cropOverlay, timelineLayout, cropLayout, divider);
    }
    // Reached only through a break, with id naming the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
