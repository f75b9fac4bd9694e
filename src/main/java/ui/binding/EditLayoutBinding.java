package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kyleduo.switchbutton.SwitchButton;
import com.cydelor.edit.R;

/**
 * Holds typed references to the views of R.layout.edit_layout. Instances come only from bind, or
 * from inflate, which calls bind. After either returns, every public field is non-null, because
 * bind throws before building the object if any one view is absent.
 */
public final class EditLayoutBinding implements ViewBinding {
    /**
     * Holds the view passed to bind, cast to ConstraintLayout. The layout's root element must
     * therefore be a ConstraintLayout or a subclass of it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each field type below is a contract with the layout. The view with the matching id must be
     * this class or a subclass, or bind fails with a ClassCastException at that lookup.
     */
    @NonNull
    public final ConstraintLayout bitmapLayout;

    @NonNull
    public final FrameLayout imageLayer;

    @NonNull
    public final CardView contourTab;

    @NonNull
    public final CardView contrastTab;

    @NonNull
    public final CardView cropTab;

    @NonNull
    public final CardView cutoutTab;

    @NonNull
    public final RecyclerView cutoutRecycler;

    /**
     * This is an AppCompatEditText rather than a plain text view, so the entry with this id must
     * be editable.
     */
    @NonNull
    public final AppCompatEditText headText;

    @NonNull
    public final FrameLayout hbAdjustView;

    @NonNull
    public final FrameLayout hbDelete;

    @NonNull
    public final FrameLayout hbDrawView;

    @NonNull
    public final FrameLayout hbFlip;

    /**
     * The four hotButton fields share one type. Swapping two of them in the constructor call
     * compiles and runs, but wires the wrong view to each name.
     */
    @NonNull
    public final ImageView hotButton1;

    @NonNull
    public final ImageView hotButton2;

    @NonNull
    public final ImageView hotButton3;

    @NonNull
    public final ImageView hotButton4;

    @NonNull
    public final AppCompatImageView iconEditText;

    @NonNull
    public final AppCompatImageView iconStyleText;

    @NonNull
    public final ImageView imageCutout;

    @NonNull
    public final ImageView imageDismiss;

    @NonNull
    public final ImageView imageScale;

    @NonNull
    public final ImageView imageTransmit;

    @NonNull
    public final ImageView imageTransmitViewIv;

    @NonNull
    public final ImageView imageTransmitViewSure;

    @NonNull
    public final ImageView imageText;

    @NonNull
    public final ImageView imageViewSure;

    @NonNull
    public final ImageView imageViewTransmit;

    @NonNull
    public final ImageView invert;

    @NonNull
    public final ImageView invertSure;

    @NonNull
    public final FrameLayout itAdjustView;

    @NonNull
    public final FrameLayout itDelete;

    @NonNull
    public final FrameLayout itDrawView;

    @NonNull
    public final FrameLayout itFlip;

    /**
     * These are typed as LinearLayoutCompat. Whatever sits at these ids must be that container
     * class, not an image view.
     */
    @NonNull
    public final LinearLayoutCompat ivColorOne;

    @NonNull
    public final LinearLayoutCompat ivColorTwo;

    @NonNull
    public final LinearLayoutCompat ivColorThree;

    @NonNull
    public final LinearLayoutCompat ivColorFour;

    /**
     * This is a Space, so it takes up layout room but draws nothing. Setting an image or
     * background on it has no visible effect.
     */
    @NonNull
    public final Space mainImageView;

    @NonNull
    public final RecyclerView rvPbWatercolor;

    @NonNull
    public final ScrollView sv2;

    /**
     * This is also a Space, sized and placed by the layout with nothing drawn.
     */
    @NonNull
    public final Space viewBlank;

    @NonNull
    public final Space viewBlur;

    /**
     * The type comes from the com.kyleduo.switchbutton library, so that library must stay on the
     * classpath for bind to load.
     */
    @NonNull
    public final SwitchButton isEnableLandmarkSwitcher;

    /**
     * Declared as TextView, so any TextView subclass in the layout satisfies it. Narrowing the
     * declared type would make bind stricter.
     */
    @NonNull
    public final TextView label;

    @NonNull
    public final RelativeLayout layoutColor;

    @NonNull
    public final AppCompatTextView textEdit;

    @NonNull
    public final AppCompatTextView textStyle;

