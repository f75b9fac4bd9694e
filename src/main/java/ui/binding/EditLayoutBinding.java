/*
 * Holds typed references to the views of the edit_layout resource, whose root is a
 * ConstraintLayout. Callers either use one of the two inflate overloads, which both finish in
 * bind, or call bind directly on a view tree they already have. bind looks up each child by
 * resource ID in a fixed sequence. It stops at the first ID it cannot find and throws a
 * NullPointerException naming that ID; otherwise it hands every view to the private constructor.
 * Every field is final and set only there, so an instance keeps pointing at the same view objects
 * for as long as it is held.
 */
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

public final class EditLayoutBinding implements ViewBinding {
    /**
     * Holds the tree passed to bind, cast to ConstraintLayout. It is private, so callers reach it
     * only through getRoot, and every other field is a view found beneath it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound from cl_images, the first ID bind tries, so a tree that lacks it fails on this name
     * before any other lookup runs.
     */
    @NonNull
    public final ConstraintLayout clImages;

    /**
     * Bound from fl_single_image, the second lookup. The view found under that ID must be a
     * FrameLayout or a subclass, or the assignment in bind throws ClassCastException instead of
     * the missing-view exception.
     */
    @NonNull
    public final FrameLayout flSingleImage;

    /**
     * Bound from cv_duo_1. When the tree has no view with this ID, bind names cv_duo_1 in its
     * exception even if cv_duo_2 and cv_single are also absent, because only the first failing ID
     * is reported.
     */
    @NonNull
    public final CardView cvDuo1;

    /**
     * Bound from cv_duo_2, looked up straight after cv_duo_1 and only once that one has been
     * found.
     */
    @NonNull
    public final CardView cvDuo2;

    /**
     * Bound from cv_single, the fifth required lookup in bind.
     */
    @NonNull
    public final CardView cvSingle;

    /**
     * Bound from cutout_tab, the last of the four CardView lookups, which bind performs one after
     * another.
     */
    @NonNull
    public final CardView cutoutTab;

    /**
     * Bound from duo_ratio_list_rv. bind only stores this RecyclerView reference; it sets no
     * adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView duoRatioListRv;

    /**
     * Bound from et_prompt. The view found under that ID must be an AppCompatEditText instance or
     * a subclass, or the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final AppCompatEditText etPrompt;

    /**
     * Bound from fl_duo_crop_1, the ninth lookup, which runs only after et_prompt has been found.
     */
    @NonNull
    public final FrameLayout flDuoCrop1;

    /**
     * Bound from fl_duo_crop_2. All four crop fields are FrameLayout and are passed to the
     * constructor next to one another in the same order as they are looked up.
     */
    @NonNull
    public final FrameLayout flDuoCrop2;

    /**
     * Bound from fl_single_crop_1. If both single crop IDs are missing, the exception names only
     * fl_single_crop_1, since its lookup comes first.
     */
    @NonNull
    public final FrameLayout flSingleCrop1;

    /**
     * Bound from fl_single_crop_2, the twelfth lookup and the last one before the ivReplace group.
     */
    @NonNull
    public final FrameLayout flSingleCrop2;

    /**
     * The four ivReplace fields share one type. Swapping two of them in the constructor call
     * compiles and runs, but wires the wrong view to each name.
     */
    @NonNull
    public final ImageView ivReplace1;

    /**
     * Bound from iv_replace_2, which is looked up only after iv_replace_1 has been found.
     */
    @NonNull
    public final ImageView ivReplace2;

    /**
     * Bound from iv_replace_3.
     */
    @NonNull
    public final ImageView ivReplace3;

    /**
     * Bound from iv_replace_4, the sixteenth lookup, which closes the ivReplace group.
     */
    @NonNull
    public final ImageView ivReplace4;

    /**
     * Bound from iv_generate_icon. Unlike the ImageView fields around it, this field and ivGuide
     * are declared as AppCompatImageView, so the found view must be that class or a subclass.
     */
    @NonNull
    public final AppCompatImageView ivGenerateIcon;

    /**
     * Bound from iv_guide, the eighteenth lookup.
     */
    @NonNull
    public final AppCompatImageView ivGuide;

