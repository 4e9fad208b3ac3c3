// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.interstitial): loads interstitial
// ads. No ad ever fills, so every load reports a failure on the main thread.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

public class InterstitialAdLoader {

    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration adRequestConfiguration) {
        final InterstitialAdLoadListener target = listener;
        final AdRequestError error = new AdRequestError(AdRequestError.NO_FILL,
                "No ad for unit " + adRequestConfiguration.getAdUnitId());
        new Handler(Looper.getMainLooper()).post(() -> target.onAdFailedToLoad(error));
    }
}
