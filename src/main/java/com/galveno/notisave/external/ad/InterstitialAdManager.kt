package com.galveno.notisave.external.ad

import util.AdLog
import android.app.Activity
import android.content.Context
import manager.PrefManager
import com.galveno.notisave.external.ad.data.AdRules
import com.galveno.notisave.external.ad.module.GoogleInterstitialAd

/**
 * Decides on each back press whether to show an interstitial. It uses in-memory counters plus an
 * app start counter kept in preferences.
 */
class InterstitialAdManager(
    context: Context,
    private val adOptions: AdRules.InterstitialRule?,
    unitId: String,
) : AdService.Interstitial {


    private val fbAd: GoogleInterstitialAd = GoogleInterstitialAd(context, unitId)
    private val prefManager: PrefManager = PrefManager.getInstance(context)

    private var adCnt = 0
    private var backKeyCnt = 0
    /**
     * These counters reset only with the process, since getInstance shares a single instance.
     */
    private var appCnt = 1

    companion object {
        const val TAG = "InterstitialAdManager"

        @Volatile
        private var INSTANCE: InterstitialAdManager? = null

        fun getInstance(
            context: Context,
            interstitialRule: AdRules.InterstitialRule?,
            unitId: String
        ): InterstitialAdManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: InterstitialAdManager(context, interstitialRule, unitId).also {
                    INSTANCE = it
                }
            }
        }
    }


    init {
        // Keeps the stored start count one ahead of the value used for this run
        appCnt = prefManager.loadIntValue("APP_START_CNT", 1)
        prefManager.saveIntValue("APP_START_CNT", appCnt + 1)
    }

    /**
     * Passes only when the back press count equals the position exactly, the daily max is not
     * reached, and the start count fits the frequency. With frequency 3, starts 1, 4 and 7 match.
     */
    private fun checkOptions(number: Int?, adOption: AdRules.InterstitialRule?): Boolean {
        if (adOption == null || number == null ||
            adOption.interstitialDailyMax == null ||
            adOption.interstitialFrequency == null ||
            number == 0
        ) {
            return false
        }

        if (number != this.backKeyCnt) {
            return false
        }

        // Blocks once adCnt reaches the max. With max 2, no show is allowed at adCnt 2.
        if (adOption.interstitialDailyMax!! <= adCnt) {
            return false
        }

        if (adOption.interstitialFrequency != null &&
            adOption.interstitialFrequency!! == 0 ||
            (appCnt - 1) % adOption.interstitialFrequency!! == 0
        ) {
            return true
        }

        return false
    }

    private fun shouldShow(): Boolean {
        var position: Int? = null

        // The first show uses the initial position and later ones the next position. Since
        // backKeyCnt resets on each try, that count starts again from the last try.
        if (adCnt == 0) {
            position = adOptions?.interstitialInitialPosition
        } else {
            position = adOptions?.interstitialNextPosition
        }

        return checkOptions(position, adOptions)
    }

    override fun showAd(activity: Activity, callback: AdManagerService.Callback<Boolean>) {
        // Incremented before the check, so the first press is compared as 1.
        backKeyCnt += 1
        val shouldshow = shouldShow()
        AdLog.LOGI(TAG, "shouldShow$shouldshow")

        if (shouldshow) {
            // Each try restarts the back press count, so a failed show is tried again later.
            backKeyCnt = 0
            fbAd.showInterstitial(activity, object : AdManagerService.Callback<Boolean> {
                override fun onDataLoaded(data: Boolean?) {
                    data?.let {
                        // Only a reported success counts towards the daily max.
                        if (data) {
                            adCnt += 1
                        }
                    }

                    callback.onDataLoaded(data)
                }
            })
        } else {
            callback.onDataLoaded(false)
        }
    }

    /**
     * Bypasses all rules and leaves every counter unchanged.
     */
    override fun showAdWithoutCheck(activity: Activity, callback: AdManagerService.Callback<Boolean>) {
        fbAd.showInterstitial(activity, object : AdManagerService.Callback<Boolean> {
            override fun onDataLoaded(data: Boolean?) {
                callback.onDataLoaded(data)
            }
        })
    }
}
