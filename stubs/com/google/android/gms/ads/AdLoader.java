// Stand-in for Google Mobile Ads: there is no ad network here, so no native ad is ever delivered
// and every loadAd reports onAdFailedToLoad to the builder's ad listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Loads native ads; built with {@link Builder}.
 */
public class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports the failure at once, on the calling thread; no content ad ever arrives.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public static class Builder {
        private AdListener adListener;

        /**
         * Both arguments are ignored here; the SDK uses them to make the request.
         */
        public Builder(Context context, String adUnitId) {
        }

        /**
         * No content ad is ever delivered here, so the listener is not kept.
         */
        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
