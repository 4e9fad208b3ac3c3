// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.common): initialisation, which
// reports completion on the main thread as the SDK does.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener initializationListener) {
        new Handler(Looper.getMainLooper()).post(initializationListener::onInitializationCompleted);
    }

    public static void setUserConsent(boolean consent) {
    }
}
