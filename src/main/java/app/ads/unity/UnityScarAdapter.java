/*
 * Builds one AdapterCore from the ad id string and shares it with an AdAdapterHolder and with
 * every banner, interstitial and rewarded presenter this class creates. Each load method builds
 * its presenter on the calling thread, then passes a Runnable that starts the load to k_2.a.
 * Interstitial and rewarded presenters are put into the inherited b under the ad unit's id only
 * when their load listener fires onAdLoaded. Banner loads pass no listener, so they record
 * nothing.
 */
package app.ads.unity;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.c_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.j_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

import app.ads.api.AdLoadListener;
import app.ads.api.AdUnit2;
import app.ads.config.AdUnitConfig;
import app.ads.core.AdapterCore;
import app.ads.holder.AdAdapterHolder;
import app.ads.presenter.BannerAdPresenter;
import app.ads.presenter.InterstitialAdPresenter;
import app.ads.presenter.RewardedAdPresenter;

/**
 * Scar adapter that creates banner, interstitial and rewarded ad presenters
 * and loads them on the UI thread.
 */
public class UnityScarAdapter extends j_2 {
    /**
     * Created once per adapter; the holder and every presenter get this same instance.
     */
    private AdapterCore adapterCore;

    public UnityScarAdapter(c_2<l_2> adsListener, String adIdStr) {
        super(adsListener);
        // The core must exist before the next line, because the holder is built around it.
        this.adapterCore = new AdapterCore(new AdUnitConfig(adIdStr));
        // The inherited field a gets the holder, which wraps the same core that the presenters
        // receive.
        a = new AdAdapterHolder(adapterCore);
    }

    @Override
    public void e(final Context context, RelativeLayout bannerContainer, final AdUnit2 adData, int bannerWidth, int bannerHeight, final f_2 adSize) {
        // Built on the calling thread and declared final so the Runnable below can capture it. It
        // also gets the inherited d and the requested size.
        final BannerAdPresenter bannerAdAdapter = new BannerAdPresenter(context, bannerContainer, adapterCore, adData, bannerWidth, bannerHeight, d, adSize);
        k_2.a(new Runnable() {
            @Override
            public void run() {
                // A null listener means no success hook, so unlike the other two formats a banner
                // is never put into b.
                bannerAdAdapter.loadAd(null);
            }
        });
    }

    @Override
    public void f(final Context context, final AdUnit2 adData, final h_2 adLoadCallback) {
        final InterstitialAdPresenter interstitialAdAdapter = new InterstitialAdPresenter(context, adapterCore, adData, d, adLoadCallback);
        k_2.a(new Runnable() {
            @Override
            public void run() {
                interstitialAdAdapter.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Runs only on a successful load. The qualified this reaches the outer
                        // adapter's inherited b from inside the nested anonymous classes.
                        UnityScarAdapter.this.b.put(adData.getId(), interstitialAdAdapter);
                    }
                });
            }
        });

    }

    @Override
    public void g(final Context context, final AdUnit2 adData, final g_2 adLoadCallback) {
        final RewardedAdPresenter rewardedAdAdapter = new RewardedAdPresenter(context, adapterCore, adData, d, adLoadCallback);
        k_2.a(new Runnable() {
            @Override
            public void run() {
                rewardedAdAdapter.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        UnityScarAdapter.this.b.put(adData.getId(), rewardedAdAdapter);
                    }
                });
            }
        });

    }
}
