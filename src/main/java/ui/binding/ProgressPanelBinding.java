/*
 * Binds the ten required child views of the progress_panel layout: a custom ProgressView, a
 * RecyclerView, two RelativeLayouts, four text views, an image and a divider. inflate creates the
 * tree without attaching it, adds it to the parent on request and passes the root to bind. bind
 * checks the ids in a fixed order and returns a binding only when every one is found. Otherwise it
 * throws with the name of the first missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.edit.R;
import com.cydelor.edit.view.ProgressView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressPanelBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView image;

  public final ProgressView progress;

  public final RelativeLayout layout1;

  public final RecyclerView recycler;

  public final RelativeLayout layout2;

  public final TextView text;

  public final TextView text2;

  public final TextView text3;

  public final TextView text4;

  public final View divider;

  private ProgressPanelBinding(ConstraintLayout rootView, ImageView image,
      ProgressView progress, RelativeLayout layout1,
      RecyclerView recycler, RelativeLayout layout2, TextView text,
      TextView text2, TextView text3, TextView text4,
      View divider) {
    this.rootView = rootView;
    this.image = image;
    this.progress = progress;
    this.layout1 = layout1;
    this.recycler = recycler;
    this.layout2 = layout2;
    this.text = text;
    this.text2 = text2;
    this.text3 = text3;
    this.text4 = text4;
    this.divider = divider;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Null parent and false: the returned root has no layout params taken from a parent and is not
   * in any hierarchy until the caller adds it.
   */
  public static ProgressPanelBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProgressPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_panel, parent, false);
    // Requires a non-null parent when true; addView places the root as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgressPanelBinding bind(View rootView) {
    int id;
    // Any missing child leaves the block and ends in the exception below.
    missingId: {
      id = R.id.image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressView progress = (ProgressView) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // layout1 comes from progress_layout and layout2 from relative_layout, so the numbering
      // follows lookup order, not the ids.
      id = R.id.progress_layout;
      RelativeLayout layout1 = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (layout1 == null) {
        break missingId;
      }

      id = R.id.progress_list;
      RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.relative_layout;
      RelativeLayout layout2 = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.progress_text_2;
      TextView text2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.progress_text_3;
      TextView text3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.progress_text_4;
      TextView text4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text4 == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the root cast then throws ClassCastException
      // unless the root is a ConstraintLayout.
      return new ProgressPanelBinding((ConstraintLayout) rootView, image, progress, layout1,
          recycler, layout2, text, text2, text3, text4, divider);
    }
    // If the progress list is absent, id equals R.id.progress_list here, so the message names it
    // and none of the text views or the divider are looked up; ids from earlier, successful
    // lookups are never reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
