/*
 * Wraps the root of the homepage content include, passed in as views[0], and finds the collapsing
 * app bar, the banner, the group tab strip and the ViewPager2 inside it. Only the first element of
 * the array is read.
 */
package homebinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.cydelor.base.view.banner.HomeBannerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mivii.mvlite.editor.R;

/**
 * Binding of home_layout_homepage_content: the banner and the group tabs in a collapsing app bar
 * over the pager of template lists.
 */
public class HomepageContentLayoutBinding extends ViewDataBinding {
    public final View contentView;
    public final AppBarLayout appBarLayout;
    public final HomeBannerView homeBannerContainer;
    public final TabLayout tlGroupTab;
    public final ViewPager2 viewPager;

    public HomepageContentLayoutBinding(DataBindingComponent bindingComponent, View[] views) {
        super(bindingComponent, views[0], 0);
        // contentView is the include's root itself, the same view handed to super.
        contentView = views[0];
        // These lookups search only inside the include's root, so an ID reused elsewhere on the
        // home page cannot be picked up here.
        appBarLayout = views[0].findViewById(R.id.app_bar_layout);
        homeBannerContainer = views[0].findViewById(R.id.home_banner_container);
        tlGroupTab = views[0].findViewById(R.id.tl_group_tab);
        viewPager = views[0].findViewById(R.id.view_pager);
    }
}
