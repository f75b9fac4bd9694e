/*
 * A mutable set of options for an image preview pager: start and current index, item list,
 * colours, placeholder, animation and scrolling behaviour, and page listeners. copyFrom copies
 * each field from another instance. reset restores the same defaults as the field initialisers.
 */
package com.jalvono.photo.preview;

import android.graphics.drawable.Drawable;

import androidx.viewpager.widget.ViewPager;

import listener.PageListenerSource;

import java.util.List;

public class PreviewOptions {
    public PageListenerSource pageListenerSource;
    // 开始位置
    public int startIndex = 0;
    // 最大显示个数，默认为9个
    public int maxCount = 9;
    // 当前页面位置
    public int currentIndex = -1;
    // 背景色
    public int backgroundColor = 0xffaaaaaa;
    public Drawable placeholderDrawable;
    /**
     * Boxed fields such as this one can be null, and reset sets them back to null.
     */
    public Integer placeholderResId;

    // 动画时间
    public long animDuration = 100L;

    public Boolean loadingEnabled;
    public List<?> items;

    public int offscreenLimit = 0;

    public Long itemId;

    public Integer thumbSize;

    public int pageMargin = 0;

    public boolean smoothScroll = true;

    public boolean closeOnTap = false;

    /**
     * Package-private, so only code in this package can read or change it.
     */
    boolean showIndicator = true;

    public ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * This is a shallow copy: the items list, drawable and listeners are shared with the source,
     * not duplicated. A null source leaves this object unchanged.
     */
    public void copyFrom(PreviewOptions src) {
        if (src == null) {
            return;
        }
        this.pageListenerSource = src.pageListenerSource;
        this.startIndex = src.startIndex;
        this.maxCount = src.maxCount;
        this.currentIndex = src.currentIndex;
        this.backgroundColor = src.backgroundColor;
        this.placeholderDrawable = src.placeholderDrawable;
        this.placeholderResId = src.placeholderResId;
        this.animDuration = src.animDuration;
        this.loadingEnabled = src.loadingEnabled;
        this.items = src.items;
        this.offscreenLimit = src.offscreenLimit;
        this.itemId = src.itemId;
        this.thumbSize = src.thumbSize;
        this.pageMargin = src.pageMargin;
        this.smoothScroll = src.smoothScroll;
        this.closeOnTap = src.closeOnTap;
        this.showIndicator = src.showIndicator;
        this.pageChangeListener = src.pageChangeListener;
    }

    /**
     * These defaults must match the field initialisers so that a reset object matches a newly
     * built one. Change both together.
     */
    void reset() {
        this.pageListenerSource = null;
        this.startIndex = 0;
        this.maxCount = 9;
        this.currentIndex = -1;
        this.backgroundColor = 0xffaaaaaa;
        this.placeholderDrawable = null;
        this.placeholderResId = null;
        this.animDuration = 100L;
        this.loadingEnabled = null;
        this.items = null;
        this.offscreenLimit = 0;
        this.itemId = null;
        this.thumbSize = null;
        this.pageMargin = 0;
        this.smoothScroll = true;
        this.closeOnTap = false;
        this.showIndicator = true;
        this.pageChangeListener = null;
    }
}
