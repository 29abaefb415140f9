/*
 * Loads one interstitial ad at a time and shows it on request, reporting the outcome to the caller
 * through a Boolean callback. Construction starts the first load. After a dismissal, a failed
 * show, or a call with no ad ready, another load is requested. interstitialAd is the single shared
 * slot: load callbacks fill it and show paths empty it.
 */
package com.galveno.notisave.third_party.ad.module

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.galveno.notisave.third_party.ad.AdManagerService
import logging.Logger

class GoogleInterstitialAd(
  val context: Context,
  val unitId: String
) {

  companion object {
    const val TAG = "GoogleInterstitialAd"
    val GAME_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
  }

  private var interstitialAd: InterstitialAd? = null
  /**
   * True from a load request until either load callback fires. While it is set, loadAd returns
   * early, so at most one request is pending.
   */
  private var adIsLoading = false
  private var callback: AdManagerService.Callback<Boolean>? = null

  init {
    loadAd()
  }

  private fun loadAd() {
    // A call made during a pending load is dropped rather than queued. Both load callbacks clear
    // the flag again.
    if (adIsLoading) return else adIsLoading = true
    val adRequest = AdRequest.Builder().build()

    InterstitialAd.load(
      context,
      unitId,
      adRequest,
      object : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
          interstitialAd = null
          // Resetting the flag on failure lets the next show call retry the load.
          adIsLoading = false
          val error = "domain: ${adError.domain}, code: ${adError.code}, " + "message: ${adError.message}"
          Logger.i(error)
        }

        override fun onAdLoaded(ad: InterstitialAd) {
          Logger.i("Ad was loaded.")
          interstitialAd = ad
          adIsLoading = false
        }
      },
    )
  }

  fun showInterstitial(activity: Activity, callback: AdManagerService.Callback<Boolean>) {
    this.callback = callback

    if (interstitialAd != null) {
      // The listener is attached before show, so dismissal or show failure reaches this call's
      // callback. It captures the parameter, not the field.
      interstitialAd?.fullScreenContentCallback =
        object : FullScreenContentCallback() {
          override fun onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            Logger.i("Ad was dismissed.")
            // The slot is emptied before reporting and reloading, so a show call made in between
            // finds no ad and gets false.
            interstitialAd = null
            callback.onDataLoaded(true)
            loadAd()
          }

          override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Logger.i("Ad failed to show.")
            interstitialAd = null
            callback.onDataLoaded(false)
            loadAd()
          }

          override fun onAdShowedFullScreenContent() {
            Logger.i("Ad showed fullscreen content.")
          }
        }
      interstitialAd?.show(activity)
    } else {
      Logger.i("The interstitial Ad wasn't loaded.")
      // With no ad ready, the caller gets false at once. The reload below does nothing if a load
      // is already pending.
      callback.onDataLoaded(false)
      loadAd()
    }
  }
}
