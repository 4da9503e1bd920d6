// Stand-in for the AppLovin SDK, which no registry serves: it serves no ad. Settings are ignored and the ad
// service loads nothing and calls no listener.
package com.applovin.sdk;

import android.content.Context;

import java.util.List;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public static void initializeSdk(Context context) {
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public Settings getSettings() {
        return new Settings();
    }

    public AdService getAdService() {
        return new AdService();
    }

    public static class Settings {
        public void setTestDeviceAdvertisingIds(List<String> ids) {
        }
    }

    public static class AdService {
        public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        }
    }
}
