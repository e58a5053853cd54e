// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: given each loaded interstitial ad; see README.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
