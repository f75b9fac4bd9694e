/*
 * Wraps the editor preview layout so callers get typed references to its views instead of looking
 * each one up. inflate builds the view tree from LayoutRes.editor_preview, attaches it if asked,
 * and hands the root to bind. bind looks up each required child by id, stops at the first one that
 * is missing, and otherwise passes every view to the private constructor. The root must be a
 * ConstraintLayout, and it is stored twice: as rootView for getRoot and as layoutEditor. All
 * fields are final and set once, so a binding describes a single inflated tree.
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

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.base.view.AlphaImageView;
import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;
import com.cydelor.edit.view.CombineEditorPhotoList;
import com.cydelor.slideplayer.module.player.PlayerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EditorPreviewBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; the same object is also published as layoutEditor.
   */
  private final ConstraintLayout rootView;

  public final FrameLayout flEditorPreview;

  public final ConstraintLayout layoutBottomBar;

  public final ImageView ivPreviewBg;

  /**
   * Not looked up by id: bind puts the root view itself here, so this is the object getRoot
   * returns.
   */
  public final ConstraintLayout layoutEditor;

  public final FrameLayout flPreview;

  public final ImageView ivPreview;

  /**
   * Bound from fl_action_start; flSticker and flEffect below take fl_action_center and
   * fl_action_end.
   */
  public final FrameLayout flFont;

  public final FrameLayout flSticker;

  public final FrameLayout flEffect;

  public final AlphaImageView btnCancel;

  public final ImageView ivCancel;

  public final AlphaImageView btnConfirm;

  public final ConstraintLayout layoutBottomPanel;

  public final CombineEditorPhotoList photoList;

  public final LottieAnimationView lottieLoading;

  public final ConstraintLayout layoutControlBar;

  public final ImageView ivStylePhoto;

  public final ImageView ivLoading;

  public final FrameLayout flControl;

  public final ImageView ivControl;

  public final ImageView ivReady;

  public final PlayerView slidePlayerView;

  public final View viewBarSeparate;

  /**
   * Only bind calls this, after every lookup succeeded, so no argument is null. Most parameters
   * share a type, so the argument order must stay in step with the call in bind; a swapped pair
   * still compiles and binds the wrong view.
   */
  private EditorPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flEditorPreview, @NonNull ConstraintLayout layoutBottomBar,
      @NonNull ImageView ivPreviewBg, @NonNull ConstraintLayout layoutEditor,
      @NonNull FrameLayout flPreview, @NonNull ImageView ivPreview, @NonNull FrameLayout flFont,
      @NonNull FrameLayout flSticker, @NonNull FrameLayout flEffect,
      @NonNull AlphaImageView btnCancel, @NonNull ImageView ivCancel,
      @NonNull AlphaImageView btnConfirm, @NonNull ConstraintLayout layoutBottomPanel,
      @NonNull CombineEditorPhotoList photoList, @NonNull LottieAnimationView lottieLoading,
      @NonNull ConstraintLayout layoutControlBar, @NonNull ImageView ivStylePhoto,
      @NonNull ImageView ivLoading, @NonNull FrameLayout flControl, @NonNull ImageView ivControl,
      @NonNull ImageView ivReady, @NonNull PlayerView slidePlayerView,
      @NonNull View viewBarSeparate) {
    this.rootView = rootView;
    this.flEditorPreview = flEditorPreview;
    this.layoutBottomBar = layoutBottomBar;
    this.ivPreviewBg = ivPreviewBg;
    this.layoutEditor = layoutEditor;
    this.flPreview = flPreview;
    this.ivPreview = ivPreview;
    this.flFont = flFont;
    this.flSticker = flSticker;
    this.flEffect = flEffect;
    this.btnCancel = btnCancel;
    this.ivCancel = ivCancel;
    this.btnConfirm = btnConfirm;
    this.layoutBottomPanel = layoutBottomPanel;
    this.photoList = photoList;
    this.lottieLoading = lottieLoading;
    this.layoutControlBar = layoutControlBar;
    this.ivStylePhoto = ivStylePhoto;
    this.ivLoading = ivLoading;
    this.flControl = flControl;
    this.ivControl = ivControl;
    this.ivReady = ivReady;
    this.slidePlayerView = slidePlayerView;
    this.viewBarSeparate = viewBarSeparate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root here and is never attached by the inflater,
    // so the addView below is the one place the tree joins the parent.
    View root = inflater.inflate(LayoutRes.editor_preview, parent, false);
    // Passing true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing the exception comes with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static EditorPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step stores its id in id before searching, so after a break id names exactly the view
    // that was not found; lookups run in a fixed order, so with several views missing only the
    // first is reported.
    missingId: {
      id = IdRes.fl_editor_preview;
      // findChildViewById searches below rootView, so the root's own id is never matched by these
      // lookups.
      FrameLayout flEditorPreview = ViewBindings.findChildViewById(rootView, id);
      if (flEditorPreview == null) {
        break missingId;
      }

      id = IdRes.layout_bottom_bar;
      ConstraintLayout layoutBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomBar == null) {
        break missingId;
      }

      id = IdRes.iv_preview_bg;
      ImageView ivPreviewBg = ViewBindings.findChildViewById(rootView, id);
      if (ivPreviewBg == null) {
        break missingId;
      }

      // The root serves as the editor layout itself; a root that is not a ConstraintLayout fails
      // here with ClassCastException, not with the missing-view error.
      ConstraintLayout layoutEditor = (ConstraintLayout) rootView;

      id = IdRes.fl_preview;
      FrameLayout flPreview = ViewBindings.findChildViewById(rootView, id);
      if (flPreview == null) {
        break missingId;
      }

      id = IdRes.iv_preview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = IdRes.fl_action_start;
      FrameLayout flFont = ViewBindings.findChildViewById(rootView, id);
      if (flFont == null) {
        break missingId;
      }

      id = IdRes.fl_action_center;
      FrameLayout flSticker = ViewBindings.findChildViewById(rootView, id);
      if (flSticker == null) {
        break missingId;
      }

      id = IdRes.fl_action_end;
      FrameLayout flEffect = ViewBindings.findChildViewById(rootView, id);
      if (flEffect == null) {
        break missingId;
      }

      id = IdRes.btn_cancel;
      AlphaImageView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = IdRes.iv_cancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = IdRes.btn_confirm;
      AlphaImageView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = IdRes.layout_bottom_panel;
      ConstraintLayout layoutBottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomPanel == null) {
        break missingId;
      }

      id = IdRes.photo_list;
      CombineEditorPhotoList photoList = ViewBindings.findChildViewById(rootView, id);
      if (photoList == null) {
        break missingId;
      }

      id = IdRes.lottie_loading;
      LottieAnimationView lottieLoading = ViewBindings.findChildViewById(rootView, id);
      if (lottieLoading == null) {
        break missingId;
      }

      id = IdRes.layout_control_bar;
      ConstraintLayout layoutControlBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutControlBar == null) {
        break missingId;
      }

      id = IdRes.iv_style_photo;
      ImageView ivStylePhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivStylePhoto == null) {
        break missingId;
      }

      id = IdRes.iv_loading;
      ImageView ivLoading = ViewBindings.findChildViewById(rootView, id);
      if (ivLoading == null) {
        break missingId;
      }

      id = IdRes.fl_control;
      FrameLayout flControl = ViewBindings.findChildViewById(rootView, id);
      if (flControl == null) {
        break missingId;
      }

      id = IdRes.iv_control;
      ImageView ivControl = ViewBindings.findChildViewById(rootView, id);
      if (ivControl == null) {
        break missingId;
      }

      id = IdRes.iv_ready;
      ImageView ivReady = ViewBindings.findChildViewById(rootView, id);
      if (ivReady == null) {
        break missingId;
      }

      // The player_view id is stored as slidePlayerView.
      id = IdRes.player_view;
      PlayerView slidePlayerView = ViewBindings.findChildViewById(rootView, id);
      if (slidePlayerView == null) {
        break missingId;
      }

      // The view_divider id is stored as viewBarSeparate.
      id = IdRes.view_divider;
      View viewBarSeparate = ViewBindings.findChildViewById(rootView, id);
      if (viewBarSeparate == null) {
        break missingId;
      }

      // layoutEditor is passed both as the root and as the layoutEditor field, so both refer to
      // one view.
      return new EditorPreviewBinding(layoutEditor, flEditorPreview, layoutBottomBar,
          ivPreviewBg, layoutEditor, flPreview, ivPreview, flFont, flSticker, flEffect, btnCancel,
          ivCancel, btnConfirm, layoutBottomPanel, photoList, lottieLoading, layoutControlBar,
          ivStylePhoto, ivLoading, flControl, ivControl, ivReady, slidePlayerView,
          viewBarSeparate);
    }
    // Reached only through a break; getResourceName turns the int id into its full
    // package:type/entry name for the message, so a missing cancel button yields a name ending in
    // id/btn_cancel.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means that once bind returns, every field can be used
    // without a null check.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
