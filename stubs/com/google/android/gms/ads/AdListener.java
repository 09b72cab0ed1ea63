// Stand-in for the ad SDK's AdListener: the callbacks an InterstitialAd stand-in reports to.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
