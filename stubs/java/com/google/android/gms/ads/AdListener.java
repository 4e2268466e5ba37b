// Stand-in for the Google Mobile Ads SDK (AdMob): the callbacks an ad reports through. Every
// callback is empty; the app overrides the ones it needs.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
