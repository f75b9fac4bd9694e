/*
 * Binds the image, progress view, tips text and two text actions that a merge layout places into
 * an existing parent. There is no detached form of inflate: the layout's children go straight into
 * the given parent. That parent then becomes the binding's root, so getRoot returns the host view
 * rather than a newly created one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.edit.view.ProgressView;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.face_fusion (a merge layout that FaceFusionLayout inflates into
 * itself), as view binding generates it.
 */
public final class FaceFusionBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever host view the merged children were added to.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final android.widget.ImageView ivImage;

  @NonNull
  public final ProgressView progressView;

  @NonNull
  public final android.widget.TextView tvTips;

  @NonNull
  public final android.widget.TextView tvCancel;

  @NonNull
  public final android.widget.TextView tvHome;

  private FaceFusionBinding(@NonNull View rootView, @NonNull android.widget.ImageView ivImage,
      @NonNull ProgressView progressView, @NonNull android.widget.TextView tvTips,
      @NonNull android.widget.TextView tvCancel, @NonNull android.widget.TextView tvHome) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.progressView = progressView;
    this.tvTips = tvTips;
    this.tvCancel = tvCancel;
    this.tvHome = tvHome;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FaceFusionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A merge layout has no root element of its own. This two-argument call attaches its children
    // directly to parent, and LayoutInflater rejects a merge layout that has no parent to attach
    // to.
    inflater.inflate(R.layout.face_fusion, parent);
    // The lookups run against parent because the merged children now sit directly under it.
    return bind(parent);
  }

  @NonNull
  public static FaceFusionBinding bind(@NonNull View rootView) {
    // bind takes the host view, so it also works on a parent whose children were inflated earlier.
    return new FaceFusionBinding(rootView,
        ViewBindings.findChildViewById(rootView, R.id.iv_image),
        ViewBindings.findChildViewById(rootView, R.id.progress_view),
        ViewBindings.findChildViewById(rootView, R.id.tv_tips),
        ViewBindings.findChildViewById(rootView, R.id.tv_cancel),
        ViewBindings.findChildViewById(rootView, R.id.tv_home));
  }
}
