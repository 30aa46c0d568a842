// Stand-in for the ad SDK's AdRequest: remembers the test device it was built with.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String a_4 = "EMULATOR";
    final String testDevice;

    private AdRequest(String testDevice) {
        this.testDevice = testDevice;
    }

    public static final class Builder {
        private String testDevice;

        public Builder b(String testDevice) {
            this.testDevice = testDevice;
            return this;
        }

        public AdRequest a() {
            return new AdRequest(testDevice);
        }
    }
}
