/*
 * Holds two pieces of main-page dialog logic behind one lazily created singleton. A synchronized
 * queue collects prioritized dialog items through add, and pollNext hands back the
 * highest-priority one and empties the queue. show puts a notice dialog in front of the caller's
 * continuation. If a stored preference says the notice is no longer needed, the continuation runs
 * at once. Otherwise show builds a non-cancelable dialog whose consent button clears that
 * preference and then runs the same continuation. onPriorityDismissed releases one deferred action
 * held in pendingShowGift when a priority dialog closes.
 */
package com.cydelor.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.base.AppPreferences;
import com.cydelor.base.ArouterHolder;
import com.cydelor.base.BaseColors;
import com.cydelor.base.BaseDimens;
import com.cydelor.base.BaseLayouts;
import com.cydelor.base.BaseStrings;
import com.cydelor.base.BaseStyles;
import com.cydelor.base.BaseViewIds;
import com.cydelor.base.util.RouteNavigator;
import com.cydelor.common.utils.AppContext;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.LayoutUtil;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.NotchUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import toast.ToastUtil;

public class MainPageDialogManager {
    private static MainPageDialogManager instance;

    /**
     * Only touched inside the synchronized add and pollNext, so both share one lock on this
     * manager.
     */
    private final List<PriorityDialogItem> dialogQueue = new ArrayList<>();
    /**
     * Set to true by onPriorityDismissed and not reset anywhere in this class, so once true it
     * stays true for the life of this instance.
     */
    private boolean priorityDismissed = false;
    /**
     * One-shot action for the next onPriorityDismissed; null means nothing is waiting.
     */
    private Runnable pendingShowGift = null;

    private MainPageDialogManager() {}

    /**
     * Creates the instance on first call; after reset, the next call builds a fresh manager with
     * an empty queue and cleared fields.
     */
    public static MainPageDialogManager getInstance() {
        if (instance == null) {
            instance = new MainPageDialogManager();
        }
        return instance;
    }

    /**
     * Items are only appended here; ordering happens in pollNext, so insertion order does not
     * matter and equal priorities may repeat.
     */
    public synchronized void add(int dialogType, int priority, Object model) {
        dialogQueue.add(new PriorityDialogItem(dialogType, priority, model));
    }

    // Higher priority comes first.
    private static int compareByPriorityDesc(PriorityDialogItem t1, PriorityDialogItem t2) {
        // Gives a negative value when t1 outranks t2, which puts t1 first: priorities 5 and 2 give
        // -5 + 2 = -3, so the item with 5 sorts ahead.
        return -t1.priority + t2.priority;
    }

    public synchronized PriorityDialogItem pollNext() {
        // Returns null while fewer than three items are queued, so nothing is handed out until a
        // third item has been added.
        if (dialogQueue.isEmpty() || dialogQueue.size() < 3) return null;

        // Collections.sort is stable, so among equal priorities the earliest added item ends up at
        // index 0.
        Collections.sort(dialogQueue, (t1, t2) -> compareByPriorityDesc(t1, t2));
        PriorityDialogItem ret = dialogQueue.get(0);
        // Clearing drops every item that was not returned, so lower-priority items queued in the
        // same round are discarded rather than returned later.
        dialogQueue.clear();
        return ret;
    }

    public void reset() {
        // Only clears the static reference; this object keeps its queue, and callers still holding
        // it will not see the new instance getInstance creates next.
        instance = null;
    }

    /**
     * pendingShowGift is cleared before the action runs, so a nested call from inside that action
     * finds null and cannot run it twice.
     */
    public void onPriorityDismissed(PriorityDialogItem dialogItem) {
        Logger.debug("MainPageDialogManager", "Priority Dialog Dismiss.");
        priorityDismissed = true;
        Runnable finishRunnable = pendingShowGift;
        pendingShowGift = null;
        if (finishRunnable != null) {
            Logger.debug("MainPageDialogManager", "finish pending showGiftView.");
            finishRunnable.run();
        }
    }

