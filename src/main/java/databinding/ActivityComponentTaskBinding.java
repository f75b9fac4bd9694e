/*
 * Binds the component task layout, a FrameLayout root over five looked-up children. inflate builds
 * the layout and delegates to bind, which stores each lookup result as returned, so a field is
 * null when its id is absent; getRoot gives back the root.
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
 * View binding of R.layout.activity_component_task, as view binding generates it.
 */
public final class ActivityComponentTaskBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final android.widget.ImageView ivBackground;

  /**
   * topSpace is an android.widget.Space, which takes up layout room but draws nothing.
   */
  @NonNull
  public final android.widget.Space topSpace;

  @NonNull
  public final android.widget.ImageView ivClose;

  /**
   * ivProgress is a ProgressBar, not an ImageView, and must be used through the ProgressBar API.
   */
  @NonNull
  public final android.widget.ProgressBar ivProgress;

  @NonNull
  public final android.widget.TextView homeButton;

  private ActivityComponentTaskBinding(@NonNull android.widget.FrameLayout rootView, @NonNull android.widget.ImageView ivBackground, @NonNull android.widget.Space topSpace, @NonNull android.widget.ImageView ivClose, @NonNull android.widget.ProgressBar ivProgress, @NonNull android.widget.TextView homeButton) {
    this.rootView = rootView;
    this.ivBackground = ivBackground;
    this.topSpace = topSpace;
    this.ivClose = ivClose;
    this.ivProgress = ivProgress;
    this.homeButton = homeButton;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityComponentTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComponentTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Handing the inflater the parent but false means the root gets parent-aware layout params
    // while staying unattached. The addView call below does the attaching and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_component_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityComponentTaskBinding bind(@NonNull View rootView) {
    android.widget.ImageView ivBackground = ViewBindings.findChildViewById(rootView, R.id.iv_background);
    android.widget.Space topSpace = ViewBindings.findChildViewById(rootView, R.id.top_space);
    android.widget.ImageView ivClose = ViewBindings.findChildViewById(rootView, R.id.iv_close);
    android.widget.ProgressBar ivProgress = ViewBindings.findChildViewById(rootView, R.id.iv_progress);
    android.widget.TextView homeButton = ViewBindings.findChildViewById(rootView, R.id.home_button);
    // The root is cast to FrameLayout and passed first, followed by the five children in
    // constructor order. Two ImageViews sit in those parameters, so swapping them would still
    // compile.
    return new ActivityComponentTaskBinding((android.widget.FrameLayout) rootView, ivBackground, topSpace, ivClose, ivProgress, homeButton);
  }
}
