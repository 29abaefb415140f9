/*
 * Decides when a full-screen Google interstitial is shown and counts how many have been shown.
 * Each showAd call counts one back-key press. The shared rule sets which press count triggers a
 * show, how many shows are allowed, and on which app starts ads may appear. The app start count
 * comes from PrefManager and is bumped once per instance, and getInstance keeps one instance per
 * process.
 */
package com.galveno.notisave.third_party.ad

import android.app.Activity
import android.content.Context
import logging.Logger
import com.galveno.notisave.third_party.ad.data.AdRules
import com.galveno.notisave.third_party.ad.module.GoogleInterstitialAd
import pref.PrefManager

class InterstitialAdManager(
    context: Context,
    private val adOptions: AdRules.InterstitialRule?,
    unitId: String
) : AdService.Interstitial {
    /**
     * Counts shows that reported success. It is kept only in memory, so it starts at 0 for each
     * new instance.
     */
    var adCnt = 0
    var backKeyCnt = 0

    private val interstitialAd: GoogleInterstitialAd = GoogleInterstitialAd(context, unitId)

    private val prefManager = PrefManager.getInstance(context)
    private var appCnt = 1

    /**
     * On the first run this reads the default 1 and stores 2, so appCnt is the 1-based number of
     * this start.
     */
    init {
        appCnt = prefManager.loadIntValue("APP_START_CNT", 1)
        prefManager.saveIntValue("APP_START_CNT", appCnt + 1)
    }

    private fun checkOptions(position: Int?, options: AdRules.InterstitialRule?): Boolean {
        // The ad shows only on the exact non-zero back-key count set by the rule, and only while
        // adCnt is below interstitialDailyMax.
        if (options == null || position == null || options.interstitialDailyMax == null || options.interstitialFrequency == null || position == 0 || position != backKeyCnt || options.interstitialDailyMax!! <= adCnt) return false

        // Frequency 0 or 1 shows on every app start; frequency 3 allows starts 1, 4, 7.
        return (options.interstitialFrequency != null && options.interstitialFrequency == 0) || (appCnt - 1) % options.interstitialFrequency!! == 0
    }

    /**
     * Until the first ad succeeds, the target press count is the initial position; after that it
     * is the next position. With an initial position of 3, the third showAd call makes backKeyCnt
     * 3, which matches, so an ad may show.
     */
    private fun shouldShow() = checkOptions(
        if (adCnt == 0) adOptions?.interstitialInitialPosition else adOptions?.interstitialNextPosition,
        adOptions
    )

    override fun showAd(activity: Activity, callback: AdManagerService.Callback<Boolean>) {
        backKeyCnt++
        val shouldShow = shouldShow()
        Logger.LOGI(TAG, "shouldShow$shouldShow")
        if (shouldShow) {
            // Each try restarts the back key count, so a failed show is tried again later.
            backKeyCnt = 0
            interstitialAd.showInterstitial(activity, object : AdManagerService.Callback<Boolean> {
                override fun onDataLoaded(data: Boolean?) {
                    // A shown ad counts towards the daily limit
                    if (data == true) {
                        adCnt++
                    }
                    callback.onDataLoaded(data)
                }
            })
        } else {
            callback.onDataLoaded(false)
        }
    }

    /**
     * Skips the position, limit and frequency rules, and does not count towards adCnt or reset
     * backKeyCnt.
     */
    override fun showAdWithoutCheck(activity: Activity, callback: AdManagerService.Callback<Boolean>) {
        interstitialAd.showInterstitial(activity, object : AdManagerService.Callback<Boolean> {
            override fun onDataLoaded(data: Boolean?) {
                callback.onDataLoaded(data)
            }
        })
    }

    companion object {
        const val TAG = "InterstitialAdManager"

        @Volatile
        private var instance: InterstitialAdManager? = null

        /**
         * Uses double-checked locking. Only the first call's options and unitId are used; once the
         * instance exists, later arguments are ignored.
         */
        fun getInstance(
            context: Context,
            options: AdRules.InterstitialRule?,
            unitId: String
        ): InterstitialAdManager = instance ?: synchronized(this) {
            instance ?: InterstitialAdManager(context.applicationContext, options, unitId).also {
                instance = it
            }
        }
    }
}
