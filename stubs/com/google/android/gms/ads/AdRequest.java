package com.google.android.gms.ads;

/**
 * Stand-in for an ad request. It asks for nothing.
 */
public class AdRequest {

    public static class Builder {

        /**
         * Drops the id, unlike the real builder.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
