// Stand-in for Google Mobile Ads: there is no ad network here, so listeners only ever hear
// onAdFailedToLoad.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad load; both do nothing unless overridden.
 */
public abstract class AdListener {

    /**
     * The SDK's listener also has onAdOpened and onAdClosed, absent here.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
