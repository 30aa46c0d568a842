// Stand-in for the ad SDK's AdView: keeps what it is given and never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize size;
    private String unitId;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) { this.size = size; }

    public void setAdUnitId(String unitId) { this.unitId = unitId; }

    /**
     * Only stores the request; the real AdView fetches an ad.
     */
    public void loadAd(AdRequest request) { this.request = request; }

    public String b() { return unitId; }

    public AdSize c() { return size; }

    public void a() {}

    public void d() {}

    public void e() {}
}
