/*
 * Supplies cached Facebook native ads to a RecyclerView through the Advertisement base class. The
 * constructor builds a NativeAdsManager that asks for four ads per load. Its listener saves each
 * unique ad it returns into the inherited cache with saveAd and records the load time. loadAd and
 * loadAds answer their caller at once with a cache key when the cache holds ads; otherwise they
 * park the caller in callback until the listener fires. Both then run the same guarded block while
 * the cache is below queueMaxSize and no load is marked in flight.
 */
package com.galveno.notisave.third_party.ad.module

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.PinkiePie
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdsManager
import com.galveno.notisave.R
import com.galveno.notisave.util.LogUtil
import com.galveno.notisave.third_party.ad.AdManagerService
import com.galveno.notisave.third_party.ad.holder.FacebookViewHolder

class FacebookAd (context: Context, unitId: String) : Advertisement<NativeAd>(context, unitId) ,
    AdService.Facebook {

    private var adsManager: NativeAdsManager? = null

    private val adSize = 4

    private val cacheMinute = 30

    init {
        makeLoader(unitId)
    }

    private fun makeLoader(unitId: String) {
        adsManager = NativeAdsManager(context, unitId, adSize)
        adsManager?.setListener(object: NativeAdsManager.Listener{
            override fun onAdError(adError: AdError) {
                LogUtil.LOGI(TAG, adError.errorMessage)
                // On a first load with an empty cache, the waiting caller still gets an answer,
                // null, so it is not left pending after a failure.
                if (isInitLoad) {
                    callback?.onDataLoaded(null)
                    isInitLoad = false
                }
                isLoading = false
            }

            override fun onAdsLoaded() {
                LogUtil.LOGI(TAG,"onAdsLoaded")
                time = System.currentTimeMillis()
                // Each unique ad is pulled once with nextNativeAd; for example, a count of 3 takes
                // three ads and saves each non-null one.
                val nativeAds: Int? = adsManager?.uniqueNativeAdCount
                if (nativeAds != null) {
                    for (i in 0 until nativeAds) {
                        val ad: NativeAdBase? = adsManager?.nextNativeAd()
                        if (ad != null) {
                            LogUtil.LOGI(TAG,"onAdsLoaded" + ad.adHeadline)
                            saveAd(ad)
                        }
                    }
                }
                if (isInitLoad) {
                    callback?.onDataLoaded(this@FacebookAd.nativeAds.keyAt(index))
                    isInitLoad = false
                }

                // Cleared on success and on error alike, so a later loadAd or loadAds call may
                // pass the guard again.
                isLoading = false
            }

        })
    }

    /**
     * Destroys the SDK ad before dropping it from the cache, so it is released and not just
     * unreferenced.
     */
    override fun destroyAd(position: Int) {
        nativeAds.get(position)?.nativeAd?.destroy()
        nativeAds.remove(position)
    }


    override fun getViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return when(unitId) {
            LV0_UNIT_ID -> FacebookViewHolder(LayoutInflater.from(context).inflate(R.layout.ad_facebook_view, parent, false))
            else -> FacebookViewHolder(LayoutInflater.from(context).inflate(R.layout.ad_facebook_view, parent, false))
        }
    }

    /**
     * Only the LV0_UNIT_ID unit binds; a holder for any other unit id stays as inflated.
     */
    override fun onBind(holder: RecyclerView.ViewHolder, position: Int) {
        when(unitId) {
            LV0_UNIT_ID -> (holder as FacebookViewHolder).onBind(getItem(position))
        }
    }

    lateinit var secondCallback : AdManagerService.Callback<List<Int>>

    override fun loadAds(callback: AdManagerService.Callback<List<Int>>) {
        secondCallback = callback

        // An empty cache means the result must wait for the listener; otherwise it is delivered at
        // once.
        isInitLoad = nativeAds.size() == 0

        if (!isInitLoad) {
            // The key at index fills both list entries, so key 5 arrives as [5, 5], the same pair
            // the wrapper below builds.
            secondCallback.onDataLoaded(listOf(nativeAds.keyAt(index),nativeAds.keyAt(index)))
        } else {
            // The listener answers through callback, so it hands the key on to this caller.
            this.callback = object : AdManagerService.Callback<Int> {
                override fun onDataLoaded(data: Int?) = secondCallback.onDataLoaded(data?.let { listOf(it, it) })
            }
        }

        // isLoading stays true until one of the listener callbacks resets it.
        if (nativeAds.size() < queueMaxSize && !isLoading) {
            isLoading = true
            LogUtil.LOGI(TAG, "isLoaded" + adsManager?.isLoaded)
            LogUtil.LOGI(TAG, "(nativeAds.size()" + nativeAds.size())
            try {
                if (adsManager != null) {
                    val cacheFlag = NativeAdBase.MediaCacheFlag.ALL
                    PinkiePie.DianePie()
                }
            } catch (e: ArrayIndexOutOfBoundsException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Works like loadAds but with a single key: if the cache has ads the caller is answered now,
     * and otherwise the listener answers it through callback.
     */
    override fun loadAd(callback: AdManagerService.Callback<Int>) {
        this.callback = callback

        isInitLoad = nativeAds.size() == 0

        if (!isInitLoad) {
            callback.onDataLoaded(nativeAds.keyAt(index))
        }

        if (nativeAds.size() < queueMaxSize && !isLoading) {
            isLoading = true
            LogUtil.LOGI(TAG, "isLoaded" + adsManager?.isLoaded)
            LogUtil.LOGI(TAG, "(nativeAds.size()" + nativeAds.size())
            try {
                if (adsManager != null) {
                    val cacheFlag = NativeAdBase.MediaCacheFlag.ALL
                    PinkiePie.DianePie()
                }
            } catch (e: ArrayIndexOutOfBoundsException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        const val TAG = "FacebookAd"

        const val LV0_UNIT_ID = "FACEBOOK_NATIVE_PLACEMENT_ID"
        const val LV1_UNIT_ID = ""
    }
}
