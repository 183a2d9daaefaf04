// Stand-in for Google Mobile Ads: there is no ad network here, so a request carries nothing and
// every load made with it fails with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

/**
 * An ad request; built with {@link Builder}.
 */
public final class AdRequest {
    /** The SDK's "no ad to show" error code, reported by every load here. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Unlike the SDK's builder, it takes no keywords.
     */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
