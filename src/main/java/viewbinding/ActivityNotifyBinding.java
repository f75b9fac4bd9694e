/*
 * Inflates the notify screen's layout and binds its frame root and its one required child to typed
 * fields. bind throws when the child is absent. inflate only loads the layout and hands the view
 * to bind, so both paths check the same way.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.activity_notify, as view binding generates it.
 */
public final class ActivityNotifyBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final android.widget.FrameLayout rootLayout;

  @NonNull
  public final android.widget.LinearLayout mainLayout;

  private ActivityNotifyBinding(@NonNull android.widget.FrameLayout rootView, @NonNull android.widget.LinearLayout mainLayout) {
    this.rootView = rootView;
    // rootLayout is the same FrameLayout as the root, exposed under its layout id's name.
    this.rootLayout = rootView;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotifyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching is left to the addView below.
    View root = inflater.inflate(R.layout.activity_notify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotifyBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup break to the shared error path, with id still
    // holding the id that was missing.
    missingId: {
      id = R.id.main_layout;
      android.widget.LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      return new ActivityNotifyBinding((android.widget.FrameLayout) rootView, mainLayout);
    }
    // Turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
