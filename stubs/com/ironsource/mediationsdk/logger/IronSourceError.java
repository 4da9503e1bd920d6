// Stand-in for the IronSource SDK's error type (no registry serves the SDK); the stand-in never creates one.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
