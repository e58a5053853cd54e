// Stand-in for Google Mobile Ads' AdError: never raised, as the stand-in network always fills; see README.
package com.google.android.gms.ads;

public class AdError {
}
