// Stand-in for Amazon Mobile Ads' AdProperties, which no registry here serves: what a loaded ad
// reports of itself, here nothing.
package com.amazon.device.ads;

/**
 * Describes nothing, unlike the SDK's, which reports the ad type.
 */
public class AdProperties {
    AdProperties() { }
}
