package he;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.mivii.mvlite.editor.R;

/**
 * Binding of R.layout.home_activity_promotion, the sales promotion page: the template grid and
 * the status bar placeholder above the top image.
 */
public class ActivityPromotionBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView promotionTemplates;

  @NonNull
  public final View statusBarPlaceholder;

  public ActivityPromotionBinding(DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.promotionTemplates = root.findViewById(R.id.promotion_templates);
    this.statusBarPlaceholder = root.findViewById(R.id.status_bar_placeholder);
  }
}
