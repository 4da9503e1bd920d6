// Stand-in for the AppLovin SDK's ad sizes (no registry serves the SDK).
package com.applovin.sdk;

public enum AppLovinAdSize {
    INTERSTITIAL
}
