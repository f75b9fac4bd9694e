/*
 * View binding for an item with a title, a subtitle, an icon, a seek bar and a nested RecyclerView
 * under a LinearLayout root. inflate creates it detached, optionally appends it to the parent, and
 * passes it to bind. bind looks up the five children in order and throws a NullPointerException
 * that names the first missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.edit.Layouts;
import com.cydelor.edit.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SeekBarPanelBinding implements ViewBinding {
  private final LinearLayout rootLayout;

  public final ImageView iconView;

  /**
   * Looked up under the progress bar id; the view under that id must be a SeekBar or bind throws a
   * ClassCastException.
   */
  public final SeekBar seekBar;

  public final RecyclerView listView;

  public final TextView subtitleText;

  public final TextView titleText;

  private SeekBarPanelBinding(LinearLayout rootLayout, TextView titleText,
      SeekBar seekBar, ImageView iconView, TextView subtitleText,
      RecyclerView listView) {
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.seekBar = seekBar;
    this.iconView = iconView;
    this.subtitleText = subtitleText;
    this.listView = listView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * Adding the view by hand after a detached inflate keeps the binding root as the inflated
   * LinearLayout; a true attachToParent with a null parent throws.
   */
  public static SeekBarPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layouts.item_effect_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order decides which id is reported: if both the icon and the list are missing, the
   * icon's id is named, since it is checked third and the list fifth.
   */
  public static SeekBarPanelBinding bind(View rootView) {
    int id;
    // Leaves the block with the id of the first required view that is missing.
    missingId: {
      id = ViewIds.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = ViewIds.iconView;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ViewIds.subtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.listView;
      RecyclerView listView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; this cast is the only check on the root's type.
      return new SeekBarPanelBinding((LinearLayout) rootView, titleText, seekBar, iconView,
          subtitleText, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
