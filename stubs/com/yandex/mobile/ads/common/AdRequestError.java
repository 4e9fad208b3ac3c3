// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.common): why an ad did not load.
package com.yandex.mobile.ads.common;

public class AdRequestError {

    /** The SDK's code for a request that found no ad. */
    public static final int NO_FILL = 4;

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
