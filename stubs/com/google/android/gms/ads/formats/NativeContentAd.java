// Stand-in for Google Mobile Ads: there is no ad network here, so no content ad is ever delivered;
// only the types the code names are declared.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * A native content ad: headline, body and images.
 */
public abstract class NativeContentAd extends NativeAd {

    /**
     * The SDK class also has logo and advertiser getters.
     */
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract List<NativeAd.Image> getImages();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }
}
