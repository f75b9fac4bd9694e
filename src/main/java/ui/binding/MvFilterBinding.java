/*
 * Declares the data-binding holder for the MV filter panel. It stores typed references to the
 * panel's views and two LiveData<Boolean> inputs, loading state and selected state. Subclasses
 * receive the views already found in their constructor and implement the two setters.
 * MvFilterBindingImpl in this document sets filterIcon's selected flag from the loading state's
 * value on each binding pass.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.edit.filter.MvFilterListView;
import com.cydelor.edit.filter.MvFilterPhotoLayout;
import com.cydelor.edit.filter.MvFilterRenderLayout;
import com.cydelor.edit.filter.MvTmpRenderLayout;
import com.cydelor.edit.filter.VideoProgressSeekBar;

public abstract class MvFilterBinding extends androidx.databinding.ViewDataBinding {
    /**
     * Kept for subclasses and set through setLoadingState; the implementation here also registers
     * the LiveData so that its changes mark the binding dirty.
     */
    protected LiveData<Boolean> loadingState;

    protected LiveData<Boolean> selectedState;

    @NonNull
    public final ConstraintLayout filterPanel;

    @NonNull
    public final ConstraintLayout renderPanel;

    @NonNull
    public final ImageView filterIcon;

    @NonNull
    public final LottieAnimationView lottieView;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final MvFilterListView mvFilterListView;

    @NonNull
    public final MvFilterPhotoLayout mvFilterPhotoLayout;

    @NonNull
    public final VideoProgressSeekBar progressBar;

    @NonNull
    public final MvFilterRenderLayout renderLayout;

    @NonNull
    public final MvTmpRenderLayout tmpRenderLayout;

    /**
     * The only nullable view: it is null when the layout lacks the included panel, so callers must
     * check it before use.
     */
    @Nullable
    public final RelativeItemBinding includedPanel;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View topDivider;

    @NonNull
    public final View bottomDivider;

    /**
     * _localFieldCount is passed to ViewDataBinding unchanged; the views are stored as given,
     * without checks.
     */
    protected MvFilterBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout filterPanel, ConstraintLayout renderPanel, ImageView filterIcon, LottieAnimationView lottieView, ImageView closeIcon, MvFilterListView filterListView, MvFilterPhotoLayout photoLayout, VideoProgressSeekBar progressBar, MvFilterRenderLayout renderLayout, MvTmpRenderLayout tmpRenderLayout, RelativeItemBinding includedPanel, TextView titleText, View topDivider, View bottomDivider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.filterPanel = filterPanel;
        this.renderPanel = renderPanel;
        this.filterIcon = filterIcon;
        this.lottieView = lottieView;
        this.closeIcon = closeIcon;
        this.mvFilterListView = filterListView;
        this.mvFilterPhotoLayout = photoLayout;
        this.progressBar = progressBar;
        this.renderLayout = renderLayout;
        this.tmpRenderLayout = tmpRenderLayout;
        this.includedPanel = includedPanel;
        this.titleText = titleText;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
    }

    /**
     * The annotation allows null; the implementation here then binds the icon as not selected,
     * because safeUnbox of a null value gives false.
     */
    public abstract void setLoadingState(@Nullable LiveData<Boolean> loadingState);

    public abstract void setSelectedState(@Nullable LiveData<Boolean> selectedState);
}
