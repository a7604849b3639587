// Stand-in for Amazon Mobile Ads' Ad, which no registry here serves: what an ad event names.
package com.amazon.device.ads;

public interface Ad {
}
