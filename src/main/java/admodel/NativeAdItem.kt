package admodel

import com.google.android.gms.ads.nativead.NativeAd

/**
 * A loaded native ad; its holder destroys it when done.
 */
data class NativeAdItem(val ad: NativeAd)
