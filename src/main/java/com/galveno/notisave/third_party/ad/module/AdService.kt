/*
 * Declares what an ad provider must do: load ads one at a time, in bulk or as a ready view, create
 * and bind RecyclerView holders by integer key, and destroy ads singly or all together.
 */
package com.galveno.notisave.third_party.ad.module

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galveno.notisave.third_party.ad.AdManagerService

interface AdService {
    interface BaseAd {
        fun loadAdByView(callback: AdManagerService.Callback<View>)
        fun getViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
        fun onBind(holder: RecyclerView.ViewHolder, key: Int)
        fun loadAd(callback: AdManagerService.Callback<Int>)
        fun loadAds(callback: AdManagerService.Callback<List<Int>>)
        fun destroyAds()
        fun destroyAd(key: Int)
    }

    interface Google: BaseAd {

    }

    interface Facebook: BaseAd {

    }
}
