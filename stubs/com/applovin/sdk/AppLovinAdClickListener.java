// Stand-in for the AppLovin SDK's click callback (no registry serves the SDK); the stand-in never calls it.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
