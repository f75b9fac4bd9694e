/*
 * Renders one filter cell in the filter list: a thumbnail, a name shown as a marquee, a status
 * icon, a favorite icon, a divider, a download progress bar and a corner tag. The corner tag is
 * chosen either from a Filter's category tag type in setFilter or from the attached ResourceInfo
 * flags in setThumb, and for VIP users it is hidden in the locked, video and consumption cases.
 * The favorite state drives the status icon, either through a frame-by-frame Handler animation or
 * a static image, but only while the status icon is visible. For setThumb's tag choice,
 * setShopResourcePackageV2 must be called first.
 */
package com.cydelor.advanceditor.photoedit.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ufoto.render.engine.filter.FilterFactory;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.TagUtil;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.util.CommonUtil;

import common.DensityUtil;
import common.UnlockUtil;
import loader.EditorManager;
import loader.ImageOptions;
import res.R;

/**
 *滤镜item
 */
public class FilterListItemView extends RelativeLayout {

    /**
     * 上下文
     */
    private Context context;

    /** 消息函数和常量 */
    private Handler handler = null;

    /** 缩略图 */
    private ImageView thumb = null;

    /** 特效名称 */
    private TextView nameText = null;

    /** 特效对象 */
    private Filter filter = null;

    /** 状态图标 */
    protected ImageView statusIcon = null;

    /** 额外图标 */
    private ImageView extraIcon = null;

    /** 喜爱图标 */
    private ImageView favoriteIcon = null;

    /** 分割线 */
    private ImageView divider = null;

    private boolean unusedFlag = false;

    /** 是否是喜爱特效 */
    private boolean favorite = false;

    /** 对话框是否显示 */
    private boolean dialogShown = false;

    private int thumbAngle = 90;

    /** 资源包 */
    private ResourceInfo resourceInfo = null;

    /** 商店特效数据 */
    com.cydelor.advanceditor.editbase.base.ShopItem item = null;

    /**旗下角标 */
    private ImageView tagIcon;

    /**下载进度 */
    private ProgressBar progressBar;

