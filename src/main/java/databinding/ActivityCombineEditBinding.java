/*
 * Binds the template editor layout, which holds twenty-two looked-up child views under a
 * ConstraintLayout root. inflate builds the layout and delegates to bind, which looks up each view
 * by id and passes the results straight to the private constructor. bind makes no presence check,
 * so a field is null when its id is absent under the root. Callers reach the views through the
 * public fields and the layout through getRoot.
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
 * View binding of R.layout.activity_combine_edit (the template editor: top bar, player, watermark,
 * layer list and music panel), as view binding generates it.
 */
public final class ActivityCombineEditBinding implements ViewBinding {
  /**
   * Set from the cast root in bind; a layout whose root is not a ConstraintLayout fails there with
   * ClassCastException.
   */
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  /**
   * The fields follow the constructor's parameter order, and bind's constructor call must keep
   * that same order. Many neighbouring fields share a type, such as idWatermark and
   * idWatermarkBack, so a swap still compiles but binds the wrong view.
   */
  @NonNull
  public final android.view.View idMvTopBg;

  @NonNull
  public final android.widget.ImageView idSaveBack;

  @NonNull
  public final android.widget.ImageView ivReport;

  @NonNull
  public final android.widget.ImageView idMvMusicIcon;

  @NonNull
  public final android.widget.TextView idMvSaveIv;

  @NonNull
  public final android.widget.FrameLayout mvAnimviewHost;

  @NonNull
  public final android.widget.FrameLayout flContainer169;

