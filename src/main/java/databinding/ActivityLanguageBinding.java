/*
 * Gives the code behind R.layout.activity_language typed access to six of its child views. Either
 * inflate method builds the view tree and passes it to bind. bind finds each view by id and throws
 * an exception naming the first one it cannot find. A binding is therefore created only when every
 * field has a view, and the fields never change afterwards.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.activity_language, as view binding generates it.
 */
public final class ActivityLanguageBinding implements ViewBinding {
  /**
   * This is the inflated tree's own root. bind casts whatever root it is given to LinearLayout, so
   * a root of another type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View viewStatusBar;

  @NonNull
  public final RecyclerView rvLanguage;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final FrameLayout adLayout;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * The constructor is private so that instances come only from bind, after all six lookups have
   * returned non-null views.
   */
  private ActivityLanguageBinding(@NonNull LinearLayout rootView, @NonNull View viewStatusBar, @NonNull RecyclerView rvLanguage, @NonNull ProgressBar loadingView, @NonNull TextView btnConfirm, @NonNull FrameLayout adLayout, @NonNull FrameLayout bannerContainer) {
    this.rootView = rootView;
    this.viewStatusBar = viewStatusBar;
    this.rvLanguage = rvLanguage;
    this.loadingView = loadingView;
    this.btnConfirm = btnConfirm;
    this.adLayout = adLayout;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false and attached afterwards, so the
    // returned root is the layout's own root and not the parent. If attachToParent is true, parent
    // must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguageBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every failed lookup one exit. Each step stores its id before
    // searching, so the id of the missing view is still known after the break. For example, if
    // rv_language is absent, id equals R.id.rv_language and the four later lookups never run.
    missingId: {
      id = R.id.view_status_bar;
      View viewStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusBar == null) {
        break missingId;
      }

      id = R.id.rv_language;
      RecyclerView rvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rvLanguage == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.ad_layout;
      FrameLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      return new ActivityLanguageBinding((LinearLayout) rootView, viewStatusBar, rvLanguage, loadingView, btnConfirm, adLayout, bannerContainer);
    }
    // The numeric id is turned into its resource name for the message. When several views are
    // absent, only the first one in lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
