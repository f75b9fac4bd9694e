package recycler;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A list adapter over [items] whose rows are {@link AdapterViewHolder}s. */
public abstract class SimpleRecyclerAdapter<T> extends RecyclerView.Adapter<AdapterViewHolder> {
    protected final Context mContext;
    protected List<T> items;

    public SimpleRecyclerAdapter(Context context) {
        mContext = context;
    }
}
