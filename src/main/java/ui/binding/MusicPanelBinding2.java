/*
 * Implements the music panel binding, whose only bound behaviour is click handling. The
 * constructor creates two ClickCallback instances with source ids 1 and 2. They are installed on
 * the play and stop buttons the first time executeBindings runs after invalidateAll. A click comes
 * back through onClick with its source id; onClick reads the current musicPanel at that moment and
 * forwards to its play or stop handler, doing nothing while no panel is set. The dirty flag word,
 * guarded by this, is the state shared by the setter, invalidation and binding.
 */
package ui.binding;

import android.view.View;

import callback.ClickCallback;

import com.cydelor.edit.BindingIds;
import com.cydelor.edit.ViewIds;

public class MusicPanelBinding2 extends MusicPanelBase implements ClickCallback.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 0, 1 and 2 are absent from this map; they are the control layout and the play and
        // stop buttons, whose tags the constructor clears after mapping.
        sViewsWithIds.put(ViewIds.pauseButton, 3);
        sViewsWithIds.put(ViewIds.trackList, 4);
        sViewsWithIds.put(ViewIds.separatorView, 5);
        sViewsWithIds.put(ViewIds.progressLayout, 6);
    }

    // 0x1: musicPanel changed; 0x2: click listeners not yet bound
    private long mDirtyFlags = -1L;
    private final android.widget.ImageView.OnClickListener playClickListener;
    private final android.widget.ImageView.OnClickListener stopClickListener;

    /**
     * Takes an array of roots; roots[0] becomes the binding root, and seven slots are mapped
     * across all of them.
     */
    public MusicPanelBinding2(androidx.databinding.DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, roots, 7, sIncludes, sViewsWithIds));
    }

    private MusicPanelBinding2(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
                , (android.widget.ImageView) bindings[3]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageView) bindings[2]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.RelativeLayout) bindings[6]
                , (android.view.View) bindings[5]
                , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        );
        this.playButton.setTag(null);
        this.stopButton.setTag(null);
        this.controlLayout.setTag(null);
        setRootTag(roots);
        // The integer given to each ClickCallback is the sourceId that onClick later receives: 1
        // for play, 2 for stop.
        this.playClickListener = new ClickCallback(this, 1);
        this.stopClickListener = new ClickCallback(this, 2);
        // Sets flag 0x2 and requests a rebind, so the next executeBindings attaches both
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets only 0x2, not 0x1, because executeBindings has no work that depends on
            // musicPanel; a full invalidation just reattaches the listeners.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setMusicPanel(com.cydelor.edit.view.MusicPanel musicPanel) {
        // The field is written before the flag is set, and onClick reads the field directly, so a
        // new panel takes effect on the next click even before any rebind runs.
        this.musicPanel = musicPanel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies registered property-change callbacks that musicPanel changed.
        notifyPropertyChanged(BindingIds.musicPanel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen together under the lock, so a flag set by another thread
            // during binding is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only the 0x2 bit causes work: dirty 0x3 attaches both listeners, while dirty 0x1 from
        // setMusicPanel alone binds nothing.
        if ((dirtyFlags & 0x2L) != 0) {
            this.playButton.setOnClickListener(this.playClickListener);
            this.stopButton.setOnClickListener(this.stopClickListener);
        }
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // An unknown source id matches no case and does nothing.
        switch(sourceId) {
            case 1: {
                // Copied into a local so the null check and the call use the same reference even
                // if setMusicPanel runs in between.
                com.cydelor.edit.view.MusicPanel musicPanel = this.musicPanel;
                boolean musicPanelJavaLangObjectNull = (musicPanel) != (null);
                if (musicPanelJavaLangObjectNull) {
                    musicPanel.onPlayButtonClick();
                }
                break;
            }
            case 2: {
                com.cydelor.edit.view.MusicPanel musicPanel = this.musicPanel;
                boolean musicPanelJavaLangObjectNull = (musicPanel) != (null);
                if (musicPanelJavaLangObjectNull) {
                    musicPanel.onStopButtonClick();
                }
                break;
            }
        }
    }
}
