package app.transform;

import androidx.viewpager2.widget.ViewPager2;

/**
 * 描述： 页面切换动画
 */
public abstract class BasePageTransformer implements ViewPager2.PageTransformer {

}
