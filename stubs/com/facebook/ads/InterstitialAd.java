// Stand-in for the Facebook Audience Network's interstitial, which no registry serves: it serves no ad. Loading
// does nothing, no ad is ever loaded, show does nothing and the listener is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void loadAd() {
    }

    public void loadAd(LoadAdConfig config) {
    }

    public void show() {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public static class LoadAdConfig {
    }

    public static class LoadConfigBuilder {
        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig();
        }
    }
}
