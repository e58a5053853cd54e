// Stand-in for Google Mobile Ads' InterstitialAd: from a network that always fills; see README.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd() {
    }

    /**
     * Ignores its arguments and always fills; a real load can fail.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        fill(loadCallback, new InterstitialAd());
    }

    public void show(Activity activity) {
        present(() -> { });
    }
}
