/*
 * Holds the views of the AI tools fragment layout: a status bar spacer, the tools list, a Lottie
 * loading animation and a top image, all under a FrameLayout root. inflate builds the view tree
 * without attaching it, adds it to the parent itself when asked, and then passes the root to bind.
 * bind looks up each child by ID in a fixed order and either returns a binding that holds all four
 * or throws an exception naming the first one it could not find.
 */
package he;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.fragment_ai_tools, as view binding generates it.
 */
public final class FragmentAiToolsBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final android.view.View statusBarView;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvTools;

  @NonNull
  public final com.airbnb.lottie.LottieAnimationView loadingView;

  @NonNull
  public final android.widget.ImageView ivTop;

  private FragmentAiToolsBinding(@NonNull android.widget.FrameLayout rootView, @NonNull android.view.View statusBarView, @NonNull androidx.recyclerview.widget.RecyclerView rvTools, @NonNull com.airbnb.lottie.LottieAnimationView loadingView, @NonNull android.widget.ImageView ivTop) {
    this.rootView = rootView;
    this.statusBarView = statusBarView;
    this.rvTools = rvTools;
    this.loadingView = loadingView;
    this.ivTop = ivTop;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAiToolsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAiToolsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the inflated layout itself rather than the parent, so
    // bind receives the FrameLayout root; attaching is done separately below. With attachToParent
    // true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_ai_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAiToolsBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a missing view breaks out with id still holding that view's ID, so the code
    // after the block can name it in the error.
    missingId: {
      id = R.id.status_bar_view;
      android.view.View statusBarView = ViewBindings.findChildViewById(rootView, id);
      if (statusBarView == null) {
        break missingId;
      }

      id = R.id.rv_tools;
      androidx.recyclerview.widget.RecyclerView rvTools = ViewBindings.findChildViewById(rootView, id);
      if (rvTools == null) {
        break missingId;
      }

      id = R.id.loading_view;
      com.airbnb.lottie.LottieAnimationView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.iv_top;
      android.widget.ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FragmentAiToolsBinding((android.widget.FrameLayout) rootView, statusBarView, rvTools, loadingView, ivTop);
    }
    // Reached only through a break. For example, if rv_tools is absent, id holds R.id.rv_tools,
    // and getResourceName turns it into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