    /**
     * Bound from iv_back. It opens a run of plain ImageView fields that continues through
     * invertSure, all looked up one after another in bind.
     */
    @NonNull
    public final ImageView ivBack;

    /**
     * Bound from iv_clear_prompt.
     */
    @NonNull
    public final ImageView ivClearPrompt;

    /**
     * Bound from iv_desc, the twenty-first lookup.
     */
    @NonNull
    public final ImageView ivDesc;

    /**
     * Bound from v_duo_edit_1 and typed ImageView, so the view under that ID must be an ImageView
     * or a subclass.
     */
    @NonNull
    public final ImageView vDuoEdit1;

    /**
     * Bound from v_duo_edit_2.
     */
    @NonNull
    public final ImageView vDuoEdit2;

    /**
     * Bound from v_single_edit_1.
     */
    @NonNull
    public final ImageView vSingleEdit1;

    /**
     * Bound from v_single_edit_2, the twenty-fifth lookup.
     */
    @NonNull
    public final ImageView vSingleEdit2;

    /**
     * Bound from image_view_sure.
     */
    @NonNull
    public final ImageView imageViewSure;

    /**
     * Bound from image_view_transmit.
     */
    @NonNull
    public final ImageView imageViewTransmit;

    /**
     * Bound from invert; the ID and the field share the same name.
     */
    @NonNull
    public final ImageView invert;

    /**
     * Bound from invert_sure, the last of the plain ImageView run that starts at ivBack.
     */
    @NonNull
    public final ImageView invertSure;

    /**
     * Bound from btn_generate and typed FrameLayout, so the view under that ID must be a
     * FrameLayout or a subclass rather than some other clickable widget class.
     */
    @NonNull
    public final FrameLayout btnGenerate;

    /**
     * Bound from status_bar, another FrameLayout.
     */
    @NonNull
    public final FrameLayout statusBar;

    /**
     * Bound from bottom_panel.
     */
    @NonNull
    public final FrameLayout bottomPanel;

    /**
     * Bound from mask_view, the last FrameLayout lookup before the LinearLayoutCompat group.
     */
    @NonNull
    public final FrameLayout maskView;

    /**
     * Bound from ll_image_area, the first of four LinearLayoutCompat lookups, which run through
     * top_bar.
     */
    @NonNull
    public final LinearLayoutCompat llImageArea;

    /**
     * Bound from ll_prompt.
     */
    @NonNull
    public final LinearLayoutCompat llPrompt;

    /**
     * Bound from ll_single_image.
     */
    @NonNull
    public final LinearLayoutCompat llSingleImage;

    /**
     * Bound from top_bar, the last LinearLayoutCompat lookup.
     */
    @NonNull
    public final LinearLayoutCompat topBar;

    /**
     * Bound from multi_bottom_space and typed Space, so the layout must place a Space, or a
     * subclass of it, under that ID.
     */
    @NonNull
    public final Space multiBottomSpace;

    /**
     * Bound from ratio_list_rv_single. It is the second RecyclerView and is looked up well after
     * duoRatioListRv, with the ImageView, FrameLayout and LinearLayoutCompat lookups in between.
     */
    @NonNull
    public final RecyclerView ratioListRvSingle;

    /**
     * Bound from scroll_view and typed as the platform ScrollView.
     */
    @NonNull
    public final ScrollView scrollView;

    /**
     * Bound from single_bottom_space, another Space.
     */
    @NonNull
    public final Space singleBottomSpace;

    /**
     * Bound from view_blur and typed Space, like multiBottomSpace and singleBottomSpace.
     */
    @NonNull
    public final Space viewBlur;

    /**
     * Bound from switch_quality. Its type comes from the com.kyleduo.switchbutton library, so the
     * view under that ID must be that SwitchButton class or a subclass.
     */
    @NonNull
    public final SwitchButton switchQuality;

    /**
     * Bound from tv_prompt_title and typed as plain TextView, so any TextView subclass under that
     * ID passes the cast.
     */
    @NonNull
    public final TextView tvPromptTitle;

    /** The prompt's character count (TextLimitWatcher). */
    @NonNull
    public final TextView textThird;

