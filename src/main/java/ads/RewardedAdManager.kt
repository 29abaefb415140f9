/*
 * Keeps at most one loaded rewarded ad and reports its life to a RewardedAdListener. Construction
 * starts the first load. show() hands the held ad over, and its dismiss or show-failure callback
 * calls closed(), which tells the listener and loads the next ad. Loads never overlap: loadAd()
 * does nothing while an ad is held or a request is in flight.
 */
package ads

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * One rewarded ad at a time: loads at construction, show() plays it and loads the next one.
 */
class RewardedAdManager(private val activity: Activity, private val listener: RewardedAdListener) {
    interface RewardedAdListener {
        fun onRewardedAdLoaded()
        fun onRewardedAdFailedToLoad(code: Int)
        fun onRewardedAdClosed()
        fun onUserEarnedReward()
    }

    private var rewardedAd: RewardedAd? = null
    private var isLoading = false

    init {
        loadAd()
    }

    fun isLoaded() = rewardedAd != null

    fun loadAd() {
        // After a failed load isLoading is cleared, so a later call retries; while a request is
        // running, extra calls are dropped.
        if (rewardedAd != null || isLoading) return
        isLoading = true
        RewardedAd.load(activity, UNIT_ID, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                isLoading = false
                rewardedAd = ad
                listener.onRewardedAdLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                isLoading = false
                listener.onRewardedAdFailedToLoad(error.code)
            }
        })
    }

    /** Returns false, showing nothing, while no ad is loaded. */
    fun show(): Boolean {
        val ad = rewardedAd ?: return false
        // The field is cleared before showing so that isLoaded() turns false and the loadAd() in
        // closed() is not stopped by its own guard.
        rewardedAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = closed()
            override fun onAdFailedToShowFullScreenContent(error: AdError) = closed()
        }
        ad.show(activity) { listener.onUserEarnedReward() }
        return true
    }

    private fun closed() {
        listener.onRewardedAdClosed()
        // The next ad is requested only after the current one has closed, so one ad is held at a
        // time.
        loadAd()
    }

    companion object {
        const val UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/3333333333"
    }
}
