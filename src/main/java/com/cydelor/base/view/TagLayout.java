/*
 * Flow layout whose children are rebuilt from a BaseAdapter. fillTags runs when an adapter is set
 * and on each data change, onMeasure wraps the children into lines of the available width and
 * stops at maxLines, and onLayout repeats the same wrapping to place them, giving tags past the
 * limit an empty frame. Both passes cast each child's params to MarginLayoutParams, which the
 * overrides at the end supply.
 */
package com.cydelor.base.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays out an adapter's views as tags, left to right, wrapping onto new lines, up to a number of
 * lines; tags that do not fit are not shown. A tap on a tag reports its index.
 */
public class TagLayout extends ViewGroup {

    public interface OnTagItemSelectedListener {
        void onTagItemSelected(int index);
    }

    private BaseAdapter adapter;
    private int maxLines = Integer.MAX_VALUE;
    private OnTagItemSelectedListener listener;
    /**
     * Changed and invalidated data both rebuild every tag from scratch.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillTags();
        }

        @Override
        public void onInvalidated() {
            fillTags();
        }
    };

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        // The old adapter is unregistered first so its later changes no longer rebuild this
        // layout; a null adapter just clears the tags.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillTags();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public void setOnTagItemSelectedListener(OnTagItemSelectedListener listener) {
        this.listener = listener;
    }

    private void fillTags() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            // No view is passed for reuse, so each rebuild asks the adapter for fresh tag views.
            View tag = adapter.getView(i, null, this);
            // The listener field is read at click time, so a listener set after the tags were
            // built still gets the index.
            tag.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTagItemSelected(index);
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit every tag goes on one line.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first child always opens line one. A new line past maxLines stops the loop, so
            // later children stay unmeasured and add nothing to the size; with maxLines 0 only the
            // padding is measured.
            if (lines == 0 || lineWidth + w > maxWidth) {
                if (lines == maxLines) {
                    break;
                }
                lines++;
                // Adds the height of the line just closed (zero when opening the first); the last
                // line is added after the loop. For example, width 100 and three 40-wide, 20-high
                // tags with no margins give lines of 80 and 40, so the height is 40 plus padding
                // and the width is 80 plus padding.
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            width = Math.max(width, lineWidth);
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int lines = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same wrap test as onMeasure, with x starting at the left padding instead of zero.
            if (lines == 0 || x + w > maxRight) {
                lines++;
                if (lines > 1) {
                    x = getPaddingLeft();
                    y += lineHeight;
                    lineHeight = 0;
                }
            }
            // Tags on lines past maxLines get an empty frame and are not shown.
            if (lines > maxLines) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
