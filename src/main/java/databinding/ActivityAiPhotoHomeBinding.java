/*
 * Wraps the views of the AI photo home layout as typed fields. A caller gets an instance from
 * inflate, which builds the layout and delegates to bind, or from bind on a root inflated
 * elsewhere. bind looks up seven child views in a fixed order and throws on the first id it cannot
 * find, so any binding it returns has every field filled.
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
 * View binding of R.layout.activity_ai_photo_home, as view binding generates it.
 */
public final class ActivityAiPhotoHomeBinding implements ViewBinding {
  /**
   * The inflated root itself, not a lookup result; bind casts it, so a layout whose root is not a
   * FrameLayout fails with ClassCastException.
   */
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final androidx.viewpager2.widget.ViewPager2 pager;

  @NonNull
  public final android.view.View viewMask;

  @NonNull
  public final android.widget.LinearLayout viewTopBar;

  @NonNull
  public final android.widget.ImageView ivPro;

  @NonNull
  public final android.widget.ImageView ivSetting;

  @NonNull
  public final android.widget.FrameLayout flAiArt;

  @NonNull
  public final android.widget.FrameLayout flAiTools;

  /**
   * Private, so only bind builds an instance, and only after all seven lookups have succeeded.
   */
  private ActivityAiPhotoHomeBinding(@NonNull android.widget.FrameLayout rootView, @NonNull androidx.viewpager2.widget.ViewPager2 pager, @NonNull android.view.View viewMask, @NonNull android.widget.LinearLayout viewTopBar, @NonNull android.widget.ImageView ivPro, @NonNull android.widget.ImageView ivSetting, @NonNull android.widget.FrameLayout flAiArt, @NonNull android.widget.FrameLayout flAiTools) {
    this.rootView = rootView;
    this.pager = pager;
    this.viewMask = viewMask;
    this.viewTopBar = viewTopBar;
    this.ivPro = ivPro;
    this.ivSetting = ivSetting;
    this.flAiArt = flAiArt;
    this.flAiTools = flAiTools;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiPhotoHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiPhotoHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that the root's layout params are resolved against it.
    // Attaching is left to addView below, so the value returned here is the root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_ai_photo_home, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiPhotoHomeBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup in progress, so after a break it names exactly the view
    // that was missing.
    int id;
    missingId: {
      id = R.id.pager;
      // findChildViewById searches the children of the root, never the root itself, and returns
      // null if none of their subtrees holds the id.
      androidx.viewpager2.widget.ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.view_mask;
      android.view.View viewMask = ViewBindings.findChildViewById(rootView, id);
      if (viewMask == null) {
        break missingId;
      }

      id = R.id.view_top_bar;
      android.widget.LinearLayout viewTopBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTopBar == null) {
        break missingId;
      }

      id = R.id.iv_pro;
      android.widget.ImageView ivPro = ViewBindings.findChildViewById(rootView, id);
      if (ivPro == null) {
        break missingId;
      }

      id = R.id.iv_setting;
      android.widget.ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.fl_ai_art;
      android.widget.FrameLayout flAiArt = ViewBindings.findChildViewById(rootView, id);
      if (flAiArt == null) {
        break missingId;
      }

      id = R.id.fl_ai_tools;
      android.widget.FrameLayout flAiTools = ViewBindings.findChildViewById(rootView, id);
      if (flAiTools == null) {
        break missingId;
      }

      return new ActivityAiPhotoHomeBinding((android.widget.FrameLayout) rootView, pager, viewMask, viewTopBar, ivPro, ivSetting, flAiArt, flAiTools);
    }
    // If view_mask and iv_pro were both absent, the first miss stops the block at view_mask, and
    // its full resource name, of the form package:id/view_mask, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
