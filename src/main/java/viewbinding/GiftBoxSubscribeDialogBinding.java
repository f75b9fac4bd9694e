/*
 * Gives typed access to the gift-box subscribe dialog's views. inflate loads the layout; bind
 * looks up six required children in turn and builds the binding, or throws naming the first id it
 * could not find. The fields are final and only set by the constructor after every lookup
 * succeeded, so a binding holds every view.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.gift_box_subscribe_dialog, as view binding generates it.
 */
public final class GiftBoxSubscribeDialogBinding implements ViewBinding {
  /**
   * Private; callers reach the root through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView cancelClick;

  @NonNull
  public final TextView btnBuy;

  @NonNull
  public final TextView discountTv;

  @NonNull
  public final TextView subTotalPriceWeekTv;

  @NonNull
  public final TextView subTotalPriceYearTv;

  @NonNull
  public final TextView yearPrice;

  /**
   * Only bind calls this, once all six lookups have returned a view.
   */
  private GiftBoxSubscribeDialogBinding(@NonNull FrameLayout rootView, @NonNull ImageView cancelClick, @NonNull TextView btnBuy, @NonNull TextView discountTv, @NonNull TextView subTotalPriceWeekTv, @NonNull TextView subTotalPriceYearTv, @NonNull TextView yearPrice) {
    this.rootView = rootView;
    this.cancelClick = cancelClick;
    this.btnBuy = btnBuy;
    this.discountTv = discountTv;
    this.subTotalPriceWeekTv = subTotalPriceWeekTv;
    this.subTotalPriceYearTv = subTotalPriceYearTv;
    this.yearPrice = yearPrice;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftBoxSubscribeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftBoxSubscribeDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; the root is attached separately by addView
    // below.
    View root = inflater.inflate(R.layout.gift_box_subscribe_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftBoxSubscribeDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block sends each failed lookup to one error path, with id left at the id that
    // was missing.
    missingId: {
      // Lookups run in field order. With both btn_buy and year_price absent, the message names
      // btn_buy, the earlier one.
      id = R.id.cancel_click;
      ImageView cancelClick = ViewBindings.findChildViewById(rootView, id);
      if (cancelClick == null) {
        break missingId;
      }

      id = R.id.btn_buy;
      TextView btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.discount_tv;
      TextView discountTv = ViewBindings.findChildViewById(rootView, id);
      if (discountTv == null) {
        break missingId;
      }

      id = R.id.sub_total_price_week_tv;
      TextView subTotalPriceWeekTv = ViewBindings.findChildViewById(rootView, id);
      if (subTotalPriceWeekTv == null) {
        break missingId;
      }

      id = R.id.sub_total_price_year_tv;
      TextView subTotalPriceYearTv = ViewBindings.findChildViewById(rootView, id);
      if (subTotalPriceYearTv == null) {
        break missingId;
      }

      id = R.id.year_price;
      TextView yearPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearPrice == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new GiftBoxSubscribeDialogBinding((FrameLayout) rootView, cancelClick, btnBuy, discountTv, subTotalPriceWeekTv, subTotalPriceYearTv, yearPrice);
    }
    // Turns the numeric id into its resource name for the exception message.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