    /**
     * Bound from content_panel; it is the only RelativeLayout field.
     */
    @NonNull
    public final RelativeLayout contentPanel;

    /**
     * Bound from tv_solo and typed AppCompatTextView, so a view under that ID that is only a plain
     * TextView fails the cast in bind.
     */
    @NonNull
    public final AppCompatTextView tvSolo;

    /**
     * Bound from tv_duo, looked up directly after tv_solo.
     */
    @NonNull
    public final AppCompatTextView tvDuo;

    /**
     * Bound from tv_generate.
     */
    @NonNull
    public final AppCompatTextView tvGenerate;

    /**
     * Bound from tv_model_name.
     */
    @NonNull
    public final AppCompatTextView tvModelName;

    /**
     * Bound from tg_auto_fit and typed ImageView, although it sits among AppCompatTextView fields
     * in both the constructor and bind.
     */
    @NonNull
    public final ImageView tgAutoFit;

    /**
     * Bound from tutorial18 and typed plain TextView, so an AppCompatTextView under that ID also
     * satisfies the cast.
     */
    @NonNull
    public final TextView tutorial18;

    /**
     * Bound from tv_model_desc.
     */
    @NonNull
    public final AppCompatTextView tvModelDesc;

    /**
     * Bound from tv_prompt_1.
     */
    @NonNull
    public final AppCompatTextView tvPrompt1;

    /**
     * Bound from tv_prompt_2.
     */
    @NonNull
    public final AppCompatTextView tvPrompt2;

    /**
     * Bound from tv_prompt_3.
     */
    @NonNull
    public final AppCompatTextView tvPrompt3;

    /**
     * Bound from view_setting_tab4.
     */
    @NonNull
    public final AppCompatTextView viewSettingTab4;

    /**
     * Bound from view_setting_tab5.
     */
    @NonNull
    public final AppCompatTextView viewSettingTab5;

    /**
     * Bound from view_setting_view and typed plain TextView.
     */
    @NonNull
    public final TextView viewSettingView;

    /**
     * Bound from view_setting_bg and typed plain View, so any view class under that ID is
     * accepted. It is the fifty-ninth and last required lookup in bind.
     */
    @NonNull
    public final View viewSettingBg;

