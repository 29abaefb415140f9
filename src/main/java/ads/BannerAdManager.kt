package ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * A Google banner in the given container. The container is shown only while a banner is loaded;
 * callers that may not show ads call hide() instead of loadAd().
 */
class BannerAdManager(context: Context, private val container: ViewGroup, unitId: String) {
    private val adView = AdView(context).apply {
        setAdUnitId(unitId)
        setAdSize(AdSize.BANNER)
        setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                container.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                container.visibility = View.GONE
            }
        })
    }

    fun loadAd() {
        if (adView.parent == null) container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    fun hide() {
        container.visibility = View.GONE
    }

    fun destroy() {
        adView.destroy()
        container.removeView(adView)
    }
}
