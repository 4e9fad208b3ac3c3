// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.common): why a loaded ad could
// not be shown. No ad loads in this stand-in, so none is ever made.
package com.yandex.mobile.ads.common;

public class AdError {
}
