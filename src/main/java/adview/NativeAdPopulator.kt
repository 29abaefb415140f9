package adview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galveno.notisave.R
import com.galveno.notisave.third_party.ad.holder.GoogleLv1ViewHolder
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Shows a native ad in the compact ad layout (layout/ad_google_lv1), which it puts into an empty
 * container first.
 */
object NativeAdPopulator {
    @JvmStatic
    fun populateUnifiedNativeAdView(ad: NativeAd, view: View) {
        if (view.findViewById<View>(R.id.unified_ad_view) == null && view is ViewGroup) {
            LayoutInflater.from(view.context).inflate(R.layout.ad_google_lv1, view, true)
        }
        GoogleLv1ViewHolder(view).onBind(ad)
    }
}
