/*
 * Gives callers typed references to the views of the edit_panel layout, so they need no lookups of
 * their own. Either inflate overload builds the view tree and passes its root to bind. bind can
 * also take a tree that is already inflated. It looks up each required child by ID in a fixed
 * order, wraps the included panel in a RelativeItemBinding, and builds a holder whose fields never
 * change. The first child that is not found stops binding with a NullPointerException that names
 * its ID.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.base.view.CircleRingView;
import com.cydelor.base.view.SafeImageView;
import com.cydelor.edit.filter.VideoProgressSeekBar;

public final class EditPanelBinding3 implements androidx.viewbinding.ViewBinding {
  /**
   * Root of the bound tree; it is private and reached only through getRoot, which the ViewBinding
   * interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout bottomPanel;

  /**
   * Stored as a binding of the included layout rather than a plain View, so callers reach its
   * children through it.
   */
  @NonNull
  public final RelativeItemBinding includedPanel;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final SafeImageView thumbnail;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final ImageView muteButton;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final ConstraintLayout seekArea;

  @NonNull
  public final VideoProgressSeekBar progressBar;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final CircleRingView ringView;

  @NonNull
  public final View overlay;

  /**
   * Private, so instances come only from bind, after every required view has been found; each
   * field is set once.
   */
  private EditPanelBinding3(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ConstraintLayout bottomPanel, @NonNull RelativeItemBinding includedPanel,
      @NonNull FrameLayout container, @NonNull SafeImageView thumbnail, @NonNull ImageView playButton,
      @NonNull ImageView muteButton, @NonNull LinearLayout toolbar,
      @NonNull ConstraintLayout seekArea, @NonNull VideoProgressSeekBar progressBar,
      @NonNull TextView startTime, @NonNull TextView endTime, @NonNull CircleRingView ringView,
      @NonNull View overlay) {
    this.rootView = rootView;
    this.divider = divider;
    this.bottomPanel = bottomPanel;
    this.includedPanel = includedPanel;
    this.container = container;
    this.thumbnail = thumbnail;
    this.playButton = playButton;
    this.muteButton = muteButton;
    this.toolbar = toolbar;
    this.seekArea = seekArea;
    this.progressBar = progressBar;
    this.startTime = startTime;
    this.endTime = endTime;
    this.ringView = ringView;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached and gets no LayoutParams from a
   * container.
   */
  @NonNull
  public static EditPanelBinding3 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditPanelBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given, because the inflater would otherwise
    // return the parent rather than the layout root that bind needs; the parent only supplies
    // LayoutParams here.
    View root = inflater.inflate(com.cydelor.edit.LayoutRes.edit_panel, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPanelBinding3 bind(@NonNull View rootView) {
    // id always holds the ID of the latest lookup, so after a break it names the view that was
    // missing.
    int id;
    // Each of the 14 lookups breaks out of this block on the first null; only when all are found
    // does the return at the end of the block run.
    missingId: {
      id = com.cydelor.edit.IdRes.divider;
      // findChildViewById returns null when no view under rootView has this ID, which triggers the
      // break.
      View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.bottom_panel;
      // The cast happens before the null check, so a view with this ID but of another type throws
      // ClassCastException instead of the missing-ID error.
      ConstraintLayout bottomPanel = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.included_panel;
      View includedPanel = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      // The included layout is wrapped at once, so its own children are resolved while this
      // binding is still being built.
      RelativeItemBinding binding_includedPanel = RelativeItemBinding.bind(includedPanel);

      id = com.cydelor.edit.IdRes.container;
      FrameLayout container = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.thumbnail;
      SafeImageView thumbnail = (SafeImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.play_button;
      ImageView playButton = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.mute_button;
      ImageView muteButton = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.toolbar;
      LinearLayout toolbar = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.seek_area;
      ConstraintLayout seekArea = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (seekArea == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.progress_bar;
      VideoProgressSeekBar progressBar = (VideoProgressSeekBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.start_time;
      TextView startTime = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.end_time;
      TextView endTime = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.ring_view;
      CircleRingView ringView = (CircleRingView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ringView == null) {
        break missingId;
      }

      id = com.cydelor.edit.IdRes.overlay;
      View overlay = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout here, so bind requires a ConstraintLayout root; any
      // other root type throws ClassCastException even when every child was found.
      return new EditPanelBinding3((ConstraintLayout) rootView, divider, bottomPanel,
          binding_includedPanel, container, thumbnail, playButton, muteButton, toolbar, seekArea,
          progressBar, startTime, endTime, ringView, overlay);
    }
    // Reached only through a break. getResourceName gives the full package:type/entry name; for
    // example, if divider through mute_button are found but toolbar is absent, the message names
    // the toolbar entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
