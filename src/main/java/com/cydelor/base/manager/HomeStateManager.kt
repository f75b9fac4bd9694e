package com.cydelor.base.manager

/**
 * What the tab-feed home page keeps across its own lifetime: whether it came back from the combine
 * share page (1) or not (0), whether an interstitial or rewarded ad is on screen, how the gift box
 * notice is delayed (1: ten seconds after it is due) and whether the tab is to be selected again
 * after the next resumes.
 */
object HomeStateManager {
    private var combineShareState = 0
    private var interstitialShowing = false
    private var rewardShowing = false
    private var giftBoxDelayMode = 0
    private var needReselectTab = false

    fun getCombineShareState(): Int = combineShareState

    fun setCombineShareState(state: Int) {
        combineShareState = state
    }

    fun setInterstitialShowing(showing: Boolean) {
        interstitialShowing = showing
    }

    fun setRewardShowing(showing: Boolean) {
        rewardShowing = showing
    }

    fun getGiftBoxDelayMode(): Int = giftBoxDelayMode

    /**
     * The share check is due when the user came back from sharing or holds a gift-box reward that
     * is to be given up; never while an ad is on screen.
     */
    fun needCheckGiftBox(): Boolean =
        !interstitialShowing && !rewardShowing && (combineShareState != 0 || RewardManager.isRewardVip())

    fun needReselectTab(): Boolean = needReselectTab

    fun setNeedReselectTab(need: Boolean) {
        needReselectTab = need
    }
}
