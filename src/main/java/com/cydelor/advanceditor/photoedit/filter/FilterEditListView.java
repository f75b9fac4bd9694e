/*
 * Hosts a horizontal filter RecyclerView with left and right arrow hints, a shop entry and "new"
 * badges. A scroll listener measures each drag and, on a fast fling that does not start at an end
 * of the list, plays an arrow animation that hides both arrows when it ends. The shop entry clears
 * the store badge, both in memory and in SharedPreferences through NewFilterStore, and the
 * persisted shop badge flag, then notifies OnStoreListener. Callers must call setAdapter before
 * the arrows are tapped, and setNewFilterList before removeNewFilter runs.
 */
package com.cydelor.advanceditor.photoedit.filter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.mediabridgelib.util.CommonUtil;

import com.cydelor.common.utils.DensityUtils;
import com.cydelor.common.utils.SpUtils;
import util.LogUtil;
import guide.GuidePreference;
import res.R;

public class FilterEditListView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener {
    /** 上，下文 */
    private Context context = null;

    /** 滤镜特效列表 */
    private RecyclerView recyclerView = null;

    /** 左箭头 */
    private ImageView leftArrow = null;

    /** 右箭头 */
    private ImageView rightArrow = null;

    /** 箭头动画 */
    private Animation arrowAnimation = null;

    private TextView moreText;

    private ImageView shopNewTag;

    private ImageView storeNewTag;

    private RelativeLayout shopEntry;

    private OnStoreListener storeListener;

    private ItemLongPressHelper longPressHelper = null;

    private GuidePreference filterConfig;

    private String newFilterList;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the view.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the most recently posted scroll. Earlier runnables that were already posted still
     * run.
     */
    private Runnable pendingScroll;

    public FilterEditListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        context = getContext();
        filterConfig = GuidePreference.getInstance(context);
        inflate(context, R.layout.layout_filter_edit_list, this);

        recyclerView = (RecyclerView) this.findViewById(R.id.rv_filter_list);

        leftArrow = (ImageView) this.findViewById(R.id.iv_arrow_left);
        rightArrow = (ImageView) this.findViewById(R.id.iv_arrow_right);

        arrowAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_arrow);
        arrowAnimation.setAnimationListener(this);

        shopEntry = (RelativeLayout) findViewById(R.id.rl_shop_entry);
        shopEntry.setOnClickListener(this);
        storeNewTag = findViewById(R.id.iv_store_new_tag);
        shopNewTag = findViewById(R.id.iv_shop_new_tag);
        moreText = findViewById(R.id.tv_name);

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        // In RTL the layout is reversed so that item 0 sits on the right. The arrow helpers below
        // show nothing in RTL.
        final LinearLayoutManager linearLayoutManager = new FixBugLinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        if (CommonUtil.isRtlLayout()) {
            linearLayoutManager.setReverseLayout(true);
        }
        recyclerView.setLayoutManager(linearLayoutManager);

        // 快速滑动时展示箭头提示
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The pixels scrolled since the last drag began, summed in onScrolled.
            private int scrollDx = 0;
            // Despite its name, this is stamped when dragging starts, and the settling branch
            // measures elapsed time from it.
            private long lastIdleTime = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Each time scrolling stops, "arrow" is written as false to the guide
                    // preferences.
                    filterConfig.setBoolean("arrow", false);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    lastIdleTime = System.nanoTime();
                    scrollDx = 0;
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int itemCount = layoutManager.getItemCount();
                    View firstImgView = layoutManager.findViewByPosition(0);
                    View lastImgView = layoutManager.findViewByPosition(itemCount - 1);
                    // The arrow is skipped when the list already sits at either end, meaning the
                    // first item is fully in view at the left or the last item is fully in view at
                    // the right.
                    if (firstImgView != null && firstImgView.getLeft() >= 0) {
                        return;
                    }
                    if (lastImgView != null && lastImgView.getRight() <= layoutManager.getWidth()) {
                        return;
                    }

                    // 以100毫秒为单位的拖动时长
                    int elapse = (int) ((System.nanoTime() - lastIdleTime) / 100000000);
                    if (elapse < 0) {
                        elapse = 0;
                    }
                    // Worked example: a drag of 120 dp that lasts 250 ms gives elapse 2 and speed
                    // 120/(2+1) = 40. That passes both the speed > 30 and the distance > 50
                    // checks, so the right arrow shows. The +1 avoids division by zero for drags
                    // under 100 ms.
                    int dxdp = DensityUtils.px2dp(context, scrollDx);
                    int speed = dxdp / (elapse + 1);
                    System.out.println("Scroll Changed.elapse=" + elapse + " dx=" + dxdp);
                    if (speed > 30 && dxdp > 50) {
                        if (!filterConfig.isArrowDisabled()) {
                            showRightArrow();
                        }
                    } else if (speed < -30 && dxdp < -50) {
                        if (!filterConfig.isArrowDisabled()) {
                            showLeftArrow();
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollDx += dx;
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The shop badge comes from a persisted flag that defaults to false. onClick turns it off
        // for good once the shop entry is tapped.
        shopNewTag.setVisibility((Boolean) SpUtils.get(context, "spkey_shop_newtag_4_enable",
            false) ? VISIBLE : GONE);
    }

    private void showLeftArrow() {
        if (CommonUtil.isRtlLayout()) {
            return;
        }
        leftArrow.setVisibility(View.VISIBLE);
        // The image is set each time because showLeftArrowHint swaps in a different drawable on
        // the same view.
        leftArrow.setImageResource(R.drawable.filter_arrow_left);
        leftArrow.startAnimation(arrowAnimation);
    }

    private void showRightArrow() {
        if (CommonUtil.isRtlLayout()) {
            return;
        }
        rightArrow.setVisibility(View.VISIBLE);
        rightArrow.startAnimation(arrowAnimation);
    }

    /**
     * Rebuilds the semicolon list without any entry equal to name. For example, "A;Store;B" with
     * "Store" becomes "A;B;". It throws NullPointerException if setNewFilterList has not supplied
     * a non-null list.
     */
    public void removeNewFilter(String name) {
        String[] split = newFilterList.split(";");
        String newListStr = "";
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            if (!s.equals(name)) {
                newListStr += s + ";";
            }
        }
        newFilterList = newListStr;
    }

    /**
     * The value is used unchanged as the horizontal distance for smoothScrollBy, negated for the
     * left direction. It runs 50 ms after the call.
     */
    public void scrollDelayed(boolean rightDirection, int scaleDp) {
        final int offset = rightDirection ? scaleDp : -scaleDp;
        pendingScroll = new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollBy(offset, 0);
            }
        };

        handler.postDelayed(pendingScroll, 50);
    }

    /**
     * Returns 0 when the layout manager is not a LinearLayoutManager.
     */
    public int getFirstVisibleItemPosition() {
        int first = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            first = linearLayoutManager.findFirstVisibleItemPosition();
        }
        return first;
    }

    public int getLastVisibleItemPosition() {
        int last = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            last = linearLayoutManager.findLastVisibleItemPosition();
        }
        return last;
    }

    /**
     * This is last minus first, one less than the inclusive count. For example, positions 2 to 6
     * give 4. With nothing visible, both are -1 and the result is 0.
     */
    public int getVisibleItemCount() {
        int count = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            count = linearLayoutManager.findLastVisibleItemPosition() - linearLayoutManager.findFirstVisibleItemPosition();
        }
        return count;
    }

    public RecyclerView getmRecyclerView() {
        return recyclerView;
    }

    /**
     * Unlike showLeftArrow, this has no RTL check and uses the hint drawable.
     */
    public void showLeftArrowHint() {
        leftArrow.setVisibility(View.VISIBLE);
        leftArrow.setImageResource(R.drawable.filter_arrow_left_hint);
        leftArrow.startAnimation(arrowAnimation);
    }

    /**
     * Positions below 3 jump to the start. For example, 2 scrolls to 0 and 5 scrolls to 5.
     */
    public void scrollToItem(int position) {
        int offsetRight = position >= 3 ? position : 0;
        recyclerView.scrollToPosition(offsetRight);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // One animation object is shared by both arrows, so the end of any run hides both of them.
        leftArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_arrow_left) {
            recyclerView.scrollToPosition(0);
        } else if (i == R.id.iv_arrow_right) {
            // Needs an adapter, set through setAdapter, and scrolls to its last index.
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        } else if (i == R.id.rl_shop_entry) {
            // The store badge is cleared both from this view's list and from the persisted list,
            // so it stays gone after a restart.
            if (storeNewTag.getVisibility() == VISIBLE) {
                removeNewFilter("Store");
                NewFilterStore.removeNewFilter(getContext(), "Store");
                storeNewTag.setVisibility(GONE);
            }
            if (shopNewTag.getVisibility() == VISIBLE) {
                SpUtils.put(context, "spkey_shop_newtag_4_enable", false);
                shopNewTag.setVisibility(GONE);
            }

            // The listener is called after the badges are cleared, whether or not any badge was
            // shown.
            if (storeListener != null) {
                storeListener.onStoreClick();
            }
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setMoreTextColor(boolean isHightLight) {
        if (isHightLight) {
            // Chooses between two fixed colors for the "more" label.
            moreText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            moreText.setTextColor(Color.parseColor("#7d7d7d"));
        }
    }

    public void setNewFilterList(String newFilterList) {
        this.newFilterList = newFilterList;
        // This is a substring match, so any entry containing "Store", such as "StoreX", also shows
        // the store badge.
        boolean containStore = newFilterList != null && newFilterList.contains("Store");
        storeNewTag.setVisibility(containStore ? VISIBLE : GONE);
    }

    /**
     * Null is ignored. Each non-null call adds another touch listener to the RecyclerView.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        if (l == null) {
            return;
        }

        longPressHelper = new ItemLongPressHelper(getHandler(), l);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                LogUtil.d("RecyclerViewItemTouch", "action:" + e.getAction() + ";x:" + e.getX() + ";y:" + e.getY());
                if (longPressHelper == null) {
                    return false;
                }
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        longPressHelper.onPress(e);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        longPressHelper.onMove((int) e.getX(), (int) e.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        longPressHelper.onRelease();
                        break;
                }
                // Always returns false, so the RecyclerView never intercepts the gesture and its
                // scrolling and clicks keep working.
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });
    }

    public void setOnStoreListeren(OnStoreListener listener) {
        storeListener = listener;
    }

    public void setOpenShopEntry(boolean pEnable) {
        shopEntry.setVisibility(pEnable ? View.VISIBLE : View.GONE);
    }

    public interface OnItemLongClickListener {
    }

    public interface OnStoreListener {
        void onStoreClick();
    }

    /**
     * Tracks a press on the list: a delayed runnable is posted on press and removed on release
     * or when the touch moves more than 100px from the press position.
     */
    private static class ItemLongPressHelper {
        /**
         * Replaced in the constructor by a fresh Handler. The handler argument is not stored.
         */
        private Handler handler = null;
        private int downX = 0;
        private int downY = 0;

        private Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // No action is bound to the long press.
            }
        };

        /**
         * Neither argument is kept, and the Handler is bound to the thread that calls this
         * constructor.
         */
        protected ItemLongPressHelper(Handler handler, OnItemLongClickListener longClickListener) {
            this.handler = new Handler();
        }

        public void onPress(MotionEvent event) {
            downX = (int) event.getX();
            downY = (int) event.getY();
            if (this.handler != null) {
                // Fires 700 ms after the press unless onMove or onRelease removes it first.
                this.handler.postDelayed(this.longPressRunnable, 700L);
            }
        }

        public void onMove(int x, int y) {
            // Worked example: a press at (10, 10) that moves to (10, 115) differs by 105 on y,
            // which cancels the pending long press.
            if (Math.abs(downX - x) > 100 || Math.abs(downY - y) > 100) { // Beyond slop, must have moved.
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.longPressRunnable);
                }
            }
        }

        /**
         * Resets the press point and cancels any pending long press.
         */
        public void onRelease() {
            downX = 0;
            downY = 0;
            if (this.handler != null) {
                this.handler.removeCallbacks(this.longPressRunnable);
            }
        }

    }
}
