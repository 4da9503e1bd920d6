// Stand-in for the AppLovin SDK's load callbacks (no registry serves the SDK); the stand-in never calls them.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
