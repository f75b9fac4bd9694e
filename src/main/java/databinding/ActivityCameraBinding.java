/*
 * Binds the camera layout, whose ConstraintLayout root doubles as the container field and holds
 * one PreviewView. inflate builds the layout and hands it to bind, which makes a single lookup and
 * does no presence check.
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
 * View binding of R.layout.activity_camera, as view binding generates it.
 */
public final class ActivityCameraBinding implements ViewBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  /**
   * Same object as rootView: bind assigns the root to it directly, since findChildViewById only
   * searches below the root and could never return it.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout container;

  @NonNull
  public final androidx.camera.view.PreviewView viewFinder;

  private ActivityCameraBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull androidx.constraintlayout.widget.ConstraintLayout container, @NonNull androidx.camera.view.PreviewView viewFinder) {
    this.rootView = rootView;
    this.container = container;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so this returns the layout root and not the parent; a
    // null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraBinding bind(@NonNull View rootView) {
    androidx.constraintlayout.widget.ConstraintLayout container = (androidx.constraintlayout.widget.ConstraintLayout) rootView;
    // A view carrying view_finder that is not a PreviewView makes this assignment throw
    // ClassCastException.
    androidx.camera.view.PreviewView viewFinder = ViewBindings.findChildViewById(rootView, R.id.view_finder);
    return new ActivityCameraBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, container, viewFinder);
  }
}
