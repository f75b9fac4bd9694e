/*
 * Sticker editing panel in which a strip of stamp packs (categories) fills a grid of stamps.
 * Tapping a stamp gives its bitmap or animated data to a StickerPresenter, which places it on the
 * photo. A pack that is already on the device is shown at once and may be refreshed in the
 * background. An empty pack is downloaded first behind a loading animation, and the result is
 * dropped if the user has since left that category. Server category results and shop events add or
 * select packs, and selectedPosition and serverPackCount are kept in step. On confirm, used
 * sticker names are sorted by shop type for events and purchase info, and then the result is
 * saved.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.StampAdapter;
import adapter.StampCategoryAdapter;
import callback.ShopResourceListener;
import config.EditListener;
import config.EditorConfig;
import convert.ResourceConverter;
import download.StampDownloader;
import dynamic.DynamicStamp;
import dynamic.DynamicStampLoader;
import editor.Drawables;
import editor.Ids;
import editor.Layouts;
import editor.Strings;
import net.StampCategoryLoader;
import presenter.BasePresenter;
import request.StampRequest;
import app.stamp.StampImage;
import app.stamp.StampPack;
import app.stamp.StampPacks;
import app.stamp.TimedStampImage;
import app.stamp.TimedStampPack;
import sticker.StickerPresenter;
import stats.EventReporter;
import util.Logger;
import util.NetworkState;
import util.Prefs;
import util.ResourceUnlock;
import util.ToastUtil;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceListener;
import com.cydelor.advanceditor.editbase.base.ShopTypeHelper;
import com.cydelor.advanceditor.photoedit.stamp.course.CourseHelper;
import com.cydelor.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StickerEditView extends PhotoEditBaseView
        implements StampAdapter.OnItemClickListener, View.OnClickListener, ShopResourceListener {
    /**
     * Several methods return early while this adapter is null.
     */
    private StampCategoryAdapter categoryAdapter = null;

    /**
     * Pack last passed to showCategory. It is set even while that pack's download is still
     * pending.
     */
    private StampPack currentCategory = null;

    /**
     * Overlay over the stamp grid. It is shown while a category is open and hidden by
     * resetSelection.
     */
    private View maskView = null;
    private RecyclerView contentRecycler = null;
    private ImageView loadingImage = null;
    private ImageView shopNewTagView;
    /**
     * Root of the open pack, or empty when none is open. Download callbacks compare against it to
     * discard results for a pack the user has left.
     */
    private String currentCategoryRoot = "";
    private StickerPresenter presenter2;
    private DynamicStampLoader resourceLoader;
    private String fromActivity;
    Map<String, View> viewCache = new HashMap<>();

    private boolean pending = false;

    private RecyclerView categoryRecycler = null;
    /**
     * Adapter index of the open category, or -1 when none is open. Selecting the same index again
     * closes it.
     */
    private int selectedPosition = -1;
    /**
     * Number of server packs already counted in selectedPosition.
     */
    private int serverPackCount = 0;
    /**
     * Maps pack type to whether its stamps are on the device. Server packs start as false, a
     * successful download sets true, and the map goes to the adapter with each update.
     */
    private Map<Integer, Boolean> resourceStateMap = new HashMap<>();

    private View overlayView = null;

    private StampCategoryLoader netStampLoader = null;

    private CourseHelper courseHelper = null;
    private TextView emptyTextView = null;
    /**
     * Entries are split on the file separator in saveUsedResources, and the first segment is used
     * as the sticker name.
     */
    private List<String> selectedStickerNames = new ArrayList<>();
    List<String> usedStickerNames = new ArrayList<>();

    /**
     * Maps a lower-cased sticker name to its shop type. It is rebuilt on every saveUsedResources
     * call and read by getUsedPurchaseResourceInfoList.
     */
    Map<String, Integer> purchasedResourceTypes = new HashMap<>();

    public StickerEditView(Context context, EditListener listener) {
        super(context, listener, 2);
        // The superclass constructor has already run its own setup and assigned presenter, and the
        // cast in this class's setup depends on that.
        setup();
    }

    @Override
    public void setResourceListener(ResourceListener resourceListener) {
        super.setResourceListener(resourceListener);
        if (overlayView != null) {
            overlayView.setVisibility(GONE);
        }
    }

    private void reportCategoryEvent(StampPack stampPack) {
        if (stampPack != null) {
            ShopTypeHelper.getShopType(7, stampPack.getName().toLowerCase());
            throw null;
        }
    }

    /**
     * Only timed packs need work here. Each stamp is cast to TimedStampImage and preloaded into
     * the presenter's render target.
     */
    private void bindStampItems(StampPack stampPack) {
        if (stampPack instanceof TimedStampPack) {
            for (StampImage imageInfo : ((TimedStampPack) stampPack).getStamps()) {
                resourceLoader.preload(context, (TimedStampImage) imageInfo, presenter2.getRenderTarget());
            }
        }
    }

    /**
     * Closes the open category. Clearing currentCategoryRoot also makes any download callback
     * still in flight return early. The adapter is updated only once a category has been shown.
     */
    private void resetSelection() {
        maskView.setVisibility(GONE);
        selectedPosition = -1;
        if (currentCategory != null) {
            categoryAdapter.setSelectedPosition(selectedPosition);
        }
        currentCategoryRoot = "";

    }

    private void openStampShop() {
        presenter2.prepare();
        throw null;
    }

    /**
     * Opens a pack in the stamp grid. The mask colour depends on whether the pack is timed.
     */
    private void showCategory(final StampPack stampPack) {
        if (stampPack instanceof TimedStampPack) {
            maskView.setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            maskView.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        }
        // Stops any download still running for a previously chosen pack before this pack is
        // handled.
        StampDownloader manager = StampDownloader.getInstance();
        if (manager!=null) {
            manager.cancel();
        }
        currentCategoryRoot = stampPack.mRoot;
        boolean fromNet = false;
        // An empty pack has to be downloaded before it can be shown, and without a network the
        // selection is cancelled at once.
        if (stampPack.isEmpty()) {
            if (!CommonUtil.isNetworkAvailable(context)) {
                ToastUtil.show(context, Strings.network_unavailable);
                resetSelection();
                return;
            }
            maskView.setVisibility(VISIBLE);
            contentRecycler.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingImage.getDrawable()).start();
            StampDownloader.getInstance().download(context,
                    stampPack, new StampRequest.Callback() {

                        @Override
                        public void onFailed() {
                            resetSelection();
                            ToastUtil.show(context, Strings.network_unavailable);
                        }

                        @Override
                        public void onSuccess(List<String> stamps) {
                            // Discards the result if another category was opened or the selection
                            // was reset during the download.
                            if (!stampPack.mRoot.equals(currentCategoryRoot)) {
                                return;
                            }
                            StampAdapter stickerAdapter = new StampAdapter(context, stampPack);
                            stickerAdapter.setStampLoader(resourceLoader);
                            // A download that produces no stamps is handled the same way as a
                            // failure.
                            if (stickerAdapter.getItemCount() == 0) {
                                resetSelection();
                                ToastUtil.show(context, Strings.network_unavailable);
                                return;
                            }
                            // Marks this pack type as present on the device so the category strip
                            // can show it as downloaded.
                            resourceStateMap.put(stampPack.getType(), true);
                            categoryAdapter.updateData(null, resourceStateMap);
                            categoryAdapter.notifyDataSetChanged();
                            contentRecycler.setAdapter(stickerAdapter);
                            stickerAdapter.setOnItemClickListener(StickerEditView.this);
                            contentRecycler.setVisibility(View.VISIBLE);
                            loadingImage.setVisibility(View.GONE);
                            ShopTypeHelper.markUsed(stampPack.getShopType(), 7, stampPack.getName().toLowerCase());
                        }
                    });
            // fromNet stops updateStampsFromServer from fetching the same pack a second time.
            fromNet = true;
        } else {
            bindStampItems(stampPack);
            maskView.setVisibility(VISIBLE);
            StampAdapter stickerAdapter = new StampAdapter(context, stampPack);
            stickerAdapter.setStampLoader(resourceLoader);
            contentRecycler.setAdapter(stickerAdapter);
            stickerAdapter.setOnItemClickListener(this);
            contentRecycler.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        }
        updateStampsFromServer(fromNet, stampPack);
        // Stored last, after both branches have set up the grid or started the download.
        currentCategory = stampPack;
    }

    private void clearPending() {
    }

    // Refreshes a local pack from the server in the background when its update check passes.
    private void updateStampsFromServer(boolean fromNet, final StampPack pack) {
        // A pack that was just downloaded by showCategory (fromNet) is skipped, as is any pack
        // that fails the daily check.
        if (!(pack.checkDailyUpdate(context, pack.getType())) || fromNet) {
            return;
        }
        if (!CommonUtil.isNetworkAvailable(context)) {
            return;
        }
        // The callback is null, so the refreshed stamps are not applied to the grid currently
        // shown.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StampDownloader.getInstance().download(context, pack, null);
            }
        }, "updateServerStampsThread");
        thread.start();
    }

    private void getStampCategoryFromNet() {
        // Requests server categories of type 7. onResourcesLoaded handles results for category 7.
        netStampLoader.requestCategories(7);
    }

    private void setup() {
        presenter2 = (StickerPresenter) presenter;
        // One loader is shared by every StampAdapter and by bindStampItems.
        resourceLoader = new DynamicStampLoader(context);
        presenter2.prepare();
        throw null;
    }

    public void onCategorySelected(int position, Object category) {
        if (category != null && category instanceof StampPack) {
            // Blur-effect packs, which onResourcesLoaded creates from server data, can only be
            // opened with a network connection.
            if (((StampPack) category).isBlurEffect() && !NetworkState.isConnected(context)) {
                ToastUtil.show(context, Strings.network_unavailable);
                return;
            }
        }
        // A null category sets editor mode 2 and closes the open category.
        if (category == null) {
            int flag = 2;
            EditorConfig.getInstance().setSelectedMode(flag);
            resetSelection();
            return;
        }
        // Tapping a different category opens it, and tapping the open one again closes it.
        if (selectedPosition != position) {
            selectedPosition = position;
            StampPack stampPack = (StampPack) category;
            showCategory(stampPack);
            if (categoryAdapter != null) {
                categoryAdapter.setSelectedPosition(selectedPosition);
            }
        } else {
            resetSelection();
        }
        reportCategoryEvent((StampPack) category);
    }

    public void refreshCategories() {
        if (categoryAdapter == null) {
            return;
        }
        StampPacks.clearCache();
        List<StampPack> allPacks = StampPacks.getAllPacks(context);
        categoryAdapter.setData(allPacks, selectedPosition);
        getStampCategoryFromNet();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The stamp comes from the tapped view's tag, and untagged views are ignored.
        StampImage stampImage = (StampImage) view.getTag();
        if (stampImage == null) {
            return;
        }
        boolean success;
        if (stampImage instanceof TimedStampImage) {
            DynamicStamp stampInfo = resourceLoader.load(context, (TimedStampImage) stampImage);
            if (stampInfo == null) {
                return;
            }
            // Editing is turned off while the stamp is added and turned back on below only if the
            // add succeeds.
            presenter2.setEditable(false);
            success = presenter2.addDynamicStamp(stampInfo);
        } else {
            Bitmap bitmap = stampImage.getStamp();
            if (bitmap == null) {
                return;
            }
            presenter2.setEditable(false);
            success = presenter2.addStamp(bitmap);
        }


        // On success the display is redrawn and the compare button is enabled so the user can
        // compare against the original.
        if (success) {
            presenter2.setEditable(true);
            displayView.invalidate();
            compareButton.setVisibility(VISIBLE);
            compareButton.setBackgroundResource(Drawables.compare_enabled);
            compareButton.setEnabled(true);
        } else {
            ToastUtil.show(context, Strings.add_stamp_failed);
        }
        // The category closes after every tap, whether or not the stamp was added.
        resetSelection();
        if (currentCategory != null) {
            clearPending();
            presenter2.prepare();
            stampImage.toString();
            throw null;
        }
    }

    @Override
    public void onResourcesLoaded(List<ShopResourcePackageV2> packages, int category) {
        if (packages != null && !packages.isEmpty()) {
            if (categoryAdapter == null) {
                return;
            }
            switch (category) {
                case 7: {
                    List<StampPack> stampPacks = new LinkedList<>();
                    for (ShopResourcePackageV2 pack : packages) {
                        // Each server package becomes a blur-effect pack whose state starts as not
                        // downloaded until showCategory fetches it.
                        StampPack stampPack = new StampPack(context, ResourceConverter.fromShopPackage(pack));
                        stampPack.setResourceInfo(pack.getResourceInfo());
                        stampPack.setType(pack.getType());
                        stampPack.setFolderName(pack.getFolderName());
                        stampPack.setRemoteUrl(pack.getRemoteUrl());
                        stampPack.setName(pack.getName());
                        stampPack.setBlurEffect(true);
                        resourceStateMap.put(pack.getType(), false);
                        stampPacks.add(stampPack);
                    }
                    // The cache is cleared so the next getAllPacks call reads packs afresh.
                    StampPacks.clearCache();
                    categoryAdapter.updateData(stampPacks, resourceStateMap);
                    // The index is shifted by the change in the number of server packs so it
                    // tracks the same category. For example, 3 with 4 new packs becomes 7.
                    if (selectedPosition != -1){
                        selectedPosition = selectedPosition + stampPacks.size() - serverPackCount;
                        if (categoryAdapter!=null) {
                            categoryAdapter.setSelectedPosition(selectedPosition);
                        }
                    }
                    // Stored so that the next server result shifts only by the difference. For
                    // example, if 4 packs become 5, index 7 becomes 8.
                    serverPackCount = stampPacks.size();
                    // Notifying the adapter and scrolling are posted to a later UI pass, and
                    // scrolling happens only when the index is within the adapter's range.
                    post(new Runnable() {

                        @Override
                        public void run() {
                            categoryAdapter.notifyDataSetChanged();
                            if (categoryRecycler != null && selectedPosition != -1) {
                                if (selectedPosition < categoryAdapter.getItemCount()) {
                                    categoryRecycler.smoothScrollToPosition(selectedPosition);
                                }
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    protected BasePresenter createPresenter(EditListener resourceListener) {
        return new StickerPresenter(context, resourceListener);
    }

    @Override
    protected void saveUsedResources() {
        boolean hasSha = false;
        purchasedResourceTypes.clear();
        String maskNameStr = "";
        int purchasedCount = 0;
        for (String maskName : selectedStickerNames) {
            if (purchasedCount >= 2) {
                break;
            }
            String[] stickerNameStr = maskName.split(File.separator);
            if (stickerNameStr != null && stickerNameStr.length > 0) {
                String stickerName = stickerNameStr[0];
                Map<String, String> args = new HashMap<String, String>();
                args.put("category", EventReporter.getCategoryName(7));
                args.put("sticker", stickerName);
                EventReporter.onEvent(context, "editpage_resource_save", args);
                int shopType = ShopTypeHelper.getShopType(7, stickerName.toLowerCase());
                if (!TextUtils.isEmpty(stickerName) && shopType == 2) {
                    // Type-2 names are recorded here even when they are unlocked or were counted
                    // before; only the count depends on those checks.
                    purchasedResourceTypes.put(stickerName.toLowerCase(), shopType);
                    if (!maskNameStr.equals(stickerName) && (ResourceUnlock.isUnlocked(context, stickerName) == false)) {
                        maskNameStr = stickerName;
                        purchasedCount++;
                    }
                }
                if (!TextUtils.isEmpty(stickerName) && shopType == 3) {
                    purchasedResourceTypes.put(stickerName.toLowerCase(), shopType);
                    if (!maskNameStr.equals(stickerName) ) {
                        maskNameStr = stickerName;
                        purchasedCount++;
                    }
                }
                if (!TextUtils.isEmpty(stickerName) && shopType == 1) {
                    // A shop type of 1 only sets hasSha and adds nothing to
                    // purchasedResourceTypes.
                    hasSha = true;
                    stickerName = stickerName.toLowerCase();
                }
            }
        }
        if (purchasedCount > 0 || hasSha) {
            StampCategoryAdapter adapter = categoryAdapter;
        }
        // The save goes ahead whatever the counts are.
        onSave();
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        if (purchasedResourceTypes.size() > 0) {
            List<ResourceInfo> resourceInfoList = new ArrayList<>();
            for (Map.Entry<String,Integer> entry: purchasedResourceTypes.entrySet()) {
                ResourceInfo<String> shaInfo = new ResourceInfo<>(7, entry.getKey());
                shaInfo.setShoptype(entry.getValue());
                resourceInfoList.add(shaInfo);
            }
            return resourceInfoList;
        } else {
            return super.getUsedPurchaseResourceInfoList();
        }
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), Layouts.sticker_edit_view, this);
    }

    @Override
    protected void adjustLayoutHeights() {
        // The display's bottom margin equals the panel height so the photo sits above the panel.
        bottomPanel.getLayoutParams().height = EditorConfig.getInstance().getPanelHeight();
        ((RelativeLayout.LayoutParams) displayView.getLayoutParams()).bottomMargin =
                EditorConfig.getInstance().getPanelHeight();
        try {
            ViewGroup vgroup1;
            int mainHeight;
            View v1;
            View v2;
            ViewGroup vgroup2;
            // In each of the first two child groups, the first child gets the panel height minus
            // the tab height and the second child gets the tab height. For example, a panel of 300
            // with a tab of 60 gives 240 and 60.
            mainHeight = EditorConfig.getInstance().getPanelHeight() - EditorConfig.getInstance().getTabHeight();
            vgroup1 = (ViewGroup) bottomPanel.getChildAt(0);
            v1 = vgroup1.getChildAt(0);
            v2 = vgroup1.getChildAt(1);
            v1.getLayoutParams().height = mainHeight;
            v2.getLayoutParams().height = EditorConfig.getInstance().getTabHeight();

            vgroup2 = (ViewGroup) bottomPanel.getChildAt(1);
            v1 = vgroup2.getChildAt(0);
            v2 = vgroup2.getChildAt(1);
            v1.getLayoutParams().height = mainHeight;
            v2.getLayoutParams().height = EditorConfig.getInstance().getTabHeight();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSave() {
        // Read before saveResult, so it reflects the state from before the result is stored.
        boolean x = isUnchanged();
        if (presenter2 == null) {
            return;
        }
        presenter2.saveResult(presenter2.getResult());
        if (x) {
            presenter2.prepare();
            throw null;
        }

        // The steps below run only when the edit has changed.
        setEditState(0);
        int size = selectedStickerNames.size();
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("_ice_", fromActivity);
        for (int i = 0; i < size; i++) {
            // Sticker keys are numbered from 1: item1, item2, and so on.
            hashMap.put("item" + (i + 1), selectedStickerNames.get(i));
        }
        EventReporter.onEvent(context, "edit_sticker_save_click", hashMap);
        HashMap<String, String> hashMap2 = new HashMap();
        hashMap2.put("StampCount", presenter2.getStampCount() + "");
        EventReporter.onEvent(context, "advance_editor_stamp_confirm", hashMap2);

        // Events are reported before the base save runs.
        super.onSave();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.shop_button) {
            EventReporter.onEvent(context, "edit_sticker_shop_click");
            // Once the new tag has been hidden, the stored preference keeps it hidden from then
            // on.
            if (shopNewTagView.getVisibility() == VISIBLE) {
                shopNewTagView.setVisibility(GONE);
                Prefs.put(context, "spkey_shop_newtag_7_enable", false);
            }

        } else if (id == Ids.shop_entry) {
            openStampShop();
        }
    }

    @uj.m_2
    public void onShopResourceInfoEventAttached(ResourceInfo resourceInfo) {
        if (resourceInfo == null) {
            return;
        }
        if (resourceInfo.getCategory() != 7) {
            return;
        }
        if (categoryAdapter == null) {
            return;
        }
        Logger.d("mira", "onShopResourceInfoEventAttached  resourceName = " + resourceInfo.getResourceName());
        switch (resourceInfo.getAction()) {
            case 1: {
                // Action 1 reloads the local packs and then the server categories.
                refreshCategories();
                break;
            }
            case 2: {
                Logger.d("mira", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                final int position;
                position = categoryAdapter.getPosition(ResourceConverter.fromResourceInfo(resourceInfo));
                // The call is skipped when the pack is already open, because onCategorySelected
                // would close a category that is tapped again.
                if (selectedPosition != position) {
                    onCategorySelected(position, categoryAdapter.getItem(position));
                    if (categoryRecycler != null) {
                        // The scroll is posted so it runs after the strip has handled the
                        // selection change.
                        categoryRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                categoryRecycler.smoothScrollToPosition(position);
                            }
                        });

                    }
                }
                break;
            }
        }
    }

    public void setFromActivity(String fromActivity) {
        // Sent under the "_ice_" key with the save event in onSave.
        this.fromActivity = fromActivity;
    }

    @Override
    protected void setOriginal(boolean seeOriginal) {
        if (presenter2 == null) {
            return;
        }
        compareButton.setVisibility(VISIBLE);
        if (seeOriginal) {
            // Showing the original turns sticker editing off.
            presenter2.setEditable(false);
            compareButton.setBackgroundResource(Drawables.compare_original);
            originalView.setVisibility(View.VISIBLE);
            editContainer.setVisibility(View.INVISIBLE);
        } else {
            // Going back to the edited view first drops any current sticker selection.
            if (presenter2.hasSelection()) {
                presenter2.clearSelection();
            }
            compareButton.setBackgroundResource(Drawables.compare_edited);
            originalView.setVisibility(View.GONE);
            editContainer.setVisibility(View.VISIBLE);
        }
        presenter2.showOriginal(seeOriginal);
        displayView.invalidate();
    }

}
