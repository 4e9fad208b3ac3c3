// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.common): the data of a shown ad's
// impression. No ad loads in this stand-in, so none is ever made.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
