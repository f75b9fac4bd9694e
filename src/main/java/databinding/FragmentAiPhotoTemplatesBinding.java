/*
 * Binds the twenty-one child views of the AI photo templates screen under a CoordinatorLayout
 * root. These include a background, app bar, banner, three tool cards each with an image and text,
 * a template list, a state area with loading animation, icon, message and retry text, and a top
 * image. inflate creates the tree and passes its root to bind, and bind can also be used on a tree
 * built elsewhere. bind looks up each id in a fixed order and stops at the first view it cannot
 * find, throwing a NullPointerException that names that id. A returned binding therefore always
 * has every field filled.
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
 * View binding of R.layout.fragment_ai_photo_templates, as view binding generates it.
 */
public final class FragmentAiPhotoTemplatesBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot. bind casts the root to CoordinatorLayout, so the layout's
   * top element must be one.
   */
  @NonNull
  private final androidx.coordinatorlayout.widget.CoordinatorLayout rootView;

  @NonNull
  public final android.view.View templatesBg;

  @NonNull
  public final com.google.android.material.appbar.AppBarLayout appBarLayout;

  @NonNull
  public final android.view.View statusBarPlaceholder;

  @NonNull
  public final com.cydelor.base.view.banner.Banner bannerContainer;

  @NonNull
  public final android.widget.LinearLayout toolsContainer;

  /**
   * Each of the three tool slots is exposed as its own card, image and text field, with the slot
   * number in the field name.
   */
  @NonNull
  public final androidx.cardview.widget.CardView cvAiToolItem1;

  @NonNull
  public final android.widget.ImageView ivAiToolItem1;

  @NonNull
  public final android.widget.TextView tvAiToolItem1;

  @NonNull
  public final androidx.cardview.widget.CardView cvAiToolItem2;

  @NonNull
  public final android.widget.ImageView ivAiToolItem2;

  @NonNull
  public final android.widget.TextView tvAiToolItem2;

  @NonNull
  public final androidx.cardview.widget.CardView cvAiToolItem3;

  @NonNull
  public final android.widget.ImageView ivAiToolItem3;

  @NonNull
  public final android.widget.TextView tvAiToolItem3;

  /**
   * rvTemplate's type comes from the layout; a different view type under rv_template would fail
   * with ClassCastException at the typed assignment in bind.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvTemplate;

  /**
   * The state area's container, loading animation, icon, message and retry text are bound as
   * separate fields, so each one can be shown or changed on its own.
   */
  @NonNull
  public final android.widget.LinearLayout stateContainer;

  /**
   * The same R.id.loading_view is a ProgressBar in GuideStyleBinding. Ids are shared across
   * layouts, but each binding takes the view type from its own layout.
   */
  @NonNull
  public final com.airbnb.lottie.LottieAnimationView loadingView;

  @NonNull
  public final android.widget.ImageView ivStateIcon;

  @NonNull
  public final android.widget.TextView tvStateMessage;

  @NonNull
  public final android.widget.TextView tvRetry;

  @NonNull
  public final android.widget.ImageView ivTop;

  private FragmentAiPhotoTemplatesBinding(@NonNull androidx.coordinatorlayout.widget.CoordinatorLayout rootView, @NonNull android.view.View templatesBg, @NonNull com.google.android.material.appbar.AppBarLayout appBarLayout, @NonNull android.view.View statusBarPlaceholder, @NonNull com.cydelor.base.view.banner.Banner bannerContainer, @NonNull android.widget.LinearLayout toolsContainer, @NonNull androidx.cardview.widget.CardView cvAiToolItem1, @NonNull android.widget.ImageView ivAiToolItem1, @NonNull android.widget.TextView tvAiToolItem1, @NonNull androidx.cardview.widget.CardView cvAiToolItem2, @NonNull android.widget.ImageView ivAiToolItem2, @NonNull android.widget.TextView tvAiToolItem2, @NonNull androidx.cardview.widget.CardView cvAiToolItem3, @NonNull android.widget.ImageView ivAiToolItem3, @NonNull android.widget.TextView tvAiToolItem3, @NonNull androidx.recyclerview.widget.RecyclerView rvTemplate, @NonNull android.widget.LinearLayout stateContainer, @NonNull com.airbnb.lottie.LottieAnimationView loadingView, @NonNull android.widget.ImageView ivStateIcon, @NonNull android.widget.TextView tvStateMessage, @NonNull android.widget.TextView tvRetry, @NonNull android.widget.ImageView ivTop) {
    this.rootView = rootView;
    this.templatesBg = templatesBg;
    this.appBarLayout = appBarLayout;
    this.statusBarPlaceholder = statusBarPlaceholder;
    this.bannerContainer = bannerContainer;
    this.toolsContainer = toolsContainer;
    this.cvAiToolItem1 = cvAiToolItem1;
    this.ivAiToolItem1 = ivAiToolItem1;
    this.tvAiToolItem1 = tvAiToolItem1;
    this.cvAiToolItem2 = cvAiToolItem2;
    this.ivAiToolItem2 = ivAiToolItem2;
    this.tvAiToolItem2 = tvAiToolItem2;
    this.cvAiToolItem3 = cvAiToolItem3;
    this.ivAiToolItem3 = ivAiToolItem3;
    this.tvAiToolItem3 = tvAiToolItem3;
    this.rvTemplate = rvTemplate;
    this.stateContainer = stateContainer;
    this.loadingView = loadingView;
    this.ivStateIcon = ivStateIcon;
    this.tvStateMessage = tvStateMessage;
    this.tvRetry = tvRetry;
    this.ivTop = ivTop;
  }

  @Override
  @NonNull
  public androidx.coordinatorlayout.widget.CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAiPhotoTemplatesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiPhotoTemplatesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the explicit addView below does the attaching; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_ai_photo_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiPhotoTemplatesBinding bind(@NonNull View rootView) {
    // id always holds the id currently being looked up. When a lookup fails, break leaves it
    // pointing at the missing view, and the error path after the block reports that view.
    int id;
    // Every failed check in this labeled block jumps to one shared error path. Only the return at
    // its end leaves bind normally.
    missingId: {
      // Lookups follow field order, and the first null ends the search. A later missing view is
      // therefore reported only once all earlier ones exist.
      id = R.id.templates_bg;
      android.view.View templatesBg = ViewBindings.findChildViewById(rootView, id);
      if (templatesBg == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      com.google.android.material.appbar.AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.status_bar_placeholder;
      android.view.View statusBarPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      id = R.id.banner_container;
      com.cydelor.base.view.banner.Banner bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.tools_container;
      android.widget.LinearLayout toolsContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolsContainer == null) {
        break missingId;
      }

      // Example: if every view up to tools_container exists but cv_ai_tool_item_1 does not, id is
      // R.id.cv_ai_tool_item_1 at the break, and the thrown message names that resource.
      id = R.id.cv_ai_tool_item_1;
      androidx.cardview.widget.CardView cvAiToolItem1 = ViewBindings.findChildViewById(rootView, id);
      if (cvAiToolItem1 == null) {
        break missingId;
      }

      id = R.id.iv_ai_tool_item_1;
      android.widget.ImageView ivAiToolItem1 = ViewBindings.findChildViewById(rootView, id);
      if (ivAiToolItem1 == null) {
        break missingId;
      }

      id = R.id.tv_ai_tool_item_1;
      android.widget.TextView tvAiToolItem1 = ViewBindings.findChildViewById(rootView, id);
      if (tvAiToolItem1 == null) {
        break missingId;
      }

      id = R.id.cv_ai_tool_item_2;
      androidx.cardview.widget.CardView cvAiToolItem2 = ViewBindings.findChildViewById(rootView, id);
      if (cvAiToolItem2 == null) {
        break missingId;
      }

      id = R.id.iv_ai_tool_item_2;
      android.widget.ImageView ivAiToolItem2 = ViewBindings.findChildViewById(rootView, id);
      if (ivAiToolItem2 == null) {
        break missingId;
      }

      id = R.id.tv_ai_tool_item_2;
      android.widget.TextView tvAiToolItem2 = ViewBindings.findChildViewById(rootView, id);
      if (tvAiToolItem2 == null) {
        break missingId;
      }

      id = R.id.cv_ai_tool_item_3;
      androidx.cardview.widget.CardView cvAiToolItem3 = ViewBindings.findChildViewById(rootView, id);
      if (cvAiToolItem3 == null) {
        break missingId;
      }

      id = R.id.iv_ai_tool_item_3;
      android.widget.ImageView ivAiToolItem3 = ViewBindings.findChildViewById(rootView, id);
      if (ivAiToolItem3 == null) {
        break missingId;
      }

      id = R.id.tv_ai_tool_item_3;
      android.widget.TextView tvAiToolItem3 = ViewBindings.findChildViewById(rootView, id);
      if (tvAiToolItem3 == null) {
        break missingId;
      }

      // Reaching this lookup means all fourteen views before it were found.
      id = R.id.rv_template;
      androidx.recyclerview.widget.RecyclerView rvTemplate = ViewBindings.findChildViewById(rootView, id);
      if (rvTemplate == null) {
        break missingId;
      }

      id = R.id.state_container;
      android.widget.LinearLayout stateContainer = ViewBindings.findChildViewById(rootView, id);
      if (stateContainer == null) {
        break missingId;
      }

      id = R.id.loading_view;
      com.airbnb.lottie.LottieAnimationView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.iv_state_icon;
      android.widget.ImageView ivStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivStateIcon == null) {
        break missingId;
      }

      id = R.id.tv_state_message;
      android.widget.TextView tvStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvStateMessage == null) {
        break missingId;
      }

      id = R.id.tv_retry;
      android.widget.TextView tvRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvRetry == null) {
        break missingId;
      }

      id = R.id.iv_top;
      android.widget.ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null. The root cast requires a
      // CoordinatorLayout.
      return new FragmentAiPhotoTemplatesBinding((androidx.coordinatorlayout.widget.CoordinatorLayout) rootView, templatesBg, appBarLayout, statusBarPlaceholder, bannerContainer, toolsContainer, cvAiToolItem1, ivAiToolItem1, tvAiToolItem1, cvAiToolItem2, ivAiToolItem2, tvAiToolItem2, cvAiToolItem3, ivAiToolItem3, tvAiToolItem3, rvTemplate, stateContainer, loadingView, ivStateIcon, tvStateMessage, tvRetry, ivTop);
    }
    // getResourceName turns the int id into its full package:type/entry name so the message is
    // readable, and it throws Resources.NotFoundException for an unknown id. The local String
    // shares the label's name without conflict, since Java keeps labels and variables in separate
    // namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown deliberately, with the missing resource name appended to
    // the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
