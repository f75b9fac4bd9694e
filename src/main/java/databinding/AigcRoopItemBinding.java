/*
 * Wraps only the FrameLayout root of R.layout.aigc_roop_item; no child views are bound, so bind
 * just casts the root and inflate only adds the optional attach step.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.aigc_roop_item (a row whose holder reaches only its root), as view
 * binding generates it.
 */
public final class AigcRoopItemBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;

  private AigcRoopItemBinding(@NonNull android.widget.FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  /**
   * This is the only inflating factory, and it always takes a parent argument. Passing null with
   * attachToParent false inflates detached.
   */
  @NonNull
  public static AigcRoopItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.aigc_roop_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AigcRoopItemBinding bind(@NonNull View rootView) {
    // With no child lookups, binding can fail only on this cast, when the given root is not a
    // FrameLayout.
    return new AigcRoopItemBinding((android.widget.FrameLayout) rootView);
  }
}
