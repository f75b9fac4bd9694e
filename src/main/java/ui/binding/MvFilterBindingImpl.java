package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.edit.filter.MvFilterListView;
import com.cydelor.edit.filter.MvFilterPhotoLayout;
import com.cydelor.edit.filter.MvFilterRenderLayout;
import com.cydelor.edit.filter.MvTmpRenderLayout;
import com.cydelor.edit.filter.VideoProgressSeekBar;

/**
 * MV filter panel binding implementation with live data updates.
 */
public class MvFilterBindingImpl extends MvFilterBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includeHolder = null;
    /**
     * Maps view IDs to slots in the bindings array. Slots 0 and 1 are read below but have no entry
     * here.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(com.cydelor.edit.IdRes.mv_included_panel, 2);
        viewIdMap.put(com.cydelor.edit.IdRes.overlay, 3);
        viewIdMap.put(com.cydelor.edit.IdRes.render_panel, 4);
        viewIdMap.put(com.cydelor.edit.IdRes.title_text, 5);
        viewIdMap.put(com.cydelor.edit.IdRes.photo_layout, 6);
        viewIdMap.put(com.cydelor.edit.IdRes.top_divider, 7);
        viewIdMap.put(com.cydelor.edit.IdRes.filter_panel, 8);
        viewIdMap.put(com.cydelor.edit.IdRes.filter_list_view, 9);
        viewIdMap.put(com.cydelor.edit.IdRes.tmp_render_layout, 10);
        viewIdMap.put(com.cydelor.edit.IdRes.render_layout, 11);
        viewIdMap.put(com.cydelor.edit.IdRes.filter_seek_bar, 12);
        viewIdMap.put(com.cydelor.edit.IdRes.close_icon, 13);
        viewIdMap.put(com.cydelor.edit.IdRes.lottie_view, 14);
    }

    private final ConstraintLayout rootPanel;
    // Bit 0x1: selected state, 0x2: loading state, 0x4: full invalidation.
    private long dirtyFlags = -1L;

    public MvFilterBindingImpl(androidx.databinding.DataBindingComponent component, View root) {
        // 15 is the array size: slots 0 to 14, which covers the highest slot in the map.
        this(component, root, androidx.databinding.ViewDataBinding.mapBindings(component, root, 15, includeHolder, viewIdMap));
    }

    private MvFilterBindingImpl(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // The 2 is the local field count, one per LiveData handled in onFieldChange(). Slot 2 is optional: an
        // empty slot gives a null includedPanel rather than a failure.
        super(
                component,
                root,
                2,
                (ConstraintLayout) bindings[8],
                (ConstraintLayout) bindings[4],
                (ImageView) bindings[1],
                (LottieAnimationView) bindings[14],
                (ImageView) bindings[13],
                (MvFilterListView) bindings[9],
                (MvFilterPhotoLayout) bindings[6],
                (VideoProgressSeekBar) bindings[12],
                (MvFilterRenderLayout) bindings[11],
                (MvTmpRenderLayout) bindings[10],
                bindings[2] != null ? RelativeItemBinding.bind((View) bindings[2]) : null,
                (TextView) bindings[5],
                (View) bindings[7],
                (View) bindings[3]);
        filterIcon.setTag(null);
        rootPanel = (ConstraintLayout) bindings[0];
        rootPanel.setTag(null);
        setRootTag(root);
        // Until this runs, dirtyFlags is -1, with every bit set. invalidateAll() replaces that with the
        // full-invalidation bit alone.
        invalidateAll();
    }

    @Override
    public void setLoadingState(LiveData<Boolean> loadingState) {
        // The field is assigned and the loading bit set before notifyPropertyChanged() and requestRebind() are called, so the pass
        // that follows sees the new LiveData.
        updateLiveDataRegistration(1, loadingState);
        this.loadingState = loadingState;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.cydelor.edit.BindingIds.loadingState);
        super.requestRebind();
    }

    @Override
    public void setSelectedState(LiveData<Boolean> selectedState) {
        this.selectedState = selectedState;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        // Snapshot and clear under the lock, so bits set by another thread during this pass are
        // kept for the next one rather than lost.
        synchronized (this) {
            dirty = dirtyFlags;
            dirtyFlags = 0L;
        }

        LiveData<Boolean> loading = loadingState;
        boolean loadingValue = false;
        // 0x6 is 0x2 | 0x4, so both a loading change and a full invalidation refresh filterIcon. A
        // selected change (0x1) alone leaves it untouched.
        if ((dirty & 0x6L) != 0) {
            // A null LiveData passes null to safeUnbox(), the same as a LiveData holding no value.
            loadingValue = androidx.databinding.ViewDataBinding.safeUnbox(loading != null ? loading.getValue() : null);
        }

        if ((dirty & 0x6L) != 0) {
            filterIcon.setSelected(loadingValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so pending bits are dropped. 0x4 already covers everything
            // executeBindings() updates.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is the selected LiveData and 1 the loading one. Any other ID is reported
        // as unhandled.
        switch (localFieldId) {
            case 0:
                return onSelectedChanged((LiveData<Boolean>) object, fieldId);
            case 1:
                return onLoadingChanged((LiveData<Boolean>) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onSelectedChanged(LiveData<Boolean> liveData, int fieldId) {
        // Only the catch-all field ID marks the state dirty. Any other field ID returns false and
        // leaves the flags unchanged.
        if (fieldId == com.cydelor.edit.BindingIds.all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onLoadingChanged(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId == com.cydelor.edit.BindingIds.all) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
}
