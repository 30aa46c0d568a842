// Stand-in for the ad SDK's AdListener: callbacks the stand-in ads never fire.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void d() {}
}
