// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.interstitial): a loaded
// interstitial. No ad loads in this stand-in, so none is ever made.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {
    void setAdEventListener(InterstitialAdEventListener listener);

    void show(Activity activity);
}
