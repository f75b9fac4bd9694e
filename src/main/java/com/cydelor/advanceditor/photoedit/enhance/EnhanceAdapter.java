/*
 * Builds a fixed list of seven enhancement entries when it is constructed, and binds each one to
 * an item_enhance row that shows its icon and name. One selected position, starting at 0, marks a
 * single row as activated. Tapping a row moves the selection there, redraws every row and hands
 * the tapped EnhanceItem to the listener if one is set.
 */
package com.cydelor.advanceditor.photoedit.enhance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class EnhanceAdapter extends RecyclerView.Adapter<EnhanceAdapter.ItemViewHolder> {
    private Context context;
    private List<EnhanceItem> items;
    private OnItemClickListener itemClickListener;

    /**
     * This is an adapter index, not an EnhanceItem id, so it picks the first row in list order.
     */
    private int selectedPosition = 0;//默认是0

    public EnhanceAdapter(Context context) {
        this.context = context;
        initItems();
    }

    private void initItems() {
        items = new ArrayList<>();
        items.add(new EnhanceItem(1, R.drawable.ic_enhance_type_1, R.string.enhance_type_1));
        // The ids do not follow list order: id 3 sits at position 1 and id 2 at position 2. Code
        // that maps positions to ids must go through the item, not the index.
        items.add(new EnhanceItem(3, R.drawable.ic_enhance_type_3, R.string.enhance_type_3));
        items.add(new EnhanceItem(2, R.drawable.ic_enhance_type_2, R.string.enhance_type_2));

        items.add(new EnhanceItem(4, R.drawable.ic_enhance_type_4, R.string.enhance_type_4));
        items.add(new EnhanceItem(5, R.drawable.ic_enhance_type_5, R.string.enhance_type_5));
        items.add(new EnhanceItem(6, R.drawable.ic_enhance_type_6, R.string.enhance_type_6));
        items.add(new EnhanceItem(7, R.drawable.ic_enhance_type_7, R.string.enhance_type_7));
    }

    @Override
    public int getItemCount() {
        // Returns 0 while items is null. The constructor fills the list, so after construction
        // this is always seven.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        holder.icon.setImageDrawable(context.getResources().getDrawable(items.get(position).res));
        holder.nameView.setText(items.get(position).name);
        // Both the icon and the name get the activated state, so their drawables can style the
        // selected row. Every row is set explicitly so that recycled views drop a stale highlight.
        holder.icon.setActivated(position == selectedPosition);
        holder.nameView.setActivated(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when the row was bound. notifyDataSetChanged
                // rebinds every row, which clears the old row's highlight and sets the new one.
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(items.get(position));
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_enhance, parent, false);
        return new ItemViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(EnhanceItem item);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_enhance_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_enhance_name);
        }
    }
}