    /**
     * This is private so that only bind, after checking every view, can create an instance. It
     * takes 60 arguments in all: the root followed by 59 children, each assigned by position. Many
     * neighbours share a type, for example ivReplace1 to ivReplace4 and tvPrompt1 to
     * viewSettingTab5. A reordered argument therefore produces no compile error, only a miswired
     * field.
     */
    private EditLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clImages,
                              @NonNull FrameLayout flSingleImage, @NonNull CardView cvDuo1,
                              @NonNull CardView cvDuo2, @NonNull CardView cvSingle, @NonNull CardView cutoutTab,
                              @NonNull RecyclerView duoRatioListRv, @NonNull AppCompatEditText etPrompt,
                              @NonNull FrameLayout flDuoCrop1, @NonNull FrameLayout flDuoCrop2,
                              @NonNull FrameLayout flSingleCrop1, @NonNull FrameLayout flSingleCrop2,
                              @NonNull ImageView ivReplace1, @NonNull ImageView ivReplace2,
                              @NonNull ImageView ivReplace3, @NonNull ImageView ivReplace4,
                              @NonNull AppCompatImageView ivGenerateIcon, @NonNull AppCompatImageView ivGuide,
                              @NonNull ImageView ivBack, @NonNull ImageView ivClearPrompt,
                              @NonNull ImageView ivDesc, @NonNull ImageView vDuoEdit1,
                              @NonNull ImageView vDuoEdit2, @NonNull ImageView vSingleEdit1,
                              @NonNull ImageView vSingleEdit2, @NonNull ImageView imageViewSure,
                              @NonNull ImageView imageViewTransmit, @NonNull ImageView invert,
                              @NonNull ImageView invertSure, @NonNull FrameLayout btnGenerate,
                              @NonNull FrameLayout statusBar, @NonNull FrameLayout bottomPanel,
                              @NonNull FrameLayout maskView, @NonNull LinearLayoutCompat llImageArea,
                              @NonNull LinearLayoutCompat llPrompt, @NonNull LinearLayoutCompat llSingleImage,
                              @NonNull LinearLayoutCompat topBar, @NonNull Space multiBottomSpace,
                              @NonNull RecyclerView ratioListRvSingle, @NonNull ScrollView scrollView,
                              @NonNull Space singleBottomSpace, @NonNull Space viewBlur,
                              @NonNull SwitchButton switchQuality, @NonNull TextView tvPromptTitle,
                              @NonNull RelativeLayout contentPanel, @NonNull AppCompatTextView tvSolo,
                              @NonNull AppCompatTextView tvDuo, @NonNull AppCompatTextView tvGenerate,
                              @NonNull AppCompatTextView tvModelName, @NonNull ImageView tgAutoFit,
                              @NonNull TextView tutorial18, @NonNull AppCompatTextView tvModelDesc,
                              @NonNull AppCompatTextView tvPrompt1, @NonNull AppCompatTextView tvPrompt2,
                              @NonNull AppCompatTextView tvPrompt3, @NonNull AppCompatTextView viewSettingTab4,
                              @NonNull AppCompatTextView viewSettingTab5, @NonNull TextView viewSettingView,
                              @NonNull View viewSettingBg, @NonNull TextView textThird) {
        // Each line copies one parameter into the field of the same name. No view is looked up,
        // checked or changed here, because bind has already resolved all of them before calling
        // in.
        this.rootView = rootView;
        this.clImages = clImages;
        this.flSingleImage = flSingleImage;
        this.cvDuo1 = cvDuo1;
        this.cvDuo2 = cvDuo2;
        this.cvSingle = cvSingle;
        this.cutoutTab = cutoutTab;
        this.duoRatioListRv = duoRatioListRv;
        this.etPrompt = etPrompt;
        this.flDuoCrop1 = flDuoCrop1;
        this.flDuoCrop2 = flDuoCrop2;
        this.flSingleCrop1 = flSingleCrop1;
        this.flSingleCrop2 = flSingleCrop2;
        this.ivReplace1 = ivReplace1;
        this.ivReplace2 = ivReplace2;
        this.ivReplace3 = ivReplace3;
        this.ivReplace4 = ivReplace4;
        this.ivGenerateIcon = ivGenerateIcon;
        this.ivGuide = ivGuide;
        this.ivBack = ivBack;
        this.ivClearPrompt = ivClearPrompt;
        this.ivDesc = ivDesc;
        this.vDuoEdit1 = vDuoEdit1;
        this.vDuoEdit2 = vDuoEdit2;
        this.vSingleEdit1 = vSingleEdit1;
        this.vSingleEdit2 = vSingleEdit2;
        this.imageViewSure = imageViewSure;
        this.imageViewTransmit = imageViewTransmit;
        this.invert = invert;
        this.invertSure = invertSure;
        this.btnGenerate = btnGenerate;
        this.statusBar = statusBar;
        this.bottomPanel = bottomPanel;
        this.maskView = maskView;
        this.llImageArea = llImageArea;
        this.llPrompt = llPrompt;
        this.llSingleImage = llSingleImage;
        this.topBar = topBar;
        this.multiBottomSpace = multiBottomSpace;
        this.ratioListRvSingle = ratioListRvSingle;
        this.scrollView = scrollView;
        this.singleBottomSpace = singleBottomSpace;
        this.viewBlur = viewBlur;
        this.switchQuality = switchQuality;
        this.tvPromptTitle = tvPromptTitle;
        this.contentPanel = contentPanel;
        this.tvSolo = tvSolo;
        this.tvDuo = tvDuo;
        this.tvGenerate = tvGenerate;
        this.tvModelName = tvModelName;
        this.tgAutoFit = tgAutoFit;
        this.tutorial18 = tutorial18;
        this.tvModelDesc = tvModelDesc;
        this.tvPrompt1 = tvPrompt1;
        this.tvPrompt2 = tvPrompt2;
        this.tvPrompt3 = tvPrompt3;
        this.viewSettingTab4 = viewSettingTab4;
        this.viewSettingTab5 = viewSettingTab5;
        this.viewSettingView = viewSettingView;
        this.viewSettingBg = viewSettingBg;
        // textThird is assigned last, matching its place as the final parameter, although its
        // field is declared between tvPromptTitle and contentPanel.
        this.textThird = textThird;
    }

    /**
     * This narrows the ViewBinding contract to ConstraintLayout through a covariant return. For an
     * instance made by inflate, it is the freshly inflated layout root, whether or not that root
     * was attached to a parent.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attachment. With no parent, LayoutInflater builds no
     * LayoutParams for the root from its XML layout attributes; the container it is later added to
     * decides them.
     */
    @NonNull
    public static EditLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing parent lets the inflater build LayoutParams for the root suited to the parent's
     * type. When attachToParent is true, parent must not be null, because addView is called on it.
     */
    @NonNull
    public static EditLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // false here makes inflate return the layout root itself. With true, LayoutInflater would
        // return parent instead, and bind would then search the wrong tree and try to cast parent
        // to ConstraintLayout.
        View root = inflater.inflate(R.layout.edit_layout, parent, false);
        // Attaching happens before bind, so if bind throws, the inflated root stays added to
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both inflate paths end here, so a layout missing any required ID fails the same way
        // whichever entry point the caller used.
        return bind(root);
    }

    /**
     * Each lookup sits inside the previous one's null check, so the first absent ID ends the
     * search and later IDs are never tried. rootView is cast to ConstraintLayout only once every
     * required child is found, so a tree rooted in another class fails with ClassCastException
     * rather than the missing-view message.
     */
    @NonNull
    public static EditLayoutBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress, because the throw at the end reads it.
        // Each step must update id before its own lookup, or the message would name the previous
        // view instead of the missing one.
        int id = R.id.cl_images;
        // findChildViewById searches the children of rootView and their descendants, not rootView
        // itself, and returns null when nothing matches. If a duplicated ID exists, the first
        // match in child order wins. Its generic result is cast to the declared type here, so a
        // view of another class under this ID throws ClassCastException on this line.
        ConstraintLayout clImages = ViewBindings.findChildViewById(rootView, id);
        // A null here skips the entire nested block and falls through to the throw with id still
        // set to cl_images.
        if (clImages != null) {
            id = R.id.fl_single_image;
            FrameLayout flSingleImage = ViewBindings.findChildViewById(rootView, id);
            if (flSingleImage != null) {
                id = R.id.cv_duo_1;
                // From here on, each step follows the same pattern: set id, look up the view, then
                // continue only if it is non-null.
                CardView cvDuo1 = ViewBindings.findChildViewById(rootView, id);
                if (cvDuo1 != null) {
                    id = R.id.cv_duo_2;
                    CardView cvDuo2 = ViewBindings.findChildViewById(rootView, id);
                    if (cvDuo2 != null) {
                        id = R.id.cv_single;
                        CardView cvSingle = ViewBindings.findChildViewById(rootView, id);
                        if (cvSingle != null) {
                            id = R.id.cutout_tab;
                            CardView cutoutTab = ViewBindings.findChildViewById(rootView, id);
                            if (cutoutTab != null) {
                                id = R.id.duo_ratio_list_rv;
                                // This lookup needs the view under duo_ratio_list_rv to be a
                                // RecyclerView; a ListView or other adapter view there fails the
                                // cast here.
                                RecyclerView duoRatioListRv = ViewBindings.findChildViewById(rootView, id);
                                if (duoRatioListRv != null) {
                                    id = R.id.et_prompt;
                                    // et_prompt must resolve to an AppCompatEditText. The check is
                                    // on the object's runtime class, not on the tag written in the
                                    // layout file.
                                    AppCompatEditText etPrompt = ViewBindings.findChildViewById(rootView, id);
                                    if (etPrompt != null) {
                                        id = R.id.fl_duo_crop_1;
                                        FrameLayout flDuoCrop1 = ViewBindings.findChildViewById(rootView, id);
                                        if (flDuoCrop1 != null) {
                                            id = R.id.fl_duo_crop_2;
                                            FrameLayout flDuoCrop2 = ViewBindings.findChildViewById(rootView, id);
                                            if (flDuoCrop2 != null) {
                                                id = R.id.fl_single_crop_1;
                                                FrameLayout flSingleCrop1 = ViewBindings.findChildViewById(rootView, id);
                                                if (flSingleCrop1 != null) {
                                                    id = R.id.fl_single_crop_2;
                                                    FrameLayout flSingleCrop2 = ViewBindings.findChildViewById(rootView, id);
                                                    if (flSingleCrop2 != null) {
                                                        id = R.id.iv_replace_1;
                                                        // The four ivReplace lookups run in ID order 1 to 4,
                                                        // and each result feeds the constructor in that same
                                                        // order.
                                                        ImageView ivReplace1 = ViewBindings.findChildViewById(rootView, id);
                                                        if (ivReplace1 != null) {
                                                            id = R.id.iv_replace_2;
                                                            ImageView ivReplace2 = ViewBindings.findChildViewById(rootView, id);
                                                            if (ivReplace2 != null) {
                                                                id = R.id.iv_replace_3;
                                                                ImageView ivReplace3 = ViewBindings.findChildViewById(rootView, id);
                                                                if (ivReplace3 != null) {
                                                                    id = R.id.iv_replace_4;
                                                                    ImageView ivReplace4 = ViewBindings.findChildViewById(rootView, id);
                                                                    if (ivReplace4 != null) {
                                                                        id = R.id.iv_generate_icon;
                                                                        // The declared type changes here to
                                                                        // AppCompatImageView, for iv_generate_icon and
                                                                        // iv_guide only; the lookups either side of them use
                                                                        // ImageView.
                                                                        AppCompatImageView ivGenerateIcon = ViewBindings.findChildViewById(rootView, id);
                                                                        if (ivGenerateIcon != null) {
                                                                            id = R.id.iv_guide;
                                                                            AppCompatImageView ivGuide = ViewBindings.findChildViewById(rootView, id);
                                                                            if (ivGuide != null) {
                                                                                id = R.id.iv_back;
                                                                                ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
                                                                                if (ivBack != null) {
                                                                                    id = R.id.iv_clear_prompt;
                                                                                    ImageView ivClearPrompt = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (ivClearPrompt != null) {
                                                                                        id = R.id.iv_desc;
                                                                                        // If this lookup is the one that returns null, the
                                                                                        // first 20 lookups have already succeeded. id still
                                                                                        // equals R.id.iv_desc, and the message ends with
                                                                                        // id/iv_desc.
                                                                                        ImageView ivDesc = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (ivDesc != null) {
                                                                                            id = R.id.v_duo_edit_1;
                                                                                            ImageView vDuoEdit1 = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (vDuoEdit1 != null) {
                                                                                                id = R.id.v_duo_edit_2;
                                                                                                ImageView vDuoEdit2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (vDuoEdit2 != null) {
                                                                                                    id = R.id.v_single_edit_1;
                                                                                                    ImageView vSingleEdit1 = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (vSingleEdit1 != null) {
                                                                                                        id = R.id.v_single_edit_2;
                                                                                                        ImageView vSingleEdit2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (vSingleEdit2 != null) {
                                                                                                            id = R.id.image_view_sure;
                                                                                                            // The lookups from image_view_sure through
                                                                                                            // invert_sure all use ImageView and follow one
                                                                                                            // another with nothing in between.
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
                                                                                                                            id = R.id.btn_generate;
                                                                                                                            // btn_generate is looked up as a FrameLayout, the
                                                                                                                            // same type as the status_bar, bottom_panel and
                                                                                                                            // mask_view lookups that follow it.
                                                                                                                            FrameLayout btnGenerate = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (btnGenerate != null) {
                                                                                                                                id = R.id.status_bar;
                                                                                                                                FrameLayout statusBar = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (statusBar != null) {
                                                                                                                                    id = R.id.bottom_panel;
                                                                                                                                    FrameLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (bottomPanel != null) {
                                                                                                                                        id = R.id.mask_view;
                                                                                                                                        FrameLayout maskView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (maskView != null) {
                                                                                                                                            id = R.id.ll_image_area;
                                                                                                                                            // The four LinearLayoutCompat lookups start here;
                                                                                                                                            // any view under these IDs must be a
                                                                                                                                            // LinearLayoutCompat or a subclass.
                                                                                                                                            LinearLayoutCompat llImageArea = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (llImageArea != null) {
                                                                                                                                                id = R.id.ll_prompt;
                                                                                                                                                LinearLayoutCompat llPrompt = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (llPrompt != null) {
                                                                                                                                                    id = R.id.ll_single_image;
                                                                                                                                                    LinearLayoutCompat llSingleImage = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (llSingleImage != null) {
                                                                                                                                                        id = R.id.top_bar;
                                                                                                                                                        LinearLayoutCompat topBar = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if (topBar != null) {
                                                                                                                                                            id = R.id.multi_bottom_space;
                                                                                                                                                            // multi_bottom_space, single_bottom_space and
                                                                                                                                                            // view_blur must each resolve to a Space.
                                                                                                                                                            Space multiBottomSpace = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            if (multiBottomSpace != null) {
                                                                                                                                                                id = R.id.ratio_list_rv_single;
                                                                                                                                                                RecyclerView ratioListRvSingle = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                if (ratioListRvSingle != null) {
                                                                                                                                                                    id = R.id.scroll_view;
                                                                                                                                                                    ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                    if (scrollView != null) {
                                                                                                                                                                        id = R.id.single_bottom_space;
                                                                                                                                                                        Space singleBottomSpace = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                        if (singleBottomSpace != null) {
                                                                                                                                                                            id = R.id.view_blur;
                                                                                                                                                                            Space viewBlur = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                            if (viewBlur != null) {
                                                                                                                                                                                id = R.id.switch_quality;
                                                                                                                                                                                // switch_quality must resolve to the third-party
                                                                                                                                                                                // SwitchButton class imported at the top of the
                                                                                                                                                                                // file.
                                                                                                                                                                                SwitchButton switchQuality = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                if (switchQuality != null) {
                                                                                                                                                                                    id = R.id.tv_prompt_title;
                                                                                                                                                                                    TextView tvPromptTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                    if (tvPromptTitle != null) {
                                                                                                                                                                                        id = R.id.content_panel;
                                                                                                                                                                                        // content_panel is the only lookup that expects a
                                                                                                                                                                                        // RelativeLayout.
                                                                                                                                                                                        RelativeLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                        if (contentPanel != null) {
                                                                                                                                                                                            id = R.id.tv_solo;
                                                                                                                                                                                            AppCompatTextView tvSolo = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                            if (tvSolo != null) {
                                                                                                                                                                                                id = R.id.tv_duo;
                                                                                                                                                                                                AppCompatTextView tvDuo = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                if (tvDuo != null) {
                                                                                                                                                                                                    id = R.id.tv_generate;
                                                                                                                                                                                                    AppCompatTextView tvGenerate = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                    if (tvGenerate != null) {
                                                                                                                                                                                                        id = R.id.tv_model_name;
                                                                                                                                                                                                        AppCompatTextView tvModelName = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                        if (tvModelName != null) {
                                                                                                                                                                                                            id = R.id.tg_auto_fit;
                                                                                                                                                                                                            // tg_auto_fit is looked up as an ImageView between
                                                                                                                                                                                                            // two text lookups, so its declared type differs
                                                                                                                                                                                                            // from its neighbours.
                                                                                                                                                                                                            ImageView tgAutoFit = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                            if (tgAutoFit != null) {
                                                                                                                                                                                                                id = R.id.tutorial18;
                                                                                                                                                                                                                TextView tutorial18 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                if (tutorial18 != null) {
                                                                                                                                                                                                                    id = R.id.tv_model_desc;
                                                                                                                                                                                                                    AppCompatTextView tvModelDesc = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                    if (tvModelDesc != null) {
                                                                                                                                                                                                                        id = R.id.tv_prompt_1;
                                                                                                                                                                                                                        AppCompatTextView tvPrompt1 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                        if (tvPrompt1 != null) {
                                                                                                                                                                                                                            id = R.id.tv_prompt_2;
                                                                                                                                                                                                                            AppCompatTextView tvPrompt2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                            if (tvPrompt2 != null) {
                                                                                                                                                                                                                                id = R.id.tv_prompt_3;
                                                                                                                                                                                                                                AppCompatTextView tvPrompt3 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                if (tvPrompt3 != null) {
                                                                                                                                                                                                                                    id = R.id.view_setting_tab4;
                                                                                                                                                                                                                                    // view_setting_tab4 and view_setting_tab5 are both
                                                                                                                                                                                                                                    // AppCompatTextView and are passed to the
                                                                                                                                                                                                                                    // constructor one after the other.
                                                                                                                                                                                                                                    AppCompatTextView viewSettingTab4 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                    if (viewSettingTab4 != null) {
                                                                                                                                                                                                                                        id = R.id.view_setting_tab5;
                                                                                                                                                                                                                                        AppCompatTextView viewSettingTab5 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                        if (viewSettingTab5 != null) {
                                                                                                                                                                                                                                            id = R.id.view_setting_view;
                                                                                                                                                                                                                                            TextView viewSettingView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                            if (viewSettingView != null) {
                                                                                                                                                                                                                                                id = R.id.view_setting_bg;
                                                                                                                                                                                                                                                // This is the last required lookup. Typed as plain
                                                                                                                                                                                                                                                // View, it can fail only by being absent, never by
                                                                                                                                                                                                                                                // ClassCastException.
                                                                                                                                                                                                                                                View viewSettingBg = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                if (viewSettingBg != null) {
                                                                                                                                                                                                                                                    // Unlike every other lookup, this one passes
                                                                                                                                                                                                                                                    // R.id.text_third directly, leaves id unchanged and
                                                                                                                                                                                                                                                    // has no null check. A tree without text_third still
                                                                                                                                                                                                                                                    // binds, and textThird then holds whatever
                                                                                                                                                                                                                                                    // findChildViewById returned.
                                                                                                                                                                                                                                                    TextView textThird = ViewBindings.findChildViewById(rootView, R.id.text_third);
                                                                                                                                                                                                                                                    // Reached only when every required lookup returned
                                                                                                                                                                                                                                                    // non-null. The unchecked cast of rootView happens
                                                                                                                                                                                                                                                    // here, after all children are resolved, and the
                                                                                                                                                                                                                                                    // arguments follow the constructor's parameter
                                                                                                                                                                                                                                                    // order, which ends with textThird.
                                                                                                                                                                                                                                                    return new EditLayoutBinding((ConstraintLayout) rootView, clImages, flSingleImage,
                                                                                                                                                                                                                                                            cvDuo1, cvDuo2, cvSingle, cutoutTab, duoRatioListRv,
                                                                                                                                                                                                                                                            etPrompt, flDuoCrop1, flDuoCrop2, flSingleCrop1,
                                                                                                                                                                                                                                                            flSingleCrop2, ivReplace1, ivReplace2, ivReplace3,
                                                                                                                                                                                                                                                            ivReplace4, ivGenerateIcon, ivGuide, ivBack,
                                                                                                                                                                                                                                                            ivClearPrompt, ivDesc, vDuoEdit1, vDuoEdit2,
                                                                                                                                                                                                                                                            vSingleEdit1, vSingleEdit2, imageViewSure, imageViewTransmit,
                                                                                                                                                                                                                                                            invert, invertSure, btnGenerate, statusBar,
                                                                                                                                                                                                                                                            bottomPanel, maskView, llImageArea, llPrompt,
                                                                                                                                                                                                                                                            llSingleImage, topBar, multiBottomSpace, ratioListRvSingle,
                                                                                                                                                                                                                                                            scrollView, singleBottomSpace, viewBlur, switchQuality,
                                                                                                                                                                                                                                                            tvPromptTitle, contentPanel, tvSolo, tvDuo,
                                                                                                                                                                                                                                                            tvGenerate, tvModelName, tgAutoFit, tutorial18,
                                                                                                                                                                                                                                                            tvModelDesc, tvPrompt1, tvPrompt2, tvPrompt3,
                                                                                                                                                                                                                                                            viewSettingTab4, viewSettingTab5, viewSettingView, viewSettingBg, textThird);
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
        // Reached only by falling out of the nesting after some lookup returned null.
        // getResourceName renders id in package:type/entry form, so a missing iv_desc produces a
        // message ending in id/iv_desc.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