    /**
     * The dialog closes first, then the preference is set to false so later show calls go straight
     * to their continuation, then this continuation runs.
     */
    private static void dismissAndAgreeNoticeStatementsDialog(Dialog dialog, Runnable runnable, View view) {
        dialog.dismiss();
        AppPreferences.Companion.setShowNoticeDialog(false);
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Shows the notice statements dialog when it is still needed, otherwise runs {@code runnable} directly.
     */
    public void show(Activity activity, Runnable runnable) {
        // Nothing is shown for a missing, finishing or destroyed activity, and in those cases the
        // continuation is not run either.
        if (activity == null) return;
        if (activity.isFinishing() || activity.isDestroyed()) return;

        if (!AppPreferences.Companion.shouldShowNoticeDialog()) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        // Any exception while building or showing the dialog is only logged; neither the dialog
        // nor the continuation runs.
        try {
            Dialog dialog = new Dialog(activity, BaseStyles.noticeDialog);
            dialog.setContentView(BaseLayouts.dialogNoticeStatements);
            dialog.setCanceledOnTouchOutside(false);
            // With touch-outside and back-key cancel both disabled, the consent button is the only
            // control here that closes the dialog.
            dialog.setCancelable(false);

            boolean hasNotchInScreen = NotchUtils.hasNotchInScreen(activity);
            if (hasNotchInScreen) {
                // Prefers the notch height, falls back to the status bar height, else 0, so a
                // device that reports a notch but no size leaves the layout alone.
                int notchHeight =
                        NotchUtils.getNotchHeight(activity) > 0
                                ? NotchUtils.getNotchHeight(activity)
                                : NotchUtils.getStatusBarHeight(activity) > 0 ? NotchUtils.getStatusBarHeight(activity) : 0;
                if (notchHeight > 0) {
                    RelativeLayout border = dialog.findViewById(BaseViewIds.noticeBorder);
                    FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) border.getLayoutParams();
                    // Shrinks the bordered panel by the notch: a 600px design height with an 80px
                    // notch gives 520px.
                    int maxHeight =
                            (int)
                                            activity.getResources()
                                                    .getDimension(BaseDimens.noticeDialogHeight)
                                    - notchHeight;
                    layoutParams.height = maxHeight;
                    border.setLayoutParams(layoutParams);
                }
            }

            RelativeLayout border = dialog.findViewById(BaseViewIds.noticeBorder);
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) border.getLayoutParams();
            int screenHeight = LayoutUtil.getScreenHeight();
            // Runs whether or not a notch was handled: if the panel is at least as tall as the
            // screen, it becomes the screen height minus the margin dimension, for example 500px
            // minus 40px gives 460px.
            if (screenHeight <= layoutParams.height) {
                int toolBarHeight =
                        (int)
                                activity.getResources()
                                        .getDimension(BaseDimens.noticeDialogMargin);
                int maxHeight = screenHeight - toolBarHeight;
                layoutParams.height = maxHeight;
                border.setLayoutParams(layoutParams);
            }

            TextView title = dialog.findViewById(BaseViewIds.noticeTitle);
            String appName = "Phota Lite";
            String strTitle =
                    activity.getResources().getString(BaseStrings.noticeTitle, appName);
            String strCopy =
                    activity.getResources()
                            .getString(BaseStrings.noticeNonConsentTip, appName);
            title.setText(strTitle);
            TextView consent = dialog.findViewById(BaseViewIds.noticeConsent);
            TextView nonConsent = dialog.findViewById(BaseViewIds.noticeNonConsent);
            // Consent finishes the flow; non-consent leaves the dialog open and only shows the
            // non-consent tip.
            consent.setOnClickListener(view -> dismissAndAgreeNoticeStatementsDialog(dialog, runnable, view));
            nonConsent.setOnClickListener(view -> copy(strCopy, view));

            String strOne = activity.getResources().getString(BaseStrings.noticeTextOne, appName);
            String strTwo = activity.getResources().getString(BaseStrings.noticeTextTwo);
            String strThree = activity.getResources().getString(BaseStrings.noticeTextThree);
            String strFour = activity.getResources().getString(BaseStrings.noticeTextFour);
            String strFive = activity.getResources().getString(BaseStrings.noticeTextFive);
            Resources resources = activity.getResources();
            TextView textView = dialog.findViewById(BaseViewIds.noticeContent);
            // Each span is set right after its segment is appended and ends at the current length,
            // so it covers only that segment; setting it after a later append would stretch it
            // over the following text.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(strOne);
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(
                            resources
                                    .getColor(BaseColors.noticeText)),
                    0,
                    strOne.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(strTwo);
            ClickableSpan clickableSpanOne =
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Taps are ignored whenever ClickUtils.canClick returns false.
                            if (!ClickUtils.canClick()) {
                                return;
                            }
                            // Opens the in-app web route with the page address under the "http"
                            // key, launched from this activity.
                            RouteNavigator.navigate(
                                    ArouterHolder.getInstance().build("/other/web")
                                            .withString(
                                                    "http",
                                                    "https://legal.example/aboutus/src/service.html"),
                                    activity,
                                    false);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Only turns off the underline and does not call the superclass, so
                            // the link color comes from the ForegroundColorSpan on the same range.
                            ds.setUnderlineText(false);
                        }
                    };
            int colorDR = resources.getColor(BaseColors.noticeLink);
            // indexOf finds the first match in the text so far, so the span starts at this segment
            // only if the same text does not also appear earlier.
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(colorDR),
                    spannableStringBuilder.toString().indexOf(strTwo),
                    spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(
                    clickableSpanOne,
                    spannableStringBuilder.toString().indexOf(strTwo),
                    spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(strThree);
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(
                            resources
                                    .getColor(BaseColors.noticeText)),
                    spannableStringBuilder.toString().indexOf(strThree),
                    spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Built before strFour is appended; it is attached to that segment just below.
            ClickableSpan clickableSpanTwo =
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (!ClickUtils.canClick()) {
                                return;
                            }
                            RouteNavigator.navigate(
                                    ArouterHolder.getInstance().build("/other/web")
                                            .withString(
                                                    "http",
                                                    "https://legal.example/aboutus/src/policy.html"),
                                    activity,
                                    false);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    };
            spannableStringBuilder.append(strFour);
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(colorDR),
                    spannableStringBuilder.toString().indexOf(strFour),
                    spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(
                    clickableSpanTwo,
                    spannableStringBuilder.toString().indexOf(strFour),
                    spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(strFive);
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(
                            resources
                                    .getColor(BaseColors.noticeText)),
                    spannableStringBuilder.toString().indexOf(strFive),
                    spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the clickable spans would be drawn but never receive
            // taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableStringBuilder);
            dialog.show();
        } catch (Exception e) {
            Log.d("MainPageDialogManager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Shows str as a toast through the application context, and does nothing when that context is
     * null.
     */
    private static void copy(String str, View view) {
        if (AppContext.get() != null) {
            ToastUtil.show(AppContext.get(), str);
        }
    }

    /**
     * Queue entry: priority orders it in pollNext, while type and payload are simply carried back
     * to whoever polls it.
     */
    public static class PriorityDialogItem {
        public int type;
        public int priority;
        public Object payload;

        public PriorityDialogItem() {
        }

        public PriorityDialogItem(int type, int priority, Object payload) {
            this.type = type;
            this.priority = priority;
            this.payload = payload;
        }
    }
}
