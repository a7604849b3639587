// Stand-in for Google Mobile Ads' AdRequest, which no registry here serves: an ad request with
// nothing to set.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a load without an ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() { }

    /**
     * No settings, unlike the SDK's Builder.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
