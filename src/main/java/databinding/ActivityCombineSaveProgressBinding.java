/*
 * Binds the save progress layout, a LinearLayout root over four looked-up children. inflate builds
 * the layout and delegates to bind, which stores each lookup result without checking it, so a
 * field is null when its id is absent.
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
 * View binding of R.layout.activity_combine_save_progress (the save progress page: back icon and banner), as view binding generates it.
 */
public final class ActivityCombineSaveProgressBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.view.View divider;

  @NonNull
  public final android.widget.ImageView iconView;

  /**
   * A LinearLayout distinct from the root, found among its descendants; lookups never return the
   * root itself.
   */
  @NonNull
  public final android.widget.LinearLayout contentLayout;

  @NonNull
  public final android.widget.FrameLayout headerLayout;

  private ActivityCombineSaveProgressBinding(@NonNull android.widget.LinearLayout rootView, android.view.View divider, android.widget.ImageView iconView, android.widget.LinearLayout contentLayout, android.widget.FrameLayout headerLayout) {
    this.rootView = rootView;
    this.divider = divider;
    this.iconView = iconView;
    this.contentLayout = contentLayout;
    this.headerLayout = headerLayout;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCombineSaveProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCombineSaveProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only resolves the root's layout params. Attaching is done by addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_combine_save_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCombineSaveProgressBinding bind(@NonNull View rootView) {
    android.view.View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
    android.widget.ImageView iconView = ViewBindings.findChildViewById(rootView, R.id.icon_view);
    // A view under content_layout that is not a LinearLayout makes this assignment throw
    // ClassCastException.
    android.widget.LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout);
    android.widget.FrameLayout headerLayout = ViewBindings.findChildViewById(rootView, R.id.header_layout);
    // The cast fails with ClassCastException if the layout root is not a LinearLayout.
    return new ActivityCombineSaveProgressBinding((android.widget.LinearLayout) rootView, divider, iconView, contentLayout, headerLayout);
  }
}
