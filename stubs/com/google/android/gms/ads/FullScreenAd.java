// Stand-in for Google Mobile Ads' full-screen ads: the shared base of InterstitialAd and RewardedAd; see README.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

// A network that always fills; every callback arrives on the main looper, as the real ones do.
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected static <AdT extends FullScreenAd> void fill(AdLoadCallback<AdT> loadCallback, AdT ad) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
    }

    // Shown, impression, then the reward (a rewarded ad's; a no-op for others), then dismissed.
    protected void present(Runnable reward) {
        // Throws if no callback was set; real ads show without one.
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            reward.run();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
