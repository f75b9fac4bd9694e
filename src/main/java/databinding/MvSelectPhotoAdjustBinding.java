/*
 * Holds the recycler view and OK text of R.layout.mv_select_photo_adjust with a LinearLayout root.
 * The three-argument inflate builds the layout, attaches it on request and passes its root to
 * bind. bind looks up both ids and returns the binding.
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

/** View binding of R.layout.mv_select_photo_adjust (the multi-pick strip and its OK button). */
public final class MvSelectPhotoAdjustBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  @NonNull
  public final android.widget.TextView btnOk;

  private MvSelectPhotoAdjustBinding(@NonNull android.widget.LinearLayout rootView, androidx.recyclerview.widget.RecyclerView recyclerView, android.widget.TextView btnOk) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.btnOk = btnOk;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MvSelectPhotoAdjustBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching; addView below attaches only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.mv_select_photo_adjust, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MvSelectPhotoAdjustBinding bind(@NonNull View rootView) {
    // The field and id names are generic, so code reading this binding should use the field rather
    // than looking up R.id.recycler_view itself.
    androidx.recyclerview.widget.RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
    android.widget.TextView btnOk = ViewBindings.findChildViewById(rootView, R.id.btn_ok);
    // rootView must be a LinearLayout, or the cast throws ClassCastException.
    return new MvSelectPhotoAdjustBinding((android.widget.LinearLayout) rootView, recyclerView, btnOk);
  }
}
