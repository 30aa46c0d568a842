// Stand-in for the ad SDK's InterstitialAd: keeps what it is given and never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String unitId;
    private AdRequest request;
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String unitId) { this.unitId = unitId; }

    /**
     * Only stores it; the real class loads an ad.
     */
    public void loadAd(AdRequest request) { this.request = request; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public boolean b() { return false; }

    public void c() {}
}