  /**
   * A second ConstraintLayout, distinct from the root; it is found among the root's descendants,
   * while a lookup never matches the root itself.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout playerContainer;

  @NonNull
  public final com.cydelor.slideplayer.module.player.PlayerView playerView;

  @NonNull
  public final android.widget.ImageView playerMaskView;

  @NonNull
  public final android.widget.ImageView idWatermark;

  @NonNull
  public final android.widget.ImageView idWatermarkBack;

  @NonNull
  public final android.widget.TextView idAddWatermarkId;

  @NonNull
  public final android.widget.ImageView icPlayStart;

  @NonNull
  public final android.view.View popupBack;

  @NonNull
  public final com.cydelor.edit.view.CombineEditorPhotoList idMvList;

  @NonNull
  public final android.widget.LinearLayout musicPanel;

  @NonNull
  public final android.widget.TextView musicOriginal;

  @NonNull
  public final android.widget.TextView musicNone;

  @NonNull
  public final android.widget.TextView musicLocal;

  @NonNull
  public final android.widget.TextView musicCloud;

  @NonNull
  public final android.widget.TextView hintView;

  /**
   * Private, so bind is the only way to get an instance; the constructor only stores the
   * references and does no checks.
   */
  private ActivityCombineEditBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, android.view.View idMvTopBg, android.widget.ImageView idSaveBack, android.widget.ImageView ivReport, android.widget.ImageView idMvMusicIcon, android.widget.TextView idMvSaveIv, android.widget.FrameLayout mvAnimviewHost, android.widget.FrameLayout flContainer169, androidx.constraintlayout.widget.ConstraintLayout playerContainer, com.cydelor.slideplayer.module.player.PlayerView playerView, android.widget.ImageView playerMaskView, android.widget.ImageView idWatermark, android.widget.ImageView idWatermarkBack, android.widget.TextView idAddWatermarkId, android.widget.ImageView icPlayStart, android.view.View popupBack, com.cydelor.edit.view.CombineEditorPhotoList idMvList, android.widget.LinearLayout musicPanel, android.widget.TextView musicOriginal, android.widget.TextView musicNone, android.widget.TextView musicLocal, android.widget.TextView musicCloud, android.widget.TextView hintView) {
    this.rootView = rootView;
    this.idMvTopBg = idMvTopBg;
    this.idSaveBack = idSaveBack;
    this.ivReport = ivReport;
    this.idMvMusicIcon = idMvMusicIcon;
    this.idMvSaveIv = idMvSaveIv;
    this.mvAnimviewHost = mvAnimviewHost;
    this.flContainer169 = flContainer169;
    this.playerContainer = playerContainer;
    this.playerView = playerView;
    this.playerMaskView = playerMaskView;
    this.idWatermark = idWatermark;
    this.idWatermarkBack = idWatermarkBack;
    this.idAddWatermarkId = idAddWatermarkId;
    this.icPlayStart = icPlayStart;
    this.popupBack = popupBack;
    this.idMvList = idMvList;
    this.musicPanel = musicPanel;
    this.musicOriginal = musicOriginal;
    this.musicNone = musicNone;
    this.musicLocal = musicLocal;
    this.musicCloud = musicCloud;
    this.hintView = hintView;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCombineEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root's XML layout_* attributes are not
    // turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCombineEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent resolves the root's layout params against it, while false keeps the
    // inflater from attaching, so this returns the root. addView below attaches it when asked, and
    // needs a non-null parent then.
    View root = inflater.inflate(R.layout.activity_combine_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCombineEditBinding bind(@NonNull View rootView) {
    // Each lookup walks the root's children afresh. It returns null when the id is absent, and the
    // first match in child order when an id repeats. Nothing here checks the result, so a missing
    // view leaves its field null.
    android.view.View idMvTopBg = ViewBindings.findChildViewById(rootView, R.id.id_mv_top_bg);
    android.widget.ImageView idSaveBack = ViewBindings.findChildViewById(rootView, R.id.id_save_back);
    android.widget.ImageView ivReport = ViewBindings.findChildViewById(rootView, R.id.iv_report);
    android.widget.ImageView idMvMusicIcon = ViewBindings.findChildViewById(rootView, R.id.id_mv_music_icon);
    android.widget.TextView idMvSaveIv = ViewBindings.findChildViewById(rootView, R.id.id_mv_save_iv);
    android.widget.FrameLayout mvAnimviewHost = ViewBindings.findChildViewById(rootView, R.id.mv_animview_host);
    android.widget.FrameLayout flContainer169 = ViewBindings.findChildViewById(rootView, R.id.fl_container_169);
    androidx.constraintlayout.widget.ConstraintLayout playerContainer = ViewBindings.findChildViewById(rootView, R.id.player_container);
    // The generic lookup is cast to PlayerView at this assignment, so a view under player_view of
    // another class throws ClassCastException here rather than later.
    com.cydelor.slideplayer.module.player.PlayerView playerView = ViewBindings.findChildViewById(rootView, R.id.player_view);
    android.widget.ImageView playerMaskView = ViewBindings.findChildViewById(rootView, R.id.player_mask_view);
    android.widget.ImageView idWatermark = ViewBindings.findChildViewById(rootView, R.id.id_watermark);
    android.widget.ImageView idWatermarkBack = ViewBindings.findChildViewById(rootView, R.id.id_watermark_back);
    android.widget.TextView idAddWatermarkId = ViewBindings.findChildViewById(rootView, R.id.id_add_watermark_id);
    android.widget.ImageView icPlayStart = ViewBindings.findChildViewById(rootView, R.id.ic_play_start);
    android.view.View popupBack = ViewBindings.findChildViewById(rootView, R.id.popup_back);
    // Likewise, the view under id_mv_list must be a CombineEditorPhotoList, or this assignment
    // throws ClassCastException.
    com.cydelor.edit.view.CombineEditorPhotoList idMvList = ViewBindings.findChildViewById(rootView, R.id.id_mv_list);
    android.widget.LinearLayout musicPanel = ViewBindings.findChildViewById(rootView, R.id.music_panel);
    android.widget.TextView musicOriginal = ViewBindings.findChildViewById(rootView, R.id.music_original);
    android.widget.TextView musicNone = ViewBindings.findChildViewById(rootView, R.id.music_none);
    android.widget.TextView musicLocal = ViewBindings.findChildViewById(rootView, R.id.music_local);
    android.widget.TextView musicCloud = ViewBindings.findChildViewById(rootView, R.id.music_cloud);
    android.widget.TextView hintView = ViewBindings.findChildViewById(rootView, R.id.hint_view);
    // The arguments must stay in the constructor's order, with rootView first and cast to the
    // root's type.
    return new ActivityCombineEditBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, idMvTopBg, idSaveBack, ivReport, idMvMusicIcon, idMvSaveIv, mvAnimviewHost, flContainer169, playerContainer, playerView, playerMaskView, idWatermark, idWatermarkBack, idAddWatermarkId, icPlayStart, popupBack, idMvList, musicPanel, musicOriginal, musicNone, musicLocal, musicCloud, hintView);
  }
}
