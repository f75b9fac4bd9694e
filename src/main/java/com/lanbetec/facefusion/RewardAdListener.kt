/*
 * Ad dialog listener where only cancel acts: it sets resultIndex to 1, clears rewardReady, then
 * shows the reward ad.
 */
package com.lanbetec.facefusion

import com.cydelor.base.dialog.BaseAdDialog

class RewardAdListener(
    private val activity: PreviewFusionActivity,
) : BaseAdDialog.AdDialogListener {
    override fun onDismiss() {
    }

    override fun onConfirm() {
    }

    override fun onCancel() {
        with(activity) {
            resultIndex = 1
            rewardReady = false
            showRewardAd()
        }
    }

    override fun onExtraAction() {
    }
}
