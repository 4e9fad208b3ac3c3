// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.common): hears that
// MobileAds.initialize has finished.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