    @NonNull
    public final AppCompatTextView textViewSure;

    @NonNull
    public final AppCompatTextView textView;

    @NonNull
    public final ImageView tgAutoFit;

    @NonNull
    public final TextView tutorial18;

    @NonNull
    public final AppCompatTextView undoText;

    /**
     * The five tab fields are the same type and sit next to each other in the argument lists.
     * Their positions in the constructor and in bind's call must line up one to one.
     */
    @NonNull
    public final AppCompatTextView viewSettingTab1;

    @NonNull
    public final AppCompatTextView viewSettingTab2;

    @NonNull
    public final AppCompatTextView viewSettingTab3;

    @NonNull
    public final AppCompatTextView viewSettingTab4;

    @NonNull
    public final AppCompatTextView viewSettingTab5;

    /**
     * Declared as TextView, unlike the AppCompatTextView tabs above it. The layout entry can be
     * any TextView.
     */
    @NonNull
    public final TextView viewSettingView;

    /**
     * Declared as plain View, so this id accepts any view class at all.
     */
    @NonNull
    public final View viewSettingBg;

    /**
     * This is private so that only bind, after checking every view, can create an instance. It
     * takes 60 arguments in all: the root followed by 59 children, each assigned by position. Many
     * neighbours share a type, for example hotButton1 to hotButton4 and viewSettingTab1 to
     * viewSettingTab5. A reordered argument therefore produces no compile error, only a miswired
     * field.
     */
    private EditLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout bitmapLayout,
                              @NonNull FrameLayout imageLayer, @NonNull CardView contourTab,
                              @NonNull CardView contrastTab, @NonNull CardView cropTab, @NonNull CardView cutoutTab,
                              @NonNull RecyclerView cutoutRecycler, @NonNull AppCompatEditText headText,
                              @NonNull FrameLayout hbAdjustView, @NonNull FrameLayout hbDelete,
                              @NonNull FrameLayout hbDrawView, @NonNull FrameLayout hbFlip,
                              @NonNull ImageView hotButton1, @NonNull ImageView hotButton2,
                              @NonNull ImageView hotButton3, @NonNull ImageView hotButton4,
                              @NonNull AppCompatImageView iconEditText, @NonNull AppCompatImageView iconStyleText,
                              @NonNull ImageView imageCutout, @NonNull ImageView imageDismiss,
                              @NonNull ImageView imageScale, @NonNull ImageView imageTransmit,
                              @NonNull ImageView imageTransmitViewIv, @NonNull ImageView imageTransmitViewSure,
                              @NonNull ImageView imageText, @NonNull ImageView imageViewSure,
                              @NonNull ImageView imageViewTransmit, @NonNull ImageView invert,
                              @NonNull ImageView invertSure, @NonNull FrameLayout itAdjustView,
                              @NonNull FrameLayout itDelete, @NonNull FrameLayout itDrawView,
                              @NonNull FrameLayout itFlip, @NonNull LinearLayoutCompat ivColorOne,
                              @NonNull LinearLayoutCompat ivColorTwo, @NonNull LinearLayoutCompat ivColorThree,
                              @NonNull LinearLayoutCompat ivColorFour, @NonNull Space mainImageView,
                              @NonNull RecyclerView rvPbWatercolor, @NonNull ScrollView sv2,
                              @NonNull Space viewBlank, @NonNull Space viewBlur,
                              @NonNull SwitchButton isEnableLandmarkSwitcher, @NonNull TextView label,
                              @NonNull RelativeLayout layoutColor, @NonNull AppCompatTextView textEdit,
                              @NonNull AppCompatTextView textStyle, @NonNull AppCompatTextView textViewSure,
                              @NonNull AppCompatTextView textView, @NonNull ImageView tgAutoFit,
                              @NonNull TextView tutorial18, @NonNull AppCompatTextView undoText,
                              @NonNull AppCompatTextView viewSettingTab1, @NonNull AppCompatTextView viewSettingTab2,
                              @NonNull AppCompatTextView viewSettingTab3, @NonNull AppCompatTextView viewSettingTab4,
                              @NonNull AppCompatTextView viewSettingTab5, @NonNull TextView viewSettingView,
                              @NonNull View viewSettingBg) {
        // These are plain field stores with no checks. The non-null guarantee rests entirely on
        // bind having tested each value.
        this.rootView = rootView;
        this.bitmapLayout = bitmapLayout;
        this.imageLayer = imageLayer;
        this.contourTab = contourTab;
        this.contrastTab = contrastTab;
        this.cropTab = cropTab;
        this.cutoutTab = cutoutTab;
        this.cutoutRecycler = cutoutRecycler;
        this.headText = headText;
        this.hbAdjustView = hbAdjustView;
        this.hbDelete = hbDelete;
        this.hbDrawView = hbDrawView;
        this.hbFlip = hbFlip;
        this.hotButton1 = hotButton1;
        this.hotButton2 = hotButton2;
        this.hotButton3 = hotButton3;
        this.hotButton4 = hotButton4;
        this.iconEditText = iconEditText;
        this.iconStyleText = iconStyleText;
        this.imageCutout = imageCutout;
        this.imageDismiss = imageDismiss;
        this.imageScale = imageScale;
        this.imageTransmit = imageTransmit;
        this.imageTransmitViewIv = imageTransmitViewIv;
        this.imageTransmitViewSure = imageTransmitViewSure;
        this.imageText = imageText;
        this.imageViewSure = imageViewSure;
        this.imageViewTransmit = imageViewTransmit;
        this.invert = invert;
        this.invertSure = invertSure;
        this.itAdjustView = itAdjustView;
        this.itDelete = itDelete;
        this.itDrawView = itDrawView;
        this.itFlip = itFlip;
        this.ivColorOne = ivColorOne;
        this.ivColorTwo = ivColorTwo;
        this.ivColorThree = ivColorThree;
        this.ivColorFour = ivColorFour;
        this.mainImageView = mainImageView;
        this.rvPbWatercolor = rvPbWatercolor;
        this.sv2 = sv2;
        this.viewBlank = viewBlank;
        this.viewBlur = viewBlur;
        this.isEnableLandmarkSwitcher = isEnableLandmarkSwitcher;
        this.label = label;
        this.layoutColor = layoutColor;
        this.textEdit = textEdit;
        this.textStyle = textStyle;
        this.textViewSure = textViewSure;
        this.textView = textView;
        this.tgAutoFit = tgAutoFit;
        this.tutorial18 = tutorial18;
        this.undoText = undoText;
        this.viewSettingTab1 = viewSettingTab1;
        this.viewSettingTab2 = viewSettingTab2;
        this.viewSettingTab3 = viewSettingTab3;
        this.viewSettingTab4 = viewSettingTab4;
        this.viewSettingTab5 = viewSettingTab5;
        this.viewSettingView = viewSettingView;
        this.viewSettingBg = viewSettingBg;
    }

    /**
     * Returns the same root object bind received, not a copy. This is the view to pass to
     * setContentView or to add to a container.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and leaves the root detached. With a null parent the inflater has
     * nothing to build layout params from, so the root's layout_width and layout_height attributes
     * are not turned into LayoutParams. Use the three-argument form when those matter.
     */
    @NonNull
    public static EditLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing false means a null parent is never dereferenced on this path.
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, or addView below throws a
     * NullPointerException. When it is false, parent may be null, and if given it only supplies
     * layout params.
     */
    @NonNull
    public static EditLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // This always inflates with attachToRoot false, even when the caller asked to attach. With
        // true, the inflater would return the parent rather than the layout root, and bind would
        // then look for children under the wrong view and cast it to ConstraintLayout.
        View root = inflater.inflate(R.layout.edit_layout, parent, false);
        // Attaching by hand after inflation keeps root pointing at the layout's own root view.
        if (attachToParent) {
            // The view joins the parent before bind checks its children. If bind then throws, the
            // partly checked view stays attached to parent.
            parent.addView(root);
        }
        // Binding happens after any attach. A failure here still leaves the view added.
        return bind(root);
    }

    /**
     * Looks up all 59 required children of rootView in a fixed order and stops at the first absent
     * one. No view in this layout is optional, so there is no path that returns with a null field.
     * Each lookup walks the view tree under rootView. Bind once per inflated view and keep the
     * result rather than calling this repeatedly.
     */
    @NonNull
    public static EditLayoutBinding bind(@NonNull View rootView) {
        // The id variable always holds the id of the lookup currently being tried. It is
        // reassigned before every search, so when a search returns null, the throw at the end can
        // name exactly that view.
        int id = R.id.bitmap_layout;
        // The lookup searches the descendants of rootView. The returned value is assigned straight
        // to the declared type, so a view with this id but of another class fails here with a
        // ClassCastException, not with the NullPointerException below.
        ConstraintLayout bitmapLayout = ViewBindings.findChildViewById(rootView, id);
        // Each check nests the next lookup inside it. Any null skips every remaining lookup and
        // falls through to the single throw. For example, if bitmap_layout is present but
        // image_layer is missing, only two lookups run and the message names image_layer.
        if (bitmapLayout != null) {
            id = R.id.image_layer;
            FrameLayout imageLayer = ViewBindings.findChildViewById(rootView, id);
            if (imageLayer != null) {
                id = R.id.contour_tab;
                CardView contourTab = ViewBindings.findChildViewById(rootView, id);
                if (contourTab != null) {
                    id = R.id.contrast_tab;
                    CardView contrastTab = ViewBindings.findChildViewById(rootView, id);
                    if (contrastTab != null) {
                        id = R.id.crop_tab;
                        CardView cropTab = ViewBindings.findChildViewById(rootView, id);
                        if (cropTab != null) {
                            id = R.id.cutout_tab;
                            CardView cutoutTab = ViewBindings.findChildViewById(rootView, id);
                            if (cutoutTab != null) {
                                id = R.id.cutout_recycler;
                                RecyclerView cutoutRecycler = ViewBindings.findChildViewById(rootView, id);
                                if (cutoutRecycler != null) {
                                    id = R.id.head_text;
                                    AppCompatEditText headText = ViewBindings.findChildViewById(rootView, id);
                                    if (headText != null) {
                                        id = R.id.hb_adjust_view;
                                        FrameLayout hbAdjustView = ViewBindings.findChildViewById(rootView, id);
                                        if (hbAdjustView != null) {
                                            id = R.id.hb_delete;
                                            FrameLayout hbDelete = ViewBindings.findChildViewById(rootView, id);
                                            if (hbDelete != null) {
                                                id = R.id.hb_draw_view;
                                                FrameLayout hbDrawView = ViewBindings.findChildViewById(rootView, id);
                                                if (hbDrawView != null) {
                                                    id = R.id.hb_flip;
                                                    FrameLayout hbFlip = ViewBindings.findChildViewById(rootView, id);
                                                    if (hbFlip != null) {
                                                        // This lookup order sets which missing view gets
                                                        // reported. If hot_button1 and hot_button2 are found
                                                        // but hot_button3 is not, the error names
                                                        // hot_button3, and hot_button4 and everything after
                                                        // it are never checked. Several ids can be absent at
                                                        // once while the message shows only the first.
                                                        id = R.id.hot_button1;
                                                        ImageView hotButton1 = ViewBindings.findChildViewById(rootView, id);
                                                        if (hotButton1 != null) {
                                                            id = R.id.hot_button2;
                                                            ImageView hotButton2 = ViewBindings.findChildViewById(rootView, id);
                                                            if (hotButton2 != null) {
                                                                id = R.id.hot_button3;
                                                                ImageView hotButton3 = ViewBindings.findChildViewById(rootView, id);
                                                                if (hotButton3 != null) {
                                                                    id = R.id.hot_button4;
                                                                    ImageView hotButton4 = ViewBindings.findChildViewById(rootView, id);
                                                                    if (hotButton4 != null) {
                                                                        id = R.id.icon_edit_text;
                                                                        AppCompatImageView iconEditText = ViewBindings.findChildViewById(rootView, id);
                                                                        if (iconEditText != null) {
                                                                            id = R.id.icon_style_text;
                                                                            AppCompatImageView iconStyleText = ViewBindings.findChildViewById(rootView, id);
                                                                            if (iconStyleText != null) {
                                                                                id = R.id.image_cutout;
                                                                                ImageView imageCutout = ViewBindings.findChildViewById(rootView, id);
                                                                                if (imageCutout != null) {
                                                                                    id = R.id.image_dismiss;
                                                                                    ImageView imageDismiss = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (imageDismiss != null) {
                                                                                        id = R.id.image_scale;
                                                                                        ImageView imageScale = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (imageScale != null) {
                                                                                            id = R.id.image_transmit;
                                                                                            ImageView imageTransmit = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (imageTransmit != null) {
                                                                                                id = R.id.image_transmit_view_iv;
                                                                                                ImageView imageTransmitViewIv = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (imageTransmitViewIv != null) {
                                                                                                    id = R.id.image_transmit_view_sure;
                                                                                                    ImageView imageTransmitViewSure = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (imageTransmitViewSure != null) {
                                                                                                        id = R.id.image_text;
                                                                                                        ImageView imageText = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (imageText != null) {
                                                                                                            id = R.id.image_view_sure;
                                                                                                            ImageView imageViewSure = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (imageViewSure != null) {
                                                                                                                id = R.id.image_view_transmit;
                                                                                                                ImageView imageViewTransmit = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (imageViewTransmit != null) {
                                                                                                                    id = R.id.invert;
                                                                                                                    ImageView invert = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (invert != null) {
                                                                                                                        id = R.id.invert_sure;
                                                                                                                        ImageView invertSure = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (invertSure != null) {
                                                                                                                            id = R.id.it_adjust_view;
                                                                                                                            FrameLayout itAdjustView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (itAdjustView != null) {
                                                                                                                                id = R.id.it_delete;
                                                                                                                                FrameLayout itDelete = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (itDelete != null) {
                                                                                                                                    id = R.id.it_draw_view;
                                                                                                                                    FrameLayout itDrawView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (itDrawView != null) {
                                                                                                                                        id = R.id.it_flip;
                                                                                                                                        FrameLayout itFlip = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (itFlip != null) {
                                                                                                                                            id = R.id.iv_color_one;
                                                                                                                                            LinearLayoutCompat ivColorOne = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (ivColorOne != null) {
                                                                                                                                                id = R.id.iv_color_two;
                                                                                                                                                LinearLayoutCompat ivColorTwo = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (ivColorTwo != null) {
                                                                                                                                                    id = R.id.iv_color_three;
                                                                                                                                                    LinearLayoutCompat ivColorThree = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (ivColorThree != null) {
                                                                                                                                                        id = R.id.iv_color_four;
                                                                                                                                                        LinearLayoutCompat ivColorFour = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if (ivColorFour != null) {
                                                                                                                                                            id = R.id.main_image_view;
                                                                                                                                                            Space mainImageView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            if (mainImageView != null) {
                                                                                                                                                                id = R.id.rv_pb_watercolor;
                                                                                                                                                                RecyclerView rvPbWatercolor = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                if (rvPbWatercolor != null) {
                                                                                                                                                                    id = R.id.sv2;
                                                                                                                                                                    ScrollView sv2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                    if (sv2 != null) {
                                                                                                                                                                        id = R.id.view_blank;
                                                                                                                                                                        Space viewBlank = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                        if (viewBlank != null) {
                                                                                                                                                                            id = R.id.view_blur;
                                                                                                                                                                            Space viewBlur = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                            if (viewBlur != null) {
                                                                                                                                                                                // Requires a SwitchButton at this id. A framework
                                                                                                                                                                                // Switch or SwitchCompat with the same id would fail
                                                                                                                                                                                // the cast at this line.
                                                                                                                                                                                id = R.id.is_enable_landmark_switcher;
                                                                                                                                                                                SwitchButton isEnableLandmarkSwitcher = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                if (isEnableLandmarkSwitcher != null) {
                                                                                                                                                                                    id = R.id.label;
                                                                                                                                                                                    TextView label = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                    if (label != null) {
                                                                                                                                                                                        id = R.id.layout_color;
                                                                                                                                                                                        RelativeLayout layoutColor = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                        if (layoutColor != null) {
                                                                                                                                                                                            id = R.id.text_edit;
                                                                                                                                                                                            AppCompatTextView textEdit = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                            if (textEdit != null) {
                                                                                                                                                                                                id = R.id.text_style;
                                                                                                                                                                                                AppCompatTextView textStyle = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                if (textStyle != null) {
                                                                                                                                                                                                    id = R.id.text_view_sure;
                                                                                                                                                                                                    AppCompatTextView textViewSure = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                    if (textViewSure != null) {
                                                                                                                                                                                                        id = R.id.text_view;
                                                                                                                                                                                                        AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                        if (textView != null) {
                                                                                                                                                                                                            id = R.id.tg_auto_fit;
                                                                                                                                                                                                            ImageView tgAutoFit = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                            if (tgAutoFit != null) {
                                                                                                                                                                                                                id = R.id.tutorial18;
                                                                                                                                                                                                                TextView tutorial18 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                if (tutorial18 != null) {
                                                                                                                                                                                                                    id = R.id.undo_text;
                                                                                                                                                                                                                    AppCompatTextView undoText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                    if (undoText != null) {
                                                                                                                                                                                                                        id = R.id.view_setting_tab1;
                                                                                                                                                                                                                        AppCompatTextView viewSettingTab1 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                        if (viewSettingTab1 != null) {
                                                                                                                                                                                                                            id = R.id.view_setting_tab2;
                                                                                                                                                                                                                            AppCompatTextView viewSettingTab2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                            if (viewSettingTab2 != null) {
                                                                                                                                                                                                                                id = R.id.view_setting_tab3;
                                                                                                                                                                                                                                AppCompatTextView viewSettingTab3 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                if (viewSettingTab3 != null) {
                                                                                                                                                                                                                                    id = R.id.view_setting_tab4;
                                                                                                                                                                                                                                    AppCompatTextView viewSettingTab4 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                    if (viewSettingTab4 != null) {
                                                                                                                                                                                                                                        id = R.id.view_setting_tab5;
                                                                                                                                                                                                                                        AppCompatTextView viewSettingTab5 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                        if (viewSettingTab5 != null) {
                                                                                                                                                                                                                                            id = R.id.view_setting_view;
                                                                                                                                                                                                                                            TextView viewSettingView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                            if (viewSettingView != null) {
                                                                                                                                                                                                                                                id = R.id.view_setting_bg;
                                                                                                                                                                                                                                                // The last and loosest lookup: any view class is
                                                                                                                                                                                                                                                // accepted here, so only a missing id can stop it.
                                                                                                                                                                                                                                                View viewSettingBg = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                if (viewSettingBg != null) {
                                                                                                                                                                                                                                                    // This is reached only when all 59 lookups returned
                                                                                                                                                                                                                                                    // non-null. The cast of rootView happens only now,
                                                                                                                                                                                                                                                    // so a root of the wrong class throws
                                                                                                                                                                                                                                                    // ClassCastException only after every child was
                                                                                                                                                                                                                                                    // found. The argument order must match the
                                                                                                                                                                                                                                                    // constructor parameter order exactly.
                                                                                                                                                                                                                                                    return new EditLayoutBinding((ConstraintLayout) rootView, bitmapLayout, imageLayer,
                                                                                                                                                                                                                                                            contourTab, contrastTab, cropTab, cutoutTab, cutoutRecycler,
                                                                                                                                                                                                                                                            headText, hbAdjustView, hbDelete, hbDrawView,
                                                                                                                                                                                                                                                            hbFlip, hotButton1, hotButton2, hotButton3,
                                                                                                                                                                                                                                                            hotButton4, iconEditText, iconStyleText, imageCutout,
                                                                                                                                                                                                                                                            imageDismiss, imageScale, imageTransmit, imageTransmitViewIv,
                                                                                                                                                                                                                                                            imageTransmitViewSure, imageText, imageViewSure, imageViewTransmit,
                                                                                                                                                                                                                                                            invert, invertSure, itAdjustView, itDelete,
                                                                                                                                                                                                                                                            itDrawView, itFlip, ivColorOne, ivColorTwo,
                                                                                                                                                                                                                                                            ivColorThree, ivColorFour, mainImageView, rvPbWatercolor,
                                                                                                                                                                                                                                                            sv2, viewBlank, viewBlur, isEnableLandmarkSwitcher,
                                                                                                                                                                                                                                                            label, layoutColor, textEdit, textStyle,
                                                                                                                                                                                                                                                            textViewSure, textView, tgAutoFit, tutorial18,
                                                                                                                                                                                                                                                            undoText, viewSettingTab1, viewSettingTab2, viewSettingTab3,
                                                                                                                                                                                                                                                            viewSettingTab4, viewSettingTab5, viewSettingView, viewSettingBg);
                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                            }
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                    }
                                                                                                                                                                                                                }
                                                                                                                                                                                                            }
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only after some lookup returned null. At that point id holds that
        // lookup's id. getResourceName turns it into a readable package:type/name string for the
        // message. The exception is a NullPointerException rather than a checked exception, so
        // callers are not forced to handle it.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
