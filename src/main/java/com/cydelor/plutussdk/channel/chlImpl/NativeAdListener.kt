/*
 * Forwards Admob events for a native ad to the owning NativeLoader: impressions and opens become
 * Shown and Clicked statuses on its statusListener, and load failures go to onError.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.cydelor.plutussdk.channel.AdUnit

internal class NativeAdListener(
    private val onError: (Int, String) -> Unit,
    private val loader: AdChlAdmob.NativeLoader
) : AdListener() {

    override fun onAdClosed() {
        super.onAdClosed()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        onError(error.code, error.message)
        // The loader is released only after onError has received the failure's code and message.
        loader.release()
    }

    override fun onAdImpression() {
        super.onAdImpression()
        loader.statusListener?.invoke(AdUnit.Status.Shown)
    }

    override fun onAdOpened() {
        super.onAdOpened()
        loader.statusListener?.invoke(AdUnit.Status.Clicked)
    }
}
