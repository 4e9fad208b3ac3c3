// Stand-in for the AppMetrica analytics library (io.appmetrica.analytics): the activation
// settings, of which the app gives only the API key.
package io.appmetrica.analytics;

public class AppMetricaConfig {

    public final String apiKey;

    private AppMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {

        private final String apiKey;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(apiKey);
        }
    }
}
