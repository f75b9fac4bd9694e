/*
 * What the data-binding compiler generates for the app: the mapper of all the app's bound layouts.
 * Written by hand here, since the data-binding compiler is not part of this build; it lists the
 * bound layouts that are in the build.
 */
package androidx.databinding;

import android.view.View;

import homebinding.HomeInitLayoutBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == com.cydelor.home.R.layout.home_layout_activity_init) {
            return new HomeInitLayoutBinding(bindingComponent, view);
        }
        if (layoutId == com.cydelor.home.R.layout.home_activity_promotion) {
            return new he.ActivityPromotionBinding(bindingComponent, view);
        }
        if (layoutId == com.cydelor.home.R.layout.activity_search) {
            return new bindings.SearchBinding(bindingComponent, view);
        }
        if (layoutId == com.cydelor.edit.R.layout.activity_mv_filter) {
            return new ui.binding.MvFilterBindingImpl(bindingComponent, view);
        }
        if (layoutId == com.cydelor.edit.R.layout.gradient_text) {
            return new ui.binding.GradientTextBinding2(bindingComponent, view);
        }
        if (layoutId == com.cydelor.edit.R.layout.rounded_image_item) {
            return new ui.binding.RoundedImageItemBinding(bindingComponent, view);
        }
        if (layoutId == com.cydelor.edit.R.layout.music_control_panel) {
            return new ui.binding.MusicPanelBinding2(bindingComponent, new View[] {view});
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return views.length == 1 ? getDataBinder(bindingComponent, views[0], layoutId) : null;
    }
}
