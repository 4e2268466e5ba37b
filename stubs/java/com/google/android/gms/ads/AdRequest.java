// Stand-in for the Google Mobile Ads SDK (AdMob): an ad request. There is no ad service here, so
// the builder's options are taken and dropped; a load with any request reports no fill.
package com.google.android.gms.ads;

public class AdRequest {

    // The error code a load reports when no ad is available.
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
