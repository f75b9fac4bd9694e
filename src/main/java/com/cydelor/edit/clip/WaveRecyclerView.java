package com.cydelor.edit.clip;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The music clip strip's list of wave items; refresh redraws it as the start moves. */
public class WaveRecyclerView extends RecyclerView {
    public WaveRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        invalidate();
    }
}
