/*
 * Fronts one ad slot named by levelKey. At construction it asks AdDataSource whether ads are on
 * and which provider module to use, then holds either the shared InterstitialAdManager (key
 * "interstitial") or a module built by AdFactory. Load, bind and destroy calls go to that module,
 * and the two show calls go to the interstitial service, each gated by the shouldShowAd flag. That
 * flag is read once in init and changes only through refreshShouldShowAd.
 */
package com.galveno.notisave.external.ad

import B8.a_2
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galveno.notisave.external.ad.data.AdDataSource
import com.galveno.notisave.external.ad.module.AdFactory

class AdManager(
    context: Context,
    private val levelKey: String,
    private val adRepo: AdDataSource
) : AdManagerService {

    private var interstitialService: AdService.Interstitial? = null
    private var adService: com.galveno.notisave.external.ad.module.AdService.BaseAd? = null
    private var shouldShowAd: Boolean = false

    init {
        shouldShowAd = adRepo.shouldShowAds(levelKey)

        // When ads are off here, neither service is created, and both stay null for the life of
        // this object even if refreshShouldShowAd later turns the flag on.
        if (shouldShowAd) {
            val adinfo = adRepo.getAdModuleInfo(levelKey)
            if (adinfo != null) {
                if (levelKey == "interstitial") {
                    adinfo?.let {
                        val op = adRepo.adRules
                        // getInstance returns one instance per process, so the rule and unit id
                        // passed by the first manager to call it are kept, and later managers
                        // reuse that instance.
                        interstitialService = InterstitialAdManager.getInstance(
                            context,
                            op?.interstitial,
                            it.unitId
                        )
                    }
                } else {
                    adService = AdFactory.create(context, adinfo)
                }
            }
        }
    }

    companion object {
        const val FB_VIEW_TYPE = 1004
    }

    /**
     * With ads off this reports null at once. With ads on but no module (the "interstitial" key,
     * or no module info), the callback is never called.
     */
    override fun loadAds(callback: AdManagerService.Callback<List<Int>>) {
        if (shouldShowAd()) {
            adService?.loadAds(callback)
        } else {
            callback.onDataLoaded(null)
        }
    }

    override fun loadAd(callback: AdManagerService.Callback<Int>) {
        if (shouldShowAd()) {
            adService?.loadAd(callback)
        } else {
            callback.onDataLoaded(null)
        }
    }

    override fun loadAdByView(callback: AdManagerService.Callback<View>) {
        if (shouldShowAd()) {
            adService?.loadAdByView(callback)
        } else {
            callback.onDataLoaded(null)
        }
    }

    /**
     * Unlike the load methods, this ignores the flag and throws when no module exists;
     * getViewHolder likewise needs a module to be present.
     */
    override fun onBind(holder: RecyclerView.ViewHolder, key: Int) {
        adService?.let {
            it.onBind(holder, key)
        } ?: run {
            throw Exception("adService is null")
        }
    }

    override fun getViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return adService!!.getViewHolder(parent)
    }

    override fun destroyAds() {
        adService?.destroyAds()
    }

    override fun destroyAd(key: Int) {
        adService?.destroyAd(key)
    }

    /**
     * When the flag is false the callback is not invoked.
     */
    override fun showInterstitialAd(activity: Activity, callback: AdManagerService.Callback<Boolean>) {
        if (shouldShowAd()) {
            interstitialService?.showAd(activity, callback)
        }
    }

    override fun showInterstitialAdWithoutCheck(
        activity: Activity,
        callback: AdManagerService.Callback<Boolean>
    ) {
        if (shouldShowAd()) {
            interstitialService?.showAdWithoutCheck(activity, callback)
        }
    }

    override fun shouldShowAd(): Boolean {
        a_2.i("shouldShowAd %s %s",shouldShowAd,this)
        return shouldShowAd
    }

    override fun refreshShouldShowAd() {
        shouldShowAd =adRepo.shouldShowAds(levelKey)
        a_2.i("refreshShouldShowAd %s %s",shouldShowAd,this)
    }

}
