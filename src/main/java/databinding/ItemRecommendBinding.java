/*
 * Binds one recommendation item: a TextureView, a cover image and a template name text under a
 * LinearLayout root. Only the three-argument inflate exists. It builds R.layout.item_recommend,
 * attaches it only on request, and passes the root to bind, which looks up the three views by id.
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
 * View binding of R.layout.item_recommend, as view binding generates it.
 */
public final class ItemRecommendBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  /**
   * A TextureView only draws content once its surface is available, so the cover image is a
   * separate view that can be shown in the meantime.
   */
  @NonNull
  public final android.view.TextureView textureView;

  @NonNull
  public final android.widget.ImageView ivCover;

  @NonNull
  public final android.widget.TextView tvTemplateName;

  private ItemRecommendBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.view.TextureView textureView, @NonNull android.widget.ImageView ivCover, @NonNull android.widget.TextView tvTemplateName) {
    this.rootView = rootView;
    this.textureView = textureView;
    this.ivCover = ivCover;
    this.tvTemplateName = tvTemplateName;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecommendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while the addView below attaches only when asked;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_recommend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecommendBinding bind(@NonNull View rootView) {
    android.view.TextureView textureView = ViewBindings.findChildViewById(rootView, R.id.texture_view);
    android.widget.ImageView ivCover = ViewBindings.findChildViewById(rootView, R.id.iv_cover);
    android.widget.TextView tvTemplateName = ViewBindings.findChildViewById(rootView, R.id.tv_template_name);
    // The cast requires item_recommend's top element to be a LinearLayout.
    return new ItemRecommendBinding((android.widget.LinearLayout) rootView, textureView, ivCover, tvTemplateName);
  }
}
