/*
 * Declares what ad screens call on an AdManager: flag checks, RecyclerView hooks for ad rows, ad
 * loading through a callback, and interstitial display.
 */
package com.galveno.notisave.third_party.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface AdManagerService {
    fun refreshShouldShowAd()
    fun shouldShowAd(): Boolean

    fun onBind(holder: RecyclerView.ViewHolder, position: Int)
    fun getViewHolder(parent: ViewGroup): RecyclerView.ViewHolder?
    fun destroyAd(index: Int)
    fun destroyAds()

    fun loadAd(adViewCallback: Callback<Int>)
    fun loadAds(adViewCallback: Callback<List<Int>>)
    fun loadAdByView(callback: Callback<View>)

    fun showInterstitialAd(activity: Activity, callback: Callback<Boolean>)
    fun showInterstitialAdWithoutCheck(activity: Activity, callback: Callback<Boolean>)

    /**
     * A single-method result hook. AdManager passes null here when ads are off, and interstitial
     * callers receive whether an ad was shown.
     */
    interface Callback<T> {
        fun onDataLoaded(data: T?)
    }
}
