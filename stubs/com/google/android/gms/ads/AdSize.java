// Stand-in for Google Mobile Ads (play-services-ads), which is not served at this version: no ad server here.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {}
}
