// Stand-in for Google Play services' AdRequest (ads): a request for a banner ad. With no ad
// network there is nothing in it to keep.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * The device id is dropped here, whereas Play services marks that device to receive test
         * ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
