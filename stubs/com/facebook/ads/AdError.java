// Stand-in for the Facebook Audience Network's error (no registry serves the SDK); the stand-in never makes one.
package com.facebook.ads;

public class AdError {
}
