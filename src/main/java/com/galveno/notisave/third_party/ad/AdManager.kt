package com.galveno.notisave.third_party.ad

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galveno.notisave.third_party.ad.data.AdDataSource
import com.galveno.notisave.third_party.ad.module.AdFactory
import com.galveno.notisave.third_party.ad.module.AdService as ModuleAdService
import logging.Logger

/**
 * Gives one ad placement, chosen by levelKey, a single front for list ads and interstitials. The
 * constructor asks AdDataSource whether ads should show. Only if they should and module info
 * exists does it build either the shared InterstitialAdManager, for the "interstitial" key, or a
 * module ad from AdFactory. Later calls go to whichever one was built, and the shouldShowAd flag
 * gates every load and show call.
 */
class AdManager(
    context: Context, private val levelKey: String, private val adRepo: AdDataSource
) : AdManagerService {
    private var shouldShowAd: Boolean = false
    private var interstitialService: AdService.Interstitial? = null
    private var adService: ModuleAdService.BaseAd? = null

    companion object {
        const val FB_VIEW_TYPE = 1004
    }

    init {
        shouldShowAd = adRepo.shouldShowAds(levelKey)

        // With ads off at construction, neither service is built. A later refreshShouldShowAd only
        // rereads the flag, so load calls still reach a null service and do nothing.
        if (shouldShowAd) {
            val adModuleInfo = adRepo.getAdModuleInfo(levelKey)
            if (adModuleInfo != null) {
                if (levelKey == "interstitial") {
                    interstitialService = InterstitialAdManager.getInstance(
                        context,
                        adRepo.adRules?.interstitial,
                        adModuleInfo.unitId
                    )
                } else {
                    adService = AdFactory.create(context, adModuleInfo)
                }
            }
        }
    }

    override fun shouldShowAd(): Boolean {
        Logger.i("shouldShowAd %s %s", shouldShowAd, this)
        return shouldShowAd
    }

    override fun refreshShouldShowAd() {
        shouldShowAd = adRepo.shouldShowAds(levelKey)
        Logger.i("refreshShouldShowAd %s %s", shouldShowAd, this)
    }

    /**
     * Needs adService, which exists only on a non-interstitial placement whose ads were on at
     * construction; otherwise the !! throws.
     */
    override fun getViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return adService!!.getViewHolder(parent)
    }

    override fun onBind(holder: RecyclerView.ViewHolder, position: Int) {
        if (adService != null) {
            adService?.onBind(holder, position)
        } else {
            throw Exception("adService is null")
        }
    }

    override fun destroyAd(index: Int) {
        adService?.destroyAd(index)
    }

    override fun destroyAds() {
        adService?.destroyAds()
    }

    /**
     * When ads are off, the callback gets null at once. When they are on but adService was never
     * built, the callback is not called at all. loadAds and loadAdByView follow the same rule.
     */
    override fun loadAd(adViewCallback: AdManagerService.Callback<Int>) {
        if (!shouldShowAd()) {
            adViewCallback.onDataLoaded(null)
            return
        }

        adService?.loadAd(adViewCallback)
    }

    override fun loadAds(adViewCallback: AdManagerService.Callback<List<Int>>) {
        if (!shouldShowAd()) {
            adViewCallback.onDataLoaded(null)
            return
        }

        adService?.loadAds(adViewCallback)
    }

    override fun loadAdByView(callback: AdManagerService.Callback<View>) {
        if (!shouldShowAd()) {
            callback.onDataLoaded(null)
            return
        }

        adService?.loadAdByView(callback)
    }

    /**
     * With the flag off, or on a placement built with adService, the callback is never invoked.
     */
    override fun showInterstitialAd(
        activity: Activity, callback: AdManagerService.Callback<Boolean>
    ) {
        if (shouldShowAd()) {
            interstitialService?.showAd(activity, callback)
        }
    }

    override fun showInterstitialAdWithoutCheck(
        activity: Activity, callback: AdManagerService.Callback<Boolean>
    ) {
        if (shouldShowAd()) {
            interstitialService?.showAdWithoutCheck(activity, callback)
        }
    }
}
