// Stand-in for the AppMetrica analytics library (io.appmetrica.analytics): accepts activation and
// sends nothing.
package io.appmetrica.analytics;

import android.content.Context;

public final class AppMetrica {

    private AppMetrica() {
    }

    public static void activate(Context context, AppMetricaConfig config) {
    }
}
