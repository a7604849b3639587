// Stand-in for Amazon Mobile Ads' AdError, which no registry here serves: a failed load, with
// nothing more to tell.
package com.amazon.device.ads;

/**
 * Carries no error code or message, unlike the SDK's AdError.
 */
public class AdError {
    AdError() { }
}
