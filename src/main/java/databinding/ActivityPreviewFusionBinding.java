/*
 * Gives the code behind R.layout.activity_preview_fusion typed access to twenty child views:
 * navigation and report icons, a SurfaceView inside an aspect-ratio frame, original and result
 * images, watermark views, and play, compare, save and retry controls. The inflate methods build
 * the tree and hand it to bind, which looks up every view by id and passes them all to the private
 * constructor. None of the lookups is checked. A view missing from the layout therefore does not
 * stop the binding from being built; its field simply holds null, and the fault shows only when
 * code first uses that field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.activity_preview_fusion (the AI result preview page), as view binding generates it.
 */
public final class ActivityPreviewFusionBinding implements ViewBinding {
  /**
   * bind casts the root it receives to LinearLayout. A root of any other type fails there with
   * ClassCastException, before any field is set.
   */
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.view.View statusBar;

  @NonNull
  public final android.widget.ImageView ivBack;

  @NonNull
  public final android.widget.ImageView ivAiWatermarkTips;

  @NonNull
  public final android.widget.ImageView ivReport;

  @NonNull
  public final android.widget.FrameLayout mvPreviewFusionLayout;

  @NonNull
  public final android.widget.FrameLayout mvShareVideoContainer;

  /**
   * This is ExoPlayer's AspectRatioFrameLayout, which resizes itself to the aspect ratio it is
   * given. surfaceView is looked up as a separate field, not reached through this frame.
   */
  @NonNull
  public final com.google.android.exoplayer2.ui.AspectRatioFrameLayout aspectLayout;

  @NonNull
  public final android.view.SurfaceView surfaceView;

  @NonNull
  public final android.widget.ImageView ivOrigin;

  @NonNull
  public final android.widget.ImageView ivResult;

  @NonNull
  public final android.view.View overlayView;

  @NonNull
  public final android.view.View watermarkBackground;

  @NonNull
  public final android.widget.ImageView ivWatermark;

  @NonNull
  public final android.widget.ImageView ivRemoveWatermark;

  @NonNull
  public final android.widget.ImageView ivPlay;

  @NonNull
  public final android.widget.ImageView ivCompare;

  /**
   * btnSave is a FrameLayout, not a TextView. ivSaveIcon is bound on its own, so code that changes
   * the save icon works on ivSaveIcon rather than btnSave.
   */
  @NonNull
  public final android.widget.FrameLayout btnSave;

  @NonNull
  public final android.widget.ImageView ivSaveIcon;

  @NonNull
  public final android.widget.TextView btnRetry;

  @NonNull
  public final android.widget.TextView btnSaveCustom;

