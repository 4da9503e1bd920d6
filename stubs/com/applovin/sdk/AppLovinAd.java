// Stand-in for the AppLovin SDK's ad (no registry serves the SDK); the stand-in never makes one.
package com.applovin.sdk;

public interface AppLovinAd {
}
