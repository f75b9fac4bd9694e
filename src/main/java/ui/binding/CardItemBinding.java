/*
 * Holds typed references to the views of the card_item layout. The inflate overloads create the
 * tree from the layout resource, optionally add it to a parent and pass the root to bind. bind
 * looks up each required child by id in a fixed order and either returns a populated binding or
 * throws naming the first id it could not find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.edit.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final CardView card;

  public final ConstraintLayout layout;

  public final FrameLayout frame;

  public final TextView titleView;

  public final TextView subtitleView;

  public final TextView labelView;

  public final View divider;

  private CardItemBinding(ConstraintLayout rootView, CardView card,
      ConstraintLayout layout, FrameLayout frame, TextView titleView,
      TextView subtitleView, TextView labelView, View divider) {
    this.rootView = rootView;
    this.card = card;
    this.layout = layout;
    this.frame = frame;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.labelView = labelView;
    this.divider = divider;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent and false give a detached root with no layout params taken from a parent, so the
   * caller must add it to a hierarchy.
   */
  public static CardItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CardItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_item, parent, false);
    // parent must be non-null when attachToParent is true; inflating first and adding afterwards
    // keeps the returned root the layout's own view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CardItemBinding bind(View rootView) {
    int id;
    // Any missing child leaves the block and ends in the exception below.
    missingId: {
      id = R.id.card;
      CardView card = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout layout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.card_frame;
      FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.label;
      TextView labelView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.card_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException unless it is a ConstraintLayout.
      return new CardItemBinding((ConstraintLayout) rootView, card, layout, frame, titleView,
          subtitleView, labelView, divider);
    }
    // id still holds the value set before the failed lookup: if no child has R.id.title, the
    // message names that id and the subtitle, label and divider lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
