/*
 * Shows a list of story items in a RecyclerView staggered grid, picking one of three cell layouts
 * from each item's aspect ratio and binding a thumbnail and a delete button in each cell.
 * Subclasses decide how an item is opened and deleted, and where its thumbnail path and ratio come
 * from. The base class sends thumbnail taps to openItem, and delete taps to deleteItem followed by
 * removeItem. Edit mode is shared state: it shows the delete buttons and blocks opening, and
 * changing it rebinds every cell.
 */
package com.cydelor.other.story;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import res.Dimens;
import res.Ids;
import res.Layouts;

import model.StoryItem;

import com.cydelor.base.bean.TemplateItemType;
import com.cydelor.common.utils.ClickUtils;
import com.calnonex.component.base.FloatUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStoryAdapter<T extends StoryItem>
        extends RecyclerView.Adapter<BaseStoryAdapter.StoryViewHolder> {
    /**
     * Bound items in display order; any removal here must be followed by matching RecyclerView
     * notifications so the adapter's positions stay in step with the list.
     */
    protected final List<? super StoryItem> items = new ArrayList<>();
    protected final Activity activity;
    protected OnItemRemovedListener removeListener;
    /**
     * Not read by this class; subclasses may consult it before opening an item.
     */
    protected OpenChecker checker;
    /**
     * When true, delete buttons are visible and thumbnail taps are ignored.
     */
    private boolean editMode = false;

    public BaseStoryAdapter(Activity activity) {
        this.activity = activity;
    }

    abstract public void openItem(int position, T config);

    abstract public void deleteItem(int position, T config);

    abstract public String getThumbPath(T config);

    abstract public float getVideoRatio(T config);

    /**
     * A tap reaches openItem only outside edit mode and only when ClickUtils.canClick accepts it.
     */
    private void onThumbClick(int position, StoryItem item, View v) {
        if (editMode) {
            return;
        }
        if (!ClickUtils.canClick()) {
            return;
        }
        openItem(position, (T) item);
    }

    /**
     * Unlike thumbnail taps this does not check edit mode; the subclass first deletes the item's
     * backing data, then the row is dropped from the list.
     */
    private void onDeleteClick(int position, StoryItem item, View v) {
        if (!ClickUtils.canClick()) {
            return;
        }
        deleteItem(position, (T) item);
        removeItem(position, (T) item);
    }

    /**
     * For an in-range position the item is removed, the listener is told, and the rows after it
     * are rebound with fresh positions; e.g. removing position 1 of 4 leaves 3 items and rebinds
     * positions 1 to 2. An out-of-range position still clears a lone remaining item at index 0,
     * and otherwise nothing happens.
     */
    protected void removeItem(int position, T s) {
        if (position >= 0 && items.size() > position) {
            items.remove(position);
            if (removeListener != null) {
                removeListener.onItemRemoved(position);
            }
            notifyItemRemoved(position);
            // Skipped when the removed row was the last one, since no rows follow it.
            if (position != items.size()) {
                notifyItemRangeChanged(position, items.size() - position);
            }
        } else if (items.size() == 1) {
            items.remove(0);
            if (removeListener != null) {
                removeListener.onItemRemoved(0);
            }
            notifyItemRemoved(0);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A ratio of exactly 1 selects the square type, a ratio that FloatUtils.isNearRatio finds near
     * 16:9 (about 1.78) selects the wide type, and any other ratio selects the default type;
     * onCreateViewHolder maps these same types to layouts.
     */
    @Override
    public final int getItemViewType(int position) {
        float videoRatio = getVideoRatio((T) items.get(position));
        if (videoRatio == 1.0f) {
            return TemplateItemType.ITEM_TYPE_3;
        } else if (FloatUtils.isNearRatio(videoRatio, 16f / 9f)) {
            return TemplateItemType.ITEM_TYPE_5;
        } else {
            return TemplateItemType.ITEM_TYPE_1;
        }
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen, then rebinds all rows.
     */
    public final void setItems(List<StoryItem> list) {
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(StoryViewHolder holder, int position) {
        final StoryItem item = (StoryItem) items.get(position);
        // The cast expects a StaggeredGridLayoutManager. The margin is set on every bind because a
        // recycled view may still carry the larger last-row margin.
        RecyclerView.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        int dimension;
        // The last item gets a larger bottom margin
        if (holder.getAdapterPosition() == items.size() - 1) {
            dimension = (int) activity.getResources().getDimension(Dimens.storyLastBottomMargin);
        } else {
            dimension = (int) activity.getResources().getDimension(Dimens.storyBottomMargin);
        }
        params.bottomMargin = dimension;
        holder.itemView.setLayoutParams(params);
        // Glide is given the application context, so the load is not tied to the activity's
        // lifecycle.
        com.bumptech.glide.Glide.with(StoryViewHolder.getThumbImage(holder).getContext().getApplicationContext()).load(getThumbPath((T) item)).into(StoryViewHolder.getThumbImage(holder));
        // The listeners capture this bind's position and item; after a removal,
        // notifyItemRangeChanged rebinds the later rows so they capture current positions.
        StoryViewHolder.getThumbImage(holder).setOnClickListener(v -> onThumbClick(position, item, v));
        // Visibility follows editMode, which setEditMode refreshes by rebinding all rows.
        StoryViewHolder.getDeleteButton(holder).setVisibility(editMode ? View.VISIBLE : View.GONE);
        StoryViewHolder.getDeleteButton(holder).setOnClickListener(v -> onDeleteClick(position, item, v));
    }

    /**
     * Uses the same type constants as getItemViewType to choose the square, wide or default
     * layout. attachToRoot is false because RecyclerView attaches the view itself.
     */
    @Override
    public final StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        TemplateItemType companion = TemplateItemType.INSTANCE;
        if (viewType == companion.ITEM_TYPE_3) {
            view = LayoutInflater.from(activity).inflate(Layouts.itemStorySquare, parent, false);
        } else if (viewType == companion.ITEM_TYPE_5) {
            view = LayoutInflater.from(activity).inflate(Layouts.itemStoryWide, parent, false);
        } else {
            view = LayoutInflater.from(activity).inflate(Layouts.itemStory, parent, false);
        }
        return new StoryViewHolder(view);
    }

    public final void setRemoveListener(OnItemRemovedListener removeListener) {
        this.removeListener = removeListener;
    }

    public final void setChecker(OpenChecker checker) {
        this.checker = checker;
    }

    public final void setEditMode(boolean editable) {
        editMode = editable;
        notifyDataSetChanged();
    }

    /**
     * Gate that subclasses can check before opening an item; StoryAdapter opens nothing while it
     * is unset.
     */
    public interface OpenChecker {
        boolean canOpen();
    }

    /**
     * Receives the index the item had before removal, and is called before RecyclerView is
     * notified.
     */
    public interface OnItemRemovedListener {
        void onItemRemoved(int position);
    }

    /**
     * Finds the thumbnail and delete views once per inflated cell, so every layout chosen in
     * onCreateViewHolder must contain both ids.
     */
    static class StoryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbImage;
        private final ImageView deleteButton;

        StoryViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(Ids.storyThumb);
            deleteButton = itemView.findViewById(Ids.storyDelete);
        }

        static ImageView getThumbImage(StoryViewHolder holder) {
            return holder.thumbImage;
        }

        static ImageView getDeleteButton(StoryViewHolder holder) {
            return holder.deleteButton;
        }
    }
}
