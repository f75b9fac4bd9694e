/*
 * Resolves data-binding objects for this module's three layouts. A static table turns a platform
 * layout id into a small local code. getDataBinder switches on that code and checks the root
 * view's tag before building the matching binding class, and collectDependencies names the mappers
 * of four other modules. A layout id not in the table yields null rather than an error, and the
 * View[] overload checks only the tag and never builds a binding.
 */
package com.cydelor.gallery;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import galleryres.GalleryLayout;

import gallerybinding.ActivityAigcRoopOutputBinding;
import gallerybinding.ActivityFaceAigcBinding;
import gallerybinding.LayoutAigcRoopResultItemBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYAIGCROOPOUTPUT = 1;

  private static final int LAYOUT_ACTIVITYFACEAIGC = 2;

  private static final int LAYOUT_LAYOUTAIGCROOPRESULTITEM = 3;

  /**
   * Keys are layout resource ids and values are the codes 1 to 3; SparseIntArray.get returns 0 for
   * a missing key, which is why no code is 0.
   */
  private static final SparseIntArray layoutIds;

  static {
    layoutIds = new SparseIntArray(3);
    layoutIds.put(GalleryLayout.activity_aigc_roop_output, LAYOUT_ACTIVITYAIGCROOPOUTPUT);
    layoutIds.put(GalleryLayout.activity_face_aigc, LAYOUT_ACTIVITYFACEAIGC);
    layoutIds.put(GalleryLayout.layout_aigc_roop_result_item, LAYOUT_LAYOUTAIGCROOPRESULTITEM);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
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
    // A result of 0 means the id belongs to no layout listed here, so the method skips to return
    // null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // Every layout here requires a tag, so an untagged root fails at once rather than falling
        // through to null.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAIGCROOPOUTPUT: {
          // The tag must equal the string exactly; for example a root tagged with another layout's
          // name throws IllegalArgumentException even though the id matched.
          if ("layout/activity_aigc_roop_output_0".equals(tag)) {
            return new ActivityAigcRoopOutputBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_aigc_roop_output is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFACEAIGC: {
          if ("layout/activity_face_aigc_0".equals(tag)) {
            return new ActivityFaceAigcBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_face_aigc is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTAIGCROOPRESULTITEM: {
          if ("layout/layout_aigc_roop_result_item_0".equals(tag)) {
            return new LayoutAigcRoopResultItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_aigc_roop_result_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
