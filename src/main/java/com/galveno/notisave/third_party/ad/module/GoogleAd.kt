package com.galveno.notisave.third_party.ad.module

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.galveno.notisave.R
import com.galveno.notisave.third_party.ad.AdManagerService
import com.galveno.notisave.third_party.ad.holder.GoogleLv1ViewHolder
import com.galveno.notisave.third_party.ad.holder.GoogleViewHolder
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import logging.Logger

/**
 * Google native ads for lists. Loaded ads are queued in nativeAds; callers get their keys and bind
 * them with onBind. The Lv0 unit shows the large GoogleViewHolder row, other units the compact one.
 */
class GoogleAd(context: Context, unitId: String) : Advertisement<NativeAd>(context, unitId),
    AdService.Google {

    /** Callers that found the queue empty; the next load result answers them all. */
    private val waiting = mutableListOf<(Int?) -> Unit>()

    private val adLoader: AdLoader = AdLoader.Builder(context, unitId)
        .forNativeAd { ad -> answerWaiting(saveAd(ad)) }
        .withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                Logger.LOGI(TAG, "onAdFailedToLoad ${error.code} ${error.message}")
                answerWaiting(null)
            }
        })
        .build()

    private fun answerWaiting(key: Int?) {
        isLoading = false
        val answers = waiting.toList()
        waiting.clear()
        answers.forEach { it(key) }
    }

    /** Answers at once with a queued ad, else after the next load; refills one ad per call. */
    private fun request(answer: (Int?) -> Unit) {
        if (nativeAds.size() > 0) answer(nativeAds.keyAt(getIndex())) else waiting.add(answer)
        if (nativeAds.size() < queueMaxSize && !isLoading) {
            isLoading = true
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    override fun loadAd(callback: AdManagerService.Callback<Int>) = request { callback.onDataLoaded(it) }

    override fun loadAds(callback: AdManagerService.Callback<List<Int>>) =
        request { key -> callback.onDataLoaded(key?.let { listOf(it) }) }

    /** Loads one ad of its own and hands it back bound in a GoogleViewHolder row (null on failure). */
    override fun loadAdByView(callback: AdManagerService.Callback<View>) {
        AdLoader.Builder(context, unitId)
            .forNativeAd { ad ->
                val holder = GoogleViewHolder(inflate(R.layout.ad_google_native, FrameLayout(context)))
                callback.onDataLoaded(try {
                    holder.onBind(getItem(saveAd(ad)))
                    holder.itemView
                } catch (e: Exception) {
                    null
                })
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) = callback.onDataLoaded(null)
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    private fun inflate(layout: Int, parent: ViewGroup) =
        LayoutInflater.from(context).inflate(layout, parent, false)

    override fun getViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = when (unitId) {
        LV0_UNIT_ID -> GoogleViewHolder(inflate(R.layout.ad_google_native, parent))
        else -> GoogleLv1ViewHolder(inflate(R.layout.ad_google_lv1, parent))
    }

    override fun onBind(holder: RecyclerView.ViewHolder, key: Int) {
        when (holder) {
            is GoogleLv1ViewHolder -> holder.onBind(getItem(key))
            is GoogleViewHolder -> try {
                holder.onBind(getItem(key))
            } catch (e: Exception) {
                // No ad under this key (destroyed or never loaded): the row shows nothing.
                holder.adView.visibility = View.GONE
            }
        }
    }

    override fun destroyAd(key: Int) {
        getItem(key)?.destroy()
        nativeAds.remove(key)
    }

    companion object {
        const val TAG = "GoogleAd"

        const val LV0_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/0000000000"
        const val LV1_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/1111111111"
    }
}
