// Stand-in for the AppLovin SDK's display callbacks (no registry serves the SDK); the stand-in never calls them.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
