/*
 * Binds the music clip panel layout so its bottom bars, action buttons, player, clip view and
 * overlay views are reached through typed fields. inflate builds the tree from
 * R.layout.music_clip_panel and passes the root to bind. bind first casts the root, then looks up
 * each child by R.id constant in a fixed order and reports the first absent one. The root doubles
 * as layoutMusicBottomBarEdit, and several fields take ids whose names differ from the field
 * names, so the lookups in bind are the reference for which view each field holds.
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

import com.cydelor.edit.R;
import com.cydelor.edit.clip.MusicClipView;
import com.cydelor.slideplayer.module.player.PlayerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MusicClipPanelBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Not looked up: bind puts the root view here, so this field and getRoot return the same object.
   */
  public final ConstraintLayout layoutMusicBottomBarEdit;

  /**
   * Bound from fl_action_start; flMusicEditReset and flMusicEditConfirm take fl_action_center and
   * fl_action_end.
   */
  public final FrameLayout flMusicEditCancel;

  public final FrameLayout flMusicEditReset;

  public final FrameLayout flMusicEditConfirm;

  public final ImageView ivEditCancel;

  /**
   * Bound from layout_control_bar; flMusicEdit and ivMusicEdit below come from fl_control and
   * iv_control.
   */
  public final ConstraintLayout layoutMusicBottomBar;

  public final FrameLayout flMusicEdit;

  public final ImageView ivMusicEdit;

  /**
   * Bound from iv_ready.
   */
  public final ImageView firstIcon;

  public final PlayerView playerView;

  /**
   * Bound from music_clip_view.
   */
  public final MusicClipView clipView;

  /**
   * Bound from view_divider.
   */
  public final View divider;

  public final ConstraintLayout flContainer169;

  public final View playerUnder;

  public final ImageView playerMaskView;

  /**
   * Called only from bind with every view already checked. Most parameters share a type, so a
   * swapped pair compiles and silently binds the wrong view; keep the order in step with bind.
   */
  private MusicClipPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutMusicBottomBarEdit, @NonNull FrameLayout flMusicEditCancel,
      @NonNull FrameLayout flMusicEditReset, @NonNull FrameLayout flMusicEditConfirm,
      @NonNull ImageView ivEditCancel, @NonNull ConstraintLayout layoutMusicBottomBar,
      @NonNull FrameLayout flMusicEdit, @NonNull ImageView ivMusicEdit, @NonNull ImageView firstIcon,
      @NonNull PlayerView playerView, @NonNull MusicClipView clipView,
      @NonNull View divider, @NonNull ConstraintLayout flContainer169,
      @NonNull View playerUnder, @NonNull ImageView playerMaskView) {
    this.rootView = rootView;
    this.layoutMusicBottomBarEdit = layoutMusicBottomBarEdit;
    this.flMusicEditCancel = flMusicEditCancel;
    this.flMusicEditReset = flMusicEditReset;
    this.flMusicEditConfirm = flMusicEditConfirm;
    this.ivEditCancel = ivEditCancel;
    this.layoutMusicBottomBar = layoutMusicBottomBar;
    this.flMusicEdit = flMusicEdit;
    this.ivMusicEdit = ivMusicEdit;
    this.firstIcon = firstIcon;
    this.playerView = playerView;
    this.clipView = clipView;
    this.divider = divider;
    this.flContainer169 = flContainer169;
    this.playerUnder = playerUnder;
    this.playerMaskView = playerMaskView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicClipPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MusicClipPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens separately below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.music_clip_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicClipPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any missing-id check runs.
      ConstraintLayout rootView00 = (ConstraintLayout) rootView;

      // id is updated before each lookup, so a break reports the view that was searched for last.
      id = R.id.fl_action_start;
      FrameLayout flMusicEditCancel = ViewBindings.findChildViewById(rootView, id);
      if (flMusicEditCancel == null) {
        break missingId;
      }

      id = R.id.fl_action_center;
      FrameLayout flMusicEditReset = ViewBindings.findChildViewById(rootView, id);
      if (flMusicEditReset == null) {
        break missingId;
      }

      id = R.id.fl_action_end;
      FrameLayout flMusicEditConfirm = ViewBindings.findChildViewById(rootView, id);
      if (flMusicEditConfirm == null) {
        break missingId;
      }

      id = R.id.iv_cancel;
      ImageView ivEditCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivEditCancel == null) {
        break missingId;
      }

      id = R.id.layout_control_bar;
      ConstraintLayout layoutMusicBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutMusicBottomBar == null) {
        break missingId;
      }

      id = R.id.fl_control;
      FrameLayout flMusicEdit = ViewBindings.findChildViewById(rootView, id);
      if (flMusicEdit == null) {
        break missingId;
      }

      id = R.id.iv_control;
      ImageView ivMusicEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivMusicEdit == null) {
        break missingId;
      }

      id = R.id.iv_ready;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.music_clip_view;
      MusicClipView clipView = ViewBindings.findChildViewById(rootView, id);
      if (clipView == null) {
        break missingId;
      }

      id = R.id.view_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.fl_container_169;
      ConstraintLayout flContainer169 = ViewBindings.findChildViewById(rootView, id);
      if (flContainer169 == null) {
        break missingId;
      }

      id = R.id.player_under;
      View playerUnder = ViewBindings.findChildViewById(rootView, id);
      if (playerUnder == null) {
        break missingId;
      }

      id = R.id.player_mask_view;
      ImageView playerMaskView = ViewBindings.findChildViewById(rootView, id);
      if (playerMaskView == null) {
        break missingId;
      }

      // The root is passed twice: as rootView and, through rootView00, as
      // layoutMusicBottomBarEdit.
      return new MusicClipPanelBinding((ConstraintLayout) rootView, rootView00, flMusicEditCancel,
          flMusicEditReset, flMusicEditConfirm, ivEditCancel, layoutMusicBottomBar, flMusicEdit,
          ivMusicEdit, firstIcon, playerView, clipView, divider, flContainer169, playerUnder,
          playerMaskView);
    }
    // Only reached on a break; id still holds the missing view's id, which is turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
