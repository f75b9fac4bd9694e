package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;
import com.cydelor.edit.clip.MusicClipView;
import com.cydelor.slideplayer.module.player.PlayerView;

import r2.a_2;
import r2.b_2;

/**
 * Binds the music clip panel, whose field names differ from their ids. fl_action_start, center and
 * end become cancel, reset and confirm. layout_control_bar, fl_control and iv_control become the
 * bottom bar and the edit button.
 */
public final class MusicClipPanelBinding implements a_2 {
  private final ConstraintLayout rootView;

  public final ConstraintLayout layoutMusicBottomBarEdit;

  public final FrameLayout flMusicEditCancel;

  public final FrameLayout flMusicEditReset;

  public final FrameLayout flMusicEditConfirm;

  public final ImageView ivEditCancel;

  public final ConstraintLayout layoutMusicBottomBar;

  public final FrameLayout flMusicEdit;

  public final ImageView ivMusicEdit;

  public final ImageView ivReady;

  public final PlayerView musicPlayerMediaView;

  public final MusicClipView musicClipView;

  public final View viewBarSeparate;

  private MusicClipPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutMusicBottomBarEdit, @NonNull FrameLayout flMusicEditCancel,
      @NonNull FrameLayout flMusicEditReset, @NonNull FrameLayout flMusicEditConfirm,
      @NonNull ImageView ivEditCancel, @NonNull ConstraintLayout layoutMusicBottomBar,
      @NonNull FrameLayout flMusicEdit, @NonNull ImageView ivMusicEdit, @NonNull ImageView ivReady,
      @NonNull PlayerView musicPlayerMediaView, @NonNull MusicClipView musicClipView,
      @NonNull View viewBarSeparate) {
    this.rootView = rootView;
    this.layoutMusicBottomBarEdit = layoutMusicBottomBarEdit;
    this.flMusicEditCancel = flMusicEditCancel;
    this.flMusicEditReset = flMusicEditReset;
    this.flMusicEditConfirm = flMusicEditConfirm;
    this.ivEditCancel = ivEditCancel;
    this.layoutMusicBottomBar = layoutMusicBottomBar;
    this.flMusicEdit = flMusicEdit;
    this.ivMusicEdit = ivMusicEdit;
    this.ivReady = ivReady;
    this.musicPlayerMediaView = musicPlayerMediaView;
    this.musicClipView = musicClipView;
    this.viewBarSeparate = viewBarSeparate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicClipPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MusicClipPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind receives the inflated root rather than parent. parent
    // still supplies layout params.
    View root = inflater.inflate(LayoutRes.music_clip_panel, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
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
      // The root itself is layoutMusicBottomBarEdit. Because the cast comes first, a root of
      // another type fails with ClassCastException before any lookup, never with the missing-view
      // error.
      ConstraintLayout rootView00 = (ConstraintLayout) rootView;

      // Each id is set before its lookup so that the error names that view. Keep the assignment
      // first for any added entry.
      id = IdRes.fl_action_start;
      FrameLayout flMusicEditCancel = b_2.a(rootView, id);
      if (flMusicEditCancel == null) {
        break missingId;
      }

      id = IdRes.fl_action_center;
      FrameLayout flMusicEditReset = b_2.a(rootView, id);
      if (flMusicEditReset == null) {
        break missingId;
      }

      id = IdRes.fl_action_end;
      FrameLayout flMusicEditConfirm = b_2.a(rootView, id);
      if (flMusicEditConfirm == null) {
        break missingId;
      }

      id = IdRes.iv_cancel;
      ImageView ivEditCancel = b_2.a(rootView, id);
      if (ivEditCancel == null) {
        break missingId;
      }

      id = IdRes.layout_control_bar;
      ConstraintLayout layoutMusicBottomBar = b_2.a(rootView, id);
      if (layoutMusicBottomBar == null) {
        break missingId;
      }

      id = IdRes.fl_control;
      FrameLayout flMusicEdit = b_2.a(rootView, id);
      if (flMusicEdit == null) {
        break missingId;
      }

      id = IdRes.iv_control;
      ImageView ivMusicEdit = b_2.a(rootView, id);
      if (ivMusicEdit == null) {
        break missingId;
      }

      id = IdRes.iv_ready;
      ImageView ivReady = b_2.a(rootView, id);
      if (ivReady == null) {
        break missingId;
      }

      id = IdRes.player_view;
      PlayerView musicPlayerMediaView = b_2.a(rootView, id);
      if (musicPlayerMediaView == null) {
        break missingId;
      }

      id = IdRes.music_clip_view;
      MusicClipView musicClipView = b_2.a(rootView, id);
      if (musicClipView == null) {
        break missingId;
      }

      id = IdRes.view_divider;
      View viewBarSeparate = b_2.a(rootView, id);
      if (viewBarSeparate == null) {
        break missingId;
      }

      // The root is passed twice, as rootView for getRoot and as layoutMusicBottomBarEdit, so both
      // are the same object.
      return new MusicClipPanelBinding((ConstraintLayout) rootView, rootView00, flMusicEditCancel,
          flMusicEditReset, flMusicEditConfirm, ivEditCancel, layoutMusicBottomBar, flMusicEdit,
          ivMusicEdit, ivReady, musicPlayerMediaView, musicClipView, viewBarSeparate);
    }
    // id still holds the lookup that failed, so the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
