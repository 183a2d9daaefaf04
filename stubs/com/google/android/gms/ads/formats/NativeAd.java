// Stand-in for Google Mobile Ads: there is no ad network here, so no native ad is ever made; only
// the types the code names are declared.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * A native ad's assets.
 */
public abstract class NativeAd {

    /**
     * One image asset of a native ad.
     */
    public abstract static class Image {

        /**
         * The SDK's Image also has getUri and getScale.
         */
        public abstract Drawable getDrawable();
    }
}
