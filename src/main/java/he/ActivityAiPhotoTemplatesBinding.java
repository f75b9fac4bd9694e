/*
 * Binds the AI photo template list screen: a status bar spacer, a back control, a title, the list
 * and a top image, all under a FrameLayout root. Both inflate overloads inflate the layout and
 * then call bind. bind requires all five views and throws naming the first one absent, so a
 * returned instance never holds a null view.
 */
package he;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.activity_ai_photo_templates, as view binding generates it.
 */
public final class ActivityAiPhotoTemplatesBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final android.view.View vStatusBar;

  @NonNull
  public final android.widget.TextView ivBack;

  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvList;

  @NonNull
  public final android.widget.ImageView ivTop;

  private ActivityAiPhotoTemplatesBinding(@NonNull android.widget.FrameLayout rootView, @NonNull android.view.View vStatusBar, @NonNull android.widget.TextView ivBack, @NonNull android.widget.TextView tvTitle, @NonNull androidx.recyclerview.widget.RecyclerView rvList, @NonNull android.widget.ImageView ivTop) {
    this.rootView = rootView;
    this.vStatusBar = vStatusBar;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.rvList = rvList;
    this.ivTop = ivTop;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiPhotoTemplatesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiPhotoTemplatesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater returns the layout's own root while the parent still
    // supplies layout params. The manual addView needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_ai_photo_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiPhotoTemplatesBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so after an early exit it still holds the id that
    // failed.
    int id;
    // Any break leaves this labeled block for the error path below. The return inside runs only
    // when every lookup succeeded.
    missingId: {
      id = R.id.v_status_bar;
      android.view.View vStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (vStatusBar == null) {
        break missingId;
      }

      id = R.id.iv_back;
      android.widget.TextView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tv_title;
      android.widget.TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.rv_list;
      androidx.recyclerview.widget.RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.iv_top;
      android.widget.ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new ActivityAiPhotoTemplatesBinding((android.widget.FrameLayout) rootView, vStatusBar, ivBack, tvTitle, rvList, ivTop);
    }
    // Lookups run in the written order, so a layout missing both the status bar and the list
    // reports only the status bar id. getResourceName returns the full package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