  private ActivityPreviewFusionBinding(@NonNull android.widget.LinearLayout rootView, android.view.View statusBar, android.widget.ImageView ivBack, android.widget.ImageView ivAiWatermarkTips, android.widget.ImageView ivReport, android.widget.FrameLayout mvPreviewFusionLayout, android.widget.FrameLayout mvShareVideoContainer, com.google.android.exoplayer2.ui.AspectRatioFrameLayout aspectLayout, android.view.SurfaceView surfaceView, android.widget.ImageView ivOrigin, android.widget.ImageView ivResult, android.view.View overlayView, android.view.View watermarkBackground, android.widget.ImageView ivWatermark, android.widget.ImageView ivRemoveWatermark, android.widget.ImageView ivPlay, android.widget.ImageView ivCompare, android.widget.FrameLayout btnSave, android.widget.ImageView ivSaveIcon, android.widget.TextView btnRetry, android.widget.TextView btnSaveCustom) {
    this.rootView = rootView;
    this.statusBar = statusBar;
    this.ivBack = ivBack;
    this.ivAiWatermarkTips = ivAiWatermarkTips;
    this.ivReport = ivReport;
    this.mvPreviewFusionLayout = mvPreviewFusionLayout;
    this.mvShareVideoContainer = mvShareVideoContainer;
    this.aspectLayout = aspectLayout;
    this.surfaceView = surfaceView;
    this.ivOrigin = ivOrigin;
    this.ivResult = ivResult;
    this.overlayView = overlayView;
    this.watermarkBackground = watermarkBackground;
    this.ivWatermark = ivWatermark;
    this.ivRemoveWatermark = ivRemoveWatermark;
    this.ivPlay = ivPlay;
    this.ivCompare = ivCompare;
    this.btnSave = btnSave;
    this.ivSaveIcon = ivSaveIcon;
    this.btnRetry = btnRetry;
    this.btnSaveCustom = btnSaveCustom;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreviewFusionBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates detached, with no parent to supply layout parameters. The caller must
    // add getRoot() to a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewFusionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and then added by hand, so bind always receives the layout
    // root. attachToParent true together with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.activity_preview_fusion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewFusionBinding bind(@NonNull View rootView) {
    // Each lookup stands alone and none is null-checked. The order of these lines is therefore
    // free, and adding or removing a view here needs a matching constructor parameter and field.
    android.view.View statusBar = ViewBindings.findChildViewById(rootView, R.id.status_bar);
    android.widget.ImageView ivBack = ViewBindings.findChildViewById(rootView, R.id.iv_back);
    android.widget.ImageView ivAiWatermarkTips = ViewBindings.findChildViewById(rootView, R.id.iv_ai_watermark_tips);
    android.widget.ImageView ivReport = ViewBindings.findChildViewById(rootView, R.id.iv_report);
    android.widget.FrameLayout mvPreviewFusionLayout = ViewBindings.findChildViewById(rootView, R.id.mv_preview_fusion_layout);
    android.widget.FrameLayout mvShareVideoContainer = ViewBindings.findChildViewById(rootView, R.id.mv_share_video_container);
    com.google.android.exoplayer2.ui.AspectRatioFrameLayout aspectLayout = ViewBindings.findChildViewById(rootView, R.id.aspect_layout);
    android.view.SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, R.id.surface_view);
    android.widget.ImageView ivOrigin = ViewBindings.findChildViewById(rootView, R.id.iv_origin);
    android.widget.ImageView ivResult = ViewBindings.findChildViewById(rootView, R.id.iv_result);
    android.view.View overlayView = ViewBindings.findChildViewById(rootView, R.id.overlay_view);
    android.view.View watermarkBackground = ViewBindings.findChildViewById(rootView, R.id.watermark_background);
    android.widget.ImageView ivWatermark = ViewBindings.findChildViewById(rootView, R.id.iv_watermark);
    android.widget.ImageView ivRemoveWatermark = ViewBindings.findChildViewById(rootView, R.id.iv_remove_watermark);
    android.widget.ImageView ivPlay = ViewBindings.findChildViewById(rootView, R.id.iv_play);
    android.widget.ImageView ivCompare = ViewBindings.findChildViewById(rootView, R.id.iv_compare);
    android.widget.FrameLayout btnSave = ViewBindings.findChildViewById(rootView, R.id.btn_save);
    android.widget.ImageView ivSaveIcon = ViewBindings.findChildViewById(rootView, R.id.iv_save_icon);
    android.widget.TextView btnRetry = ViewBindings.findChildViewById(rootView, R.id.btn_retry);
    android.widget.TextView btnSaveCustom = ViewBindings.findChildViewById(rootView, R.id.btn_save_custom);
    // The cast of the root is the only check this method makes.
    return new ActivityPreviewFusionBinding((android.widget.LinearLayout) rootView, statusBar, ivBack, ivAiWatermarkTips, ivReport, mvPreviewFusionLayout, mvShareVideoContainer, aspectLayout, surfaceView, ivOrigin, ivResult, overlayView, watermarkBackground, ivWatermark, ivRemoveWatermark, ivPlay, ivCompare, btnSave, ivSaveIcon, btnRetry, btnSaveCustom);
  }
}
