// Stand-in for Google Mobile Ads' load callbacks: the shared base of the interstitial and rewarded ones; see README.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
