/*
 * Holds the views of the mv_preload wait screen: a content container, a close button, a tip text,
 * a hint text and a wait button, all under a FrameLayout root. inflate builds the tree unattached,
 * attaches it when asked and passes the root to bind. bind looks up the five children and builds
 * the binding in one step.
 */
package preloadui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.mv_preload (the pre-edit wait screen of MvPreloadTask), as view binding
 * generates it.
 */
public final class MvPreloadBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final android.widget.FrameLayout container;

  @NonNull
  public final android.widget.ImageView closeButton;

  @NonNull
  public final android.widget.TextView tipView;

  @NonNull
  public final android.widget.TextView hintView;

  @NonNull
  public final android.widget.TextView waitButton;

  private MvPreloadBinding(@NonNull android.widget.FrameLayout rootView,
      @NonNull android.widget.FrameLayout container, @NonNull android.widget.ImageView closeButton,
      @NonNull android.widget.TextView tipView, @NonNull android.widget.TextView hintView,
      @NonNull android.widget.TextView waitButton) {
    this.rootView = rootView;
    this.container = container;
    this.closeButton = closeButton;
    this.tipView = tipView;
    this.hintView = hintView;
    this.waitButton = waitButton;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MvPreloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MvPreloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root, which bind then casts;
    // attaching is done separately below, and a null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.mv_preload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MvPreloadBinding bind(@NonNull View rootView) {
    // Each lookup result goes straight to the constructor with no null check, so a child missing
    // from the layout leaves its field null and any failure happens later, where that field is
    // used. The root must be a FrameLayout, or the cast throws.
    return new MvPreloadBinding((android.widget.FrameLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.container),
        ViewBindings.findChildViewById(rootView, R.id.close_button),
        ViewBindings.findChildViewById(rootView, R.id.tip_view),
        ViewBindings.findChildViewById(rootView, R.id.hint_view),
        ViewBindings.findChildViewById(rootView, R.id.wait_button));
  }
}
