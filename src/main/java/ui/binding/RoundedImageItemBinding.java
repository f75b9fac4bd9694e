/*
 * Implements the image card base with no bound expressions. mapBindings fills a five-slot array
 * with the RelativeLayout root in slot 0 and the four children from the id table. The constructor
 * passes the children to the base in the base's order and schedules a rebind. executeBindings only
 * clears the dirty flags, so a rebind leaves the views unchanged.
 */
package ui.binding;

import android.view.View;

import com.cydelor.edit.ViewIds;

public class RoundedImageItemBinding extends ImageCardBase {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // These slot numbers set the indices the constructor reads: rounded image 1, left image 2,
        // caption 3, right image 4.
        sViewsWithIds.put(ViewIds.rounded_image, 1);
        sViewsWithIds.put(ViewIds.image_left, 2);
        sViewsWithIds.put(ViewIds.text, 3);
        sViewsWithIds.put(ViewIds.image_right, 4);
    }

    private long mDirtyFlags = -1L;
    private final android.widget.RelativeLayout rootLayout;

    public RoundedImageItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private RoundedImageItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are reordered to match the base constructor: slot 2 first, then 1, 4 and 3.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[2]
                , (com.cydelor.base.view.RoundedImageView) bindings[1]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.TextView) bindings[3]
        );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any non-zero value keeps hasPendingBindings true until executeBindings runs.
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
        // Returns false because no fields are observed; the local field count given to the base is
        // 0.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing under the lock pairs with the synchronized writes in invalidateAll, so a
            // pending check on another thread sees the cleared value.
            mDirtyFlags = 0;
        }
    }
}
