// Stand-in for Google Mobile Ads' InitializationStatus: the status of a completed initialization; see README.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
