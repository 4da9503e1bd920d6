// Stand-in for the Facebook Audience Network's ad (no registry serves the SDK).
package com.facebook.ads;

public interface Ad {
}