    public FilterListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // 初始化
        this.initViews();
    }

    /**
     * The Handler is created lazily and reused. Message 4097 carries the frame offset in arg1, and
     * sendEmptyMessage starts from offset 0.
     */
    private void startFrameAnimation() {
        if (this.handler == null) {
            // 逐帧切换收藏动画图片
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Worked example: arg1 0 shows favorite_frame_first, and arg1 1 is then queued
                    // for 50 ms later. This repeats until the resource id reaches
                    // favorite_frame_last. The scheme relies on those frame ids being consecutive.
                    if (msg.what == 4097) {
                        // favorite状态变了，就不再播放了
                        if (!FilterListItemView.this.favorite) {
                            return;
                        }

                        // 换一张图片，本来有background，图片层会叠加的
                        final int res = R.mipmap.favorite_frame_first + msg.arg1;
                        FilterListItemView.this.statusIcon.setImageResource(res);

                        // 具体动画帧数要依据R设置
                        if (res < R.mipmap.favorite_frame_last) {
                            Message delayMsg = Message.obtain(FilterListItemView.this.handler, 4097, msg.arg1 + 1, 0);

                            // 正常切换动画，再延迟50后
                            FilterListItemView.this.handler.sendMessageDelayed(delayMsg, 50L);
                        }
                    }
                }
            };
        }

        // 立即触发动画
        this.handler.sendEmptyMessage(4097);
    }

    /**
     * Returns whether a dialog was actually hidden. A second call returns false.
     */
    public boolean hideDialog() {
        if (dialogShown) {
            dialogShown = false;
            findViewById(R.id.layout_dialog).setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Adds a 12 dp padding on the trailing side, which is the left in RTL and the right otherwise,
     * and zeroes the vertical padding.
     */
    public void hideDivider() {
        divider.setVisibility(View.GONE);
        if (CommonUtil.isRtlLayout()) {
            this.setPadding(DensityUtil.dp2px(context, 12f), 0, this.getPaddingRight(), 0);
        } else {
            this.setPadding(this.getPaddingLeft(), 0, DensityUtil.dp2px(context, 12f), 0);
        }
    }

    public void hideExtraIcon() {
        extraIcon.setVisibility(View.GONE);
    }

    public void hideStatusIcon() {
        statusIcon.setVisibility(View.GONE);
    }

    protected void initViews() {
        inflate(context, R.layout.item_filter_list, this);

        thumb = (ImageView) this.findViewById(R.id.iv_thumb);
        nameText = (TextView) this.findViewById(R.id.tv_name);
        nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee repeat indefinitely.
        nameText.setMarqueeRepeatLimit(-1);

        statusIcon = (ImageView) this.findViewById(R.id.iv_status);
        extraIcon = (ImageView) this.findViewById(R.id.iv_extra);

        favoriteIcon = (ImageView) this.findViewById(R.id.iv_favorite);
        divider = (ImageView) this.findViewById(R.id.iv_divider);

        progressBar = (ProgressBar) findViewById(R.id.progress_download);

        tagIcon = this.findViewById(R.id.iv_tag);
    }

    public Filter getFilter() {
        return filter;
    }

    /**
     * Returns the displayed text, which setFilterName or setNameAndColor may have set
     * independently of the Filter.
     */
    public String getFilterName() {
        if (nameText != null) {
            return nameText.getText().toString();
        } else {
            return null;
        }
    }

    public com.cydelor.advanceditor.editbase.base.ShopItem getItem() {
        return item;
    }

    public ResourceInfo getShopResourcePackageV2() {
        return resourceInfo;
    }

    public ImageView getmDevider() {
        return divider;
    }

    public boolean isHotTag() {
        return resourceInfo == null ? false : resourceInfo.isHotTag();
    }

    public boolean isNewTag() {
        return resourceInfo == null ? false : resourceInfo.isNewTag();
    }

    @Override
    public boolean isPressed() {
        // Overrides the view's pressed state so that it reports whether the status icon is
        // visible. setFavoriteState updates the icon only in that case.
        return statusIcon.getVisibility() == VISIBLE;
    }

    public boolean isResourceConsumption() {
        return resourceInfo == null ? false : resourceInfo.isResourceConsumption();
    }

    public boolean isResourceLocked() {
        return resourceInfo == null ? false : resourceInfo.isResourceLocked();
    }

    public boolean isResourceVideo() {
        return resourceInfo == null ? false : resourceInfo.isResourceVideo();
    }

    public void showDialog() {
        dialogShown = true;
        findViewById(R.id.layout_dialog).setVisibility(View.VISIBLE);
    }

    public void setFavoriteState(boolean favorite, boolean animate) {
        this.favorite = favorite;
        favoriteIcon.setVisibility(favorite ? View.VISIBLE : View.GONE);
        if (isPressed()) {
            if (this.favorite) {
                if (animate) {
                    this.startFrameAnimation();
                } else {
                    statusIcon.setImageResource(R.mipmap.favorite_frame_last);
                }
            } else {
                statusIcon.setImageResource(R.mipmap.ic_unfavorite);
            }
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and this
     * happens before the text is set.
     */
    public void setNameAndColor(String name, String color) {
        nameText.setTextColor(Color.parseColor(color));
        nameText.setText(name);
    }

    public void showDivider() {
        divider.setVisibility(View.VISIBLE);
        // Clears the right padding and the vertical padding, keeping only the left padding.
        this.setPadding(this.getPaddingLeft(), 0, 0, 0);
    }

    public void showExtraIcon() {
        extraIcon.setVisibility(View.VISIBLE);
    }

    public void showStatusIcon() {
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageDrawable(null); // 只显示一种图标，不能多个同时显示
    }

    /**
     * 刷新图标
     */
    public void refreshStatusIcon() {
        showStatusIcon();
        if (favorite) {
            statusIcon.setImageResource(R.mipmap.favorite_frame_last);
        } else {
            statusIcon.setImageResource(R.mipmap.ic_unfavorite);
        }
    }

    public void setFavorite(boolean favorite) {
        this.setFavoriteState(favorite, false);
    }

    /**
     * The filter is stored first; for VIP users the tag is then hidden. A null filter leaves the
     * tag unchanged.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
        // VIP is checked before the null check, so for VIP users the tag hides even with a null
        // filter.
        if (EditorManager.getInstance().isVip()) {
            tagIcon.setVisibility(GONE);
            return;
        }

        if (filter != null) {
            String categoryPath = FilterFactory.getCategoryPath(filter);
            // The tag type for the filter's category path selects the icon: 3 means consumption, 2
            // means video unless the filter's English name is unlocked, 1 means locked, and any
            // other value hides the tag.
            int tag = TagUtil.getTagType(4, categoryPath);
            if (tag == 3) {
                tagIcon.setImageResource(R.drawable.ic_tag_consumption);
                tagIcon.setVisibility(VISIBLE);
            } else if (tag == 2) {
                boolean showLimitFreeTemp = UnlockUtil.isUnlocked(context, filter.getEnglishName());
                if (showLimitFreeTemp) {
                    tagIcon.setVisibility(GONE);
                } else {
                    tagIcon.setImageResource(R.drawable.ic_tag_video);
                    tagIcon.setVisibility(VISIBLE);
                }
            } else if (tag == 1) {
                tagIcon.setImageResource(R.drawable.ic_tag_locked);
                tagIcon.setVisibility(VISIBLE);
            } else {
                tagIcon.setVisibility(GONE);
            }
        }
    }

    public void setFilterName(String name) {
        nameText.setText(name);
    }

    public void setFilterThumb(Bitmap resource) {
        // A null bitmap leaves both the thumbnail and the status background unchanged.
        if (resource == null) {
            return;
        }
        thumb.setImageBitmap(resource);
        // The status icon gets a fixed background color, and the favorite frames are drawn over
        // it.
        statusIcon.setBackgroundColor(Color.parseColor("#b0ff3c5e"));
    }

    public void setItem(com.cydelor.advanceditor.editbase.base.ShopItem item) {
        this.item = item;
    }

    public void setShopResourcePackageV2(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    /**
     * An empty path returns before loading, so the tag stays as it was.
     */
    public void setThumb(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String filePath = BitmapServerUtil.resolvePath(path, context);

        ImageOptions options = new ImageOptions();
        options.placeholderRes = R.drawable.filter_thumb_placeholder;
        EditorManager.getInstance().loadImage(context, filePath, thumb, options);
        // The order of precedence is locked, then video, then consumption, then hot, then new,
        // then default. If resourceInfo is null, every is* check is false and the default tag is
        // shown.
        if (isResourceLocked()) {
            if (EditorManager.getInstance().isVip()) {
                tagIcon.setVisibility(GONE);
            } else {
                tagIcon.setImageResource(R.drawable.ic_tag_locked);
                tagIcon.setVisibility(VISIBLE);
            }
        } else if (isResourceVideo()) {
            if (EditorManager.getInstance().isVip()) {
                tagIcon.setVisibility(GONE);
            } else {
                // The video unlock check uses the resource's event name, while setFilter uses the
                // filter's English name.
                boolean showLimitFreeTemp = UnlockUtil.isUnlocked(context, resourceInfo.getEventname());
                if (showLimitFreeTemp) {
                    tagIcon.setVisibility(GONE);
                } else {
                    tagIcon.setImageResource(R.drawable.ic_tag_video);
                    tagIcon.setVisibility(VISIBLE);
                }
            }
        } else if (isResourceConsumption()) {
            if (EditorManager.getInstance().isVip()) {
                tagIcon.setVisibility(GONE);
            } else {
                tagIcon.setImageResource(R.drawable.ic_tag_consumption);
                tagIcon.setVisibility(VISIBLE);
            }
        } else {
            // The hot, new and default tags are shown for VIP users too.
            if (isHotTag()) {
                tagIcon.setImageResource(R.drawable.ic_tag_hot);
                tagIcon.setVisibility(VISIBLE);
            } else if (isNewTag()) {
                tagIcon.setImageResource(R.drawable.ic_tag_new);
                tagIcon.setVisibility(VISIBLE);
            } else {
                tagIcon.setImageResource(R.drawable.ic_tag_default);
                tagIcon.setVisibility(VISIBLE);
            }
        }
    }
}
