/*
 * Implements a data binding for a gradient text layout that has no bound expressions. The
 * constructor maps the inflated tree into a six-slot array, passes the child views to the
 * superclass, tags the root and schedules a first rebind. The dirty flag word is the only mutable
 * state: invalidateAll sets it, hasPendingBindings reports it, and executeBindings only clears it
 * because there is nothing to push into views.
 */
package ui.binding;

import android.view.View;

import com.cydelor.edit.ViewIds;

public class GradientTextBinding2 extends GradientTextBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id maps to a slot in the bindings array; slot 0 holds the root, so the five
        // children take slots 1 to 5, which is why mapBindings is sized 6.
        sViewsWithIds.put(ViewIds.main_container, 1);
        sViewsWithIds.put(ViewIds.bg_text, 2);
        sViewsWithIds.put(ViewIds.main_text, 3);
        sViewsWithIds.put(ViewIds.origin_text, 4);
        sViewsWithIds.put(ViewIds.sticker_rl, 5);
    }

    /**
     * Starts at -1 so every bit reads as dirty until the constructor's invalidateAll narrows it to
     * 1.
     */
    private long mDirtyFlags = -1L;
    private final android.widget.LinearLayout rootLayout;

    public GradientTextBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private GradientTextBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes the views in a different order from the slots: slot 3 first, then
        // 5, 1, 4 and 2.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[3]
                , (com.cydelor.base.view.GradientColorWithingDrawableTextView) bindings[5]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[2]
        );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the root layout's tag after mapBindings has read it; setRootTag then records this
        // binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any non-zero value marks a pending rebind, and hasPendingBindings only tests for
            // non-zero.
            mDirtyFlags = 1L;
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
        // Returns false because no observable fields are tracked; the local field count passed to
        // the superclass is 0.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The clear runs under the same lock as the writes in invalidateAll, so
            // hasPendingBindings on another thread reads a consistent value.
            mDirtyFlags = 0;
        }
    }
}
