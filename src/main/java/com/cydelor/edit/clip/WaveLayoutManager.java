/*
 * Lays out the strip's items in one horizontal row that starts after a 40dp lead-in, scrolling by
 * its own horizontalOffset instead of LinearLayoutManager's. onLayoutChildren measures the first
 * item, gives every item that width, precomputes each item's rect and sets the scroll limit to
 * clipRatio × width. scrollHorizontallyBy clamps the offset to [0, maxHorizontalOffset], and
 * fillVisibleItems attaches only items whose rect meets the viewport. Pixels and time convert at
 * itemWidth pixels per itemWidthUnit ms, so the unit and ratio must be set before the layout that
 * uses them.
 */
package com.cydelor.edit.clip;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.utils.DensityUtils;
import com.cydelor.common.utils.Logger;

public class WaveLayoutManager extends LinearLayoutManager {
    /**
     * Milliseconds per inch for the smooth scroller.
     */
    private final float speedFactor = 50f;
    private SparseArray<Rect> itemRects;
    /**
     * Content pixels scrolled from the start; the scroll clamps keep it between 0 and
     * maxHorizontalOffset.
     */
    private int horizontalOffset = 0;
    private int maxHorizontalOffset = 0;
    private int displayOffsetIndex;

    /**
     * Holds startPadding until the first layout measures a real item.
     */
    private int itemWidth = 0;
    private long itemWidthUnit;
    private float clipRatio = 0;
    private int startPadding = 0;

    public WaveLayoutManager(Context context) {
        super(context);
        setOrientation(HORIZONTAL);

        startPadding = DensityUtils.dpToPx(context, 40f);
        itemWidth = startPadding;
    }

    private void fillVisibleItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() <= 0 || state.isPreLayout()) {
            return;
        }

        // In content coordinates: the viewport shifted right by horizontalOffset.
        Rect visibleRect = new Rect(horizontalOffset + getPaddingStart(), 0,
                horizontalOffset + getPaddingStart() + getViewportWidth(), getViewportHeight());
        Rect scrapRect = new Rect();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            scrapRect.set(getDecoratedLeft(child), getDecoratedTop(child), getDecoratedRight(child), getDecoratedBottom(child));
            if (!Rect.intersects(visibleRect, scrapRect)) {
                // Recycle invisible view
                removeAndRecycleView(child, recycler);
            }
        }

        for (int i = 0; i < getItemCount(); i++) {
            final Rect rect = itemRects.get(i);
            if (Rect.intersects(visibleRect, rect)) {
                final View scrap = recycler.getViewForPosition(i);
                addView(scrap);
                measureChildWithMargins(scrap, 0, 0);
                calculateItemDecorationsForChild(scrap, new Rect());
                // Item rects are in content coordinates, so subtracting horizontalOffset gives
                // screen positions.
                layoutDecorated(scrap,
                        rect.left - horizontalOffset,
                        rect.top,
                        rect.right - horizontalOffset,
                        rect.bottom);
            }
        }
    }

    private int getViewportWidth() {
        return getWidth() - getPaddingStart() - getPaddingEnd();
    }

    private int getViewportHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    public int getScrollOffsetNegated() {
        return -horizontalOffset;
    }

    /**
     * With 120 px items and a 3000 ms unit, 15000 ms is 0.04 px/ms × 15000 = 600 px.
     */
    public int timeToOffset(long time) {
        return (int) ((itemWidth * 1.0f / itemWidthUnit) * time);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * Region to the right of the lead-in and the first displayOffsetIndex items, up to the view's
     * right edge.
     */
    public Rect getVisibleRect() {
        final int start = startPadding + getItemWidth() * displayOffsetIndex;
        return new Rect(start + getPaddingStart(), getPaddingTop(),
                getWidth(), getHeight() - getPaddingBottom());
    }

    public int getMaxHorizontalOffset() {
        return maxHorizontalOffset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    /**
     * Spans from the left edge, moved toward startPadding, to startPadding. With a 120 px
     * startPadding, no view padding and offset 30, it covers 90..120; once the offset reaches 120
     * it covers 0..120. It is null when the strip has not scrolled.
     */
    public Rect getStopRect() {
        if (horizontalOffset <= 0) {
            return null;
        }

        final int left = Math.max(startPadding - getPaddingStart() - horizontalOffset, 0);
        return new Rect(left + getPaddingStart(), getPaddingTop(),
                startPadding, getHeight() - getPaddingBottom());
    }

    /**
     * Inverse of timeToOffset: 600 px at 0.04 px/ms gives 15000 ms; a non-positive offset gives 0.
     */
    public long offsetToTime() {
        if (horizontalOffset <= 0) {
            return 0;
        }
        return (long) (horizontalOffset / (itemWidth * 1.0f / itemWidthUnit));
    }

    public void setDisplayOffsetIndex(int index) {
        displayOffsetIndex = index;
    }

    public void setHorizontalOffset(int offset) {
        horizontalOffset = offset;
    }

    /**
     * A negative ratio keeps the previous one.
     */
    public void setClipRatio(float ratio) {
        if (ratio < 0) {
            // Negative ratios are ignored
        } else {
            clipRatio = ratio;
        }
    }

    public void setTimeUnit(long unit) {
        itemWidthUnit = unit;
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if (getItemCount() <= 0 || state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);

        View scrap = recycler.getViewForPosition(0);
        measureChildWithMargins(scrap, 0, 0);
        int width = getDecoratedMeasuredWidth(scrap);
        int height = getDecoratedMeasuredHeight(scrap);
        // All items are assumed to have the same width
        itemWidth = width;
        // A zero-width measurement keeps the previous scroll limit.
        if (width > 0) {
            maxHorizontalOffset = (int) (clipRatio * width);
        }

        itemRects = new SparseArray<>();

        int offsetX = startPadding + getPaddingStart();
        for (int i = 0; i < getItemCount(); i++) {
            final Rect rect = new Rect(offsetX, getPaddingTop(), offsetX + width, getPaddingTop() + height);
            itemRects.put(i, rect);
            offsetX += width;
        }
        fillVisibleItems(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);

        if (getItemCount() == 0) {
            dx = 0;
            horizontalOffset = 0;
        }

        //边界检测
        if (dx < 0 && (horizontalOffset + dx < 0)) {
            dx = -horizontalOffset;
        }
        if (dx > 0) {
            int offset = horizontalOffset - maxHorizontalOffset;
            Logger.error("WaveLayoutManager", "dx " + dx + " offset " + offset + " mMaxHorizontalOffset:" + maxHorizontalOffset);
            if (horizontalOffset + dx - maxHorizontalOffset > 0) {
                dx = -offset;
            }
        }
        offsetChildrenHorizontal(-dx);
        horizontalOffset += dx;
        fillVisibleItems(recycler, state);
        Logger.error("WaveLayoutManager", "dx " + dx + " mHorizontalOffset " + horizontalOffset);


        // Returning the consumed distance tells RecyclerView where the strip stopped.
        return dx;
    }

    @Override
    public void setOrientation(int orientation) {
        // The argument is ignored, so the manager always stays horizontal.
        super.setOrientation(HORIZONTAL);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return WaveLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics metrics) {
                // Time per pixel is 50 / densityDpi ms, so about 0.104 ms at 480 dpi.
                return speedFactor / metrics.densityDpi;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
