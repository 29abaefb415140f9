/*
 * Wraps the Google Mobile Ads listener-based loads as suspend calls. Each function suspends on a
 * cancellable continuation, starts one load, and resumes with the first result a listener reports,
 * mapped to AdResult. The answer helper resumes only while the continuation is still active, so a
 * cancelled caller or a later callback is ignored.
 */
package ads

import admodel.NativeAdItem
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import w8.AdResult
import kotlin.coroutines.resume

/**
 * The app's one loader of the Google ads that sit outside the per-level AdManager (web-page
 * banners, the More tab's native ad). Each call answers once, with the first load result.
 */
class GoogleAdService(private val context: Context) {

    /**
     * isActive turns false after cancellation or after the first resume, so a second listener
     * callback cannot resume the continuation again.
     */
    private fun <T> CancellableContinuation<AdResult<T>>.answer(result: AdResult<T>) {
        if (isActive) resume(result)
    }

    private fun error(e: LoadAdError) = AdResult.Error(e.code, e.message)

    suspend fun loadBanner(adView: AdView): AdResult<Boolean> = suspendCancellableCoroutine { cont ->
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() = cont.answer(AdResult.Success(true))
            override fun onAdFailedToLoad(error: LoadAdError) = cont.answer(error(error))
        })
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * A native ad that arrives after the caller was cancelled has no one to hold it, so it is
     * destroyed at once instead of being returned.
     */
    suspend fun loadNativeAd(unitId: String): AdResult<NativeAdItem> = suspendCancellableCoroutine { cont ->
        AdLoader.Builder(context, unitId)
            .forNativeAd { ad -> if (cont.isActive) cont.resume(AdResult.Success(NativeAdItem(ad))) else ad.destroy() }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) = cont.answer(error(error))
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
