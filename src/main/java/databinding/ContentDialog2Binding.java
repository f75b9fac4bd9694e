/*
 * Gives the code behind com.cydelor.base's R.layout.content_dialog2 typed access to six child
 * views: an image, subtitle and content texts, a container frame, and positive and negative
 * buttons. inflate creates the tree without a parent, and bind finds the views through a table of
 * ids. The first id that is not found makes bind throw, so a binding that exists holds all six
 * views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/** View binding of R.layout.content_dialog2 (ContentDialog2), as view binding generates it. */
public final class ContentDialog2Binding implements ViewBinding {
  /**
   * None of the fields carries a nullability annotation, but bind fills every one of them with a
   * view that was found.
   */
  private final LinearLayout rootView;
  public final ImageView imageView;
  public final TextView subtitleText;
  public final TextView contentText;
  public final FrameLayout container;
  public final TextView positiveButton;
  public final TextView negativeButton;

  private ContentDialog2Binding(LinearLayout rootView, ImageView imageView, TextView subtitleText,
      TextView contentText, FrameLayout container, TextView positiveButton, TextView negativeButton) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.subtitleText = subtitleText;
    this.contentText = contentText;
    this.container = container;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate overload uses a null parent and no attachment. The root is therefore detached
   * and has no parent layout parameters.
   */
  public static ContentDialog2Binding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.content_dialog2, null, false));
  }

  public static ContentDialog2Binding bind(View rootView) {
    // The ids array and the casts below are matched by position. views[3] must be the FrameLayout
    // container and the others image or text views, so reordering one list without the other casts
    // a view to the wrong type.
    int[] ids = {R.id.content_dialog_image, R.id.content_dialog_subtitle, R.id.content_dialog_text,
        R.id.content_dialog_ad_container, R.id.content_dialog_positive, R.id.content_dialog_negative};
    View[] views = new View[ids.length];
    // The loop stops at the first missing view. For example, if content_dialog_text is absent, the
    // loop throws at index 2 and the two views already found are discarded.
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        throw new NullPointerException("Missing required view with ID: "
            .concat(rootView.getResources().getResourceName(ids[i])));
      }
    }
    return new ContentDialog2Binding((LinearLayout) rootView, (ImageView) views[0],
        (TextView) views[1], (TextView) views[2], (FrameLayout) views[3], (TextView) views[4],
        (TextView) views[5]);
  }
}
