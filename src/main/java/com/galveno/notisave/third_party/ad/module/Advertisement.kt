/*
 * Keeps a queue of loaded ads of any type in a SparseArray, each stored with its load time under a
 * random integer key. Callers save an ad to get its key, fetch it back by key or by position,
 * rotate through positions with getIndex, and prune or destroy entries. On removal, NativeAd
 * entries are destroyed, while other types are only dropped.
 */
package com.galveno.notisave.third_party.ad.module

import logging.Logger

import android.content.Context
import android.util.SparseArray

import com.google.android.gms.ads.nativead.NativeAd
import com.galveno.notisave.third_party.ad.AdManagerService
import com.galveno.notisave.third_party.ad.data.AdQueueInfo

import java.util.UUID

open class Advertisement<T>(val context: Context, val unitId: String) {
    private var adIndex = 0

    var time: Long = 0
    var isLoading: Boolean = false
    var isInitLoad: Boolean = false
    var callback: AdManagerService.Callback<Int>?=null
    /**
     * This is only the initial capacity of the arrays; nothing here caps how many ads are saved.
     */
    val queueMaxSize: Int = 20
    var nativeAds = SparseArray<AdQueueInfo<T>>(queueMaxSize)

    init {
        Logger.LOGI("Advertisement", "init")
    }

    private fun getNativeAd(key: Int): AdQueueInfo<T>? {
        return nativeAds[key]
    }

    /**
     * checkTimeOut measures an ad's age from the load time stamped here.
     */
    fun saveAd(ad: T): Int {
        val key = createKey()
        nativeAds.append(key, AdQueueInfo(System.currentTimeMillis(), ad))
        return key
    }

    fun getItem(key: Int): T? {
        val item = getNativeAd(key)
        return item?.nativeAd
    }

    /**
     * Because keys are random, positions follow SparseArray's key order, not insertion order. A
     * result of -1 signals an index the array rejects.
     */
    fun getKeyAtByIndex(index: Int): Int {
        return try {
            nativeAds.keyAt(index)
        } catch (e: ArrayIndexOutOfBoundsException) {
            -1
        }
    }

    fun createKey(): Int {
        val uuid: UUID = UUID.randomUUID()
        // Summing both UUID halves and truncating to Int gives a random key that may be negative.
        return (uuid.mostSignificantBits + (uuid.leastSignificantBits)).toInt()
    }

    /**
     * Destroys each NativeAd and empties the queue, so no key binds a destroyed ad.
     */
    fun destroyAds() {
        for (i in 0 until nativeAds.size()) {
            val key = nativeAds.keyAt(i)
            Logger.i("Advertisement destroyAds $key / ${nativeAds.valueAt(i)}")
            val item = nativeAds[key].nativeAd

            if (item is NativeAd) {
                item.destroy()
            }
        }
        nativeAds.clear()
    }

    fun getCurrentIndex(): Int {
        Logger.tag("getCurrentIndex").i("getCurrentIndex $adIndex")
        return adIndex
    }

    fun getIndex(): Int {
        var index: Int
        // For example, an adIndex of 4 with 3 saved ads becomes 5, and the method returns 2.
        adIndex++
        try {
            // wraps around the queue size; an empty queue falls back to the previous index
            index = adIndex % this.nativeAds.size()
            Logger.tag("getIndex").i("getIndex $index")
        } catch (e: ArithmeticException) {
            e.printStackTrace()
            adIndex--
            index = adIndex
        }
        return index
    }

    fun checkTimeOut(timeOutMinute: Int) {
        if (nativeAds.size() == 0) {
            return
        }

        val tempAdMap = SparseArray<AdQueueInfo<T>>(queueMaxSize)

        for (i in 0 until nativeAds.size()) {
            val key = nativeAds.keyAt(i)
            val item = nativeAds[key]
            // Age is counted in whole minutes by integer division, so an ad 119,999 ms old counts
            // as 1 minute and is kept when timeOutMinute is 1.
            val timeGap = (System.currentTimeMillis() - item.time) / (60 * 1000)
            val ad = item.nativeAd

            if (timeGap <= timeOutMinute) {
                tempAdMap.append(key, item)
            } else {
                if (ad is NativeAd) {
                    ad.destroy()
                }
            }
        }
        nativeAds.clear()
        // The surviving entries replace the array and keep their original keys.
        nativeAds = tempAdMap
    }
}
