/*
 * Maps the home module's eighteen layout resource ids to their generated binding classes. A static
 * SparseIntArray converts each platform id into a local code from 1 to 18. getDataBinder looks up
 * that code, requires the root view's tag to equal the expected string, then constructs the
 * binding, whose class name often differs from the layout name. Ids outside the table return null,
 * and mismatched or absent tags throw. The View[] overload handles only the two homepage layouts,
 * whose bindings take an array of root views, while collectDependencies lists the same four
 * external mappers as the gallery module.
 */
package com.cydelor.home;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import homebinding.HomeActivityBinding;
import homebinding.HomeDetailNormalItemBinding;
import homebinding.HomeDetailVerticalBinding;
import homebinding.HomeInitLayoutBinding;
import homebinding.HomePromotionActivityBinding;
import homebinding.HomePromotionListGroupBinding;
import homebinding.HomeReportCompleteLayoutBinding;
import homebinding.HomeReportPopupLayoutBinding;
import homebinding.HomeSearchHistoryItemBinding;
import homebinding.HomeSearchItem11Binding;
import homebinding.HomeSearchItem16x9Binding;
import homebinding.HomeSearchItem9x16Binding;
import homebinding.HomeSearchLayoutBinding;
import homebinding.HomeSearchMatchingItemBinding;
import homebinding.HomeSplashBinding;
import homebinding.HomepageContentLayoutBinding;
import homebinding.HomepageTitleLayoutBinding;
import homebinding.SearchRvItemRootBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes run 1 to 18 in the alphabetical order of their layout names; none is 0 because 0
   * is what the lookup returns for an unknown id.
   */
  private static final int LAYOUT_HOMEACTIVITYDETAILVERTIVAL = 1;

  private static final int LAYOUT_HOMEACTIVITYHOME = 2;

  private static final int LAYOUT_HOMEACTIVITYPROMOTION = 3;

  private static final int LAYOUT_HOMEACTIVITYSPLASH = 4;

  private static final int LAYOUT_HOMEIEMSEARCH11 = 5;

  private static final int LAYOUT_HOMEITEMDETAILNOMAL = 6;

  private static final int LAYOUT_HOMEITEMPROMOTIONLISTGROUP = 7;

  private static final int LAYOUT_HOMEITEMSEARCH169 = 8;

  private static final int LAYOUT_HOMEITEMSEARCH916 = 9;

  private static final int LAYOUT_HOMEITEMSEARCHHISTORY = 10;

  private static final int LAYOUT_HOMEITEMSEARCHMATCHING = 11;

  private static final int LAYOUT_HOMELAYOUTACTIVITYINIT = 12;

  private static final int LAYOUT_HOMELAYOUTACTIVITYSEARCH = 13;

  private static final int LAYOUT_HOMELAYOUTDETAILREPORTCOMPLETE = 14;

  private static final int LAYOUT_HOMELAYOUTDETAILREPORTPOPUP = 15;

  private static final int LAYOUT_HOMELAYOUTHOMEPAGECONTENT = 16;

  private static final int LAYOUT_HOMELAYOUTHOMEPAGETITLE = 17;

  private static final int LAYOUT_SEARCHRVITEMROOTVIEW = 18;

  /**
   * Filled once in the static block and only read afterwards, so every lookup sees the same fixed
   * table.
   */
  private static final SparseIntArray layoutIds;

  static {
    // Initial capacity 18 equals the number of put calls, so the array need not grow.
    layoutIds = new SparseIntArray(18);
    // Ids come from this module's own R class, and the layout names, spelling included, must match
    // the resource files for these references to compile.
    layoutIds.put(com.cydelor.home.R.layout.home_activity_detail_vertival, LAYOUT_HOMEACTIVITYDETAILVERTIVAL);
    layoutIds.put(com.cydelor.home.R.layout.home_activity_home, LAYOUT_HOMEACTIVITYHOME);
    layoutIds.put(com.cydelor.home.R.layout.home_activity_promotion, LAYOUT_HOMEACTIVITYPROMOTION);
    layoutIds.put(com.cydelor.home.R.layout.home_activity_splash, LAYOUT_HOMEACTIVITYSPLASH);
    layoutIds.put(com.cydelor.home.R.layout.home_iem_search_1_1, LAYOUT_HOMEIEMSEARCH11);
    layoutIds.put(com.cydelor.home.R.layout.home_item_detail_nomal, LAYOUT_HOMEITEMDETAILNOMAL);
    layoutIds.put(com.cydelor.home.R.layout.home_item_promotion_list_group, LAYOUT_HOMEITEMPROMOTIONLISTGROUP);
    layoutIds.put(com.cydelor.home.R.layout.home_item_search_16_9, LAYOUT_HOMEITEMSEARCH169);
    layoutIds.put(com.cydelor.home.R.layout.home_item_search_9_16, LAYOUT_HOMEITEMSEARCH916);
    layoutIds.put(com.cydelor.home.R.layout.home_item_search_history, LAYOUT_HOMEITEMSEARCHHISTORY);
    layoutIds.put(com.cydelor.home.R.layout.home_item_search_matching, LAYOUT_HOMEITEMSEARCHMATCHING);
    layoutIds.put(com.cydelor.home.R.layout.home_layout_activity_init, LAYOUT_HOMELAYOUTACTIVITYINIT);
    layoutIds.put(com.cydelor.home.R.layout.home_layout_activity_search, LAYOUT_HOMELAYOUTACTIVITYSEARCH);
    layoutIds.put(com.cydelor.home.R.layout.home_layout_detail_report_complete, LAYOUT_HOMELAYOUTDETAILREPORTCOMPLETE);
    layoutIds.put(com.cydelor.home.R.layout.home_layout_detail_report_popup, LAYOUT_HOMELAYOUTDETAILREPORTPOPUP);
    layoutIds.put(com.cydelor.home.R.layout.home_layout_homepage_content, LAYOUT_HOMELAYOUTHOMEPAGECONTENT);
    layoutIds.put(com.cydelor.home.R.layout.home_layout_homepage_title, LAYOUT_HOMELAYOUTHOMEPAGETITLE);
    layoutIds.put(com.cydelor.home.R.layout.search_rv_item_root_view, LAYOUT_SEARCHRVITEMROOTVIEW);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new list with new mapper instances is returned on every call; capacity 4 fits the four
    // mappers added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    result.add(new com.cydelor.base.DataBinderMapperImpl());
    result.add(new com.cydelor.resource.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    // Unknown ids skip straight to the final null, so callers can treat null as a layout this
    // module does not handle.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every layout in the table expects a tag, so a missing tag is treated as an error rather
      // than a miss.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_HOMEACTIVITYDETAILVERTIVAL: {
          // Each case compares against one fixed tag string; equals is called on the literal, so a
          // tag of another type simply fails the match instead of throwing a cast error.
          if ("layout/home_activity_detail_vertival_0".equals(tag)) {
            // The binding class name does not follow the layout name here, so renaming either side
            // means editing this case.
            return new HomeDetailVerticalBinding(bindingComponent, view);
          }
          // The message includes the received tag, for example a view tagged
          // layout/home_activity_home_0 under this id, to show which layout the root actually came
          // from.
          throw new IllegalArgumentException("The tag for home_activity_detail_vertival is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEACTIVITYHOME: {
          if ("layout/home_activity_home_0".equals(tag)) {
            return new HomeActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_activity_home is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEACTIVITYPROMOTION: {
          if ("layout/home_activity_promotion_0".equals(tag)) {
            return new HomePromotionActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_activity_promotion is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEACTIVITYSPLASH: {
          if ("layout/home_activity_splash_0".equals(tag)) {
            return new HomeSplashBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_activity_splash is invalid. Received: " + tag);
        }
        // The constant and layout keep the name home_iem_search_1_1 as spelled, and the tag string
        // must use the same spelling.
        case  LAYOUT_HOMEIEMSEARCH11: {
          if ("layout/home_iem_search_1_1_0".equals(tag)) {
            return new HomeSearchItem11Binding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_iem_search_1_1 is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEITEMDETAILNOMAL: {
          if ("layout/home_item_detail_nomal_0".equals(tag)) {
            return new HomeDetailNormalItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_item_detail_nomal is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEITEMPROMOTIONLISTGROUP: {
          if ("layout/home_item_promotion_list_group_0".equals(tag)) {
            return new HomePromotionListGroupBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_item_promotion_list_group is invalid. Received: " + tag);
        }
        // The 16_9 and 9_16 cases differ only in digit order, in the constant, the tag literal and
        // the binding class, so each must stay paired with its own layout id.
        case  LAYOUT_HOMEITEMSEARCH169: {
          if ("layout/home_item_search_16_9_0".equals(tag)) {
            return new HomeSearchItem16x9Binding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_item_search_16_9 is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEITEMSEARCH916: {
          if ("layout/home_item_search_9_16_0".equals(tag)) {
            return new HomeSearchItem9x16Binding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_item_search_9_16 is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEITEMSEARCHHISTORY: {
          if ("layout/home_item_search_history_0".equals(tag)) {
            return new HomeSearchHistoryItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_item_search_history is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEITEMSEARCHMATCHING: {
          if ("layout/home_item_search_matching_0".equals(tag)) {
            return new HomeSearchMatchingItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_item_search_matching is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMELAYOUTACTIVITYINIT: {
          if ("layout/home_layout_activity_init_0".equals(tag)) {
            return new HomeInitLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_layout_activity_init is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMELAYOUTACTIVITYSEARCH: {
          if ("layout/home_layout_activity_search_0".equals(tag)) {
            return new HomeSearchLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_layout_activity_search is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMELAYOUTDETAILREPORTCOMPLETE: {
          if ("layout/home_layout_detail_report_complete_0".equals(tag)) {
            return new HomeReportCompleteLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_layout_detail_report_complete is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMELAYOUTDETAILREPORTPOPUP: {
          if ("layout/home_layout_detail_report_popup_0".equals(tag)) {
            return new HomeReportPopupLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for home_layout_detail_report_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMELAYOUTHOMEPAGECONTENT: {
          if ("layout/home_layout_homepage_content_0".equals(tag)) {
            // This binding's constructor takes a View array, so the single root is wrapped as a
            // one-element array; the View[] overload below builds the same class from several
            // roots.
            return new HomepageContentLayoutBinding(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for home_layout_homepage_content is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMELAYOUTHOMEPAGETITLE: {
          if ("layout/home_layout_homepage_title_0".equals(tag)) {
            // Same wrapping as the homepage content case, applied to the title layout.
            return new HomepageTitleLayoutBinding(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for home_layout_homepage_title is invalid. Received: " + tag);
        }
        case  LAYOUT_SEARCHRVITEMROOTVIEW: {
          // Last case; codes outside 1 to 18 cannot reach the switch because the table only stores
          // those values.
          if ("layout/search_rv_item_root_view_0".equals(tag)) {
            return new SearchRvItemRootBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for search_rv_item_root_view is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids missing from the table; every matched code either returns a binding or
    // throws inside its case.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Null or empty input returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    // The same table is used, so a known id such as home_activity_home passes this test but
    // matches no case and still ends at null.
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked; later views in the array are passed to the binding
      // unchecked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_HOMELAYOUTHOMEPAGECONTENT: {
          if ("layout/home_layout_homepage_content_0".equals(tag)) {
            // The whole array goes to the binding, unlike the single-view overload, which wraps
            // one view.
            return new HomepageContentLayoutBinding(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for home_layout_homepage_content is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMELAYOUTHOMEPAGETITLE: {
          if ("layout/home_layout_homepage_title_0".equals(tag)) {
            return new HomepageTitleLayoutBinding(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for home_layout_homepage_title is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }
}
