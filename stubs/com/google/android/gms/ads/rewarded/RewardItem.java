// Stand-in for Google Mobile Ads' RewardItem: the reward a rewarded ad gives; see README.
package com.google.android.gms.ads.rewarded;

/**
 * Empty here; the real one reports getAmount and getType.
 */
public class RewardItem {
}
