/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest: a request for one ad. The stand-in serves
 * only placeholder ads, so every device counts as a test device.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
