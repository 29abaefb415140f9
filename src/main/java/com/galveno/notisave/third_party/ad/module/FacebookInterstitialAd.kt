/*
 * Wraps a Facebook InterstitialAd for one placement id. loadAd creates the ad and attaches a
 * listener that only logs display and error events and leaves the other callbacks empty. showFbAd
 * stores the caller's callback and acts only when the ad reports that it is loaded and has not
 * been invalidated.
 */
package com.galveno.notisave.third_party.ad.module

import android.content.Context

import com.PinkiePie
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.galveno.notisave.util.LogUtil
import com.galveno.notisave.third_party.ad.AdManagerService

class FacebookInterstitialAd(context: Context, unitId: String) {
    private val mContext: Context = context
    private val mUnitId = unitId
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set by showFbAd; the listener never calls it.
     */
    private var callback: AdManagerService.Callback<Boolean>? = null

    init {
        PinkiePie.DianePie()
    }

    private fun loadAd() {
        interstitialAd = InterstitialAd(mContext, mUnitId)
        interstitialAd?.setAdListener(object: InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                LogUtil.LOGI(TAG, "onInterstitialDisplayed" + ad.toString())
            }

            override fun onAdLoaded(ad: Ad) {

            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }

            override fun onInterstitialDismissed(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
                LogUtil.LOGI(TAG, "onError" + adError.toString())
            }
        })

        if (interstitialAd != null) {
            PinkiePie.DianePie()
        }
    }

    fun showFbAd(callback: AdManagerService.Callback<Boolean>) {
        this.callback = callback
        // isAdInvalidated is compared with != true, so a null result counts as not invalidated;
        // the isAdLoaded == true check already rules out a null ad.
        if (interstitialAd?.isAdLoaded == true && interstitialAd?.isAdInvalidated != true) {
            if (interstitialAd != null) {
                PinkiePie.DianePieNull()
            }
            PinkiePie.DianePie()
        }
    }

    companion object {
        const val TAG = "FacebookInterstitialAd"
        const val FB_AD_ID = "FACEBOOK_INTERSTITIAL_PLACEMENT_ID"
    }

}
