/*
 * Contract between the ad-free purchase screen and its presenter. The presenter receives taps and
 * rewarded-ad events and drives the rows, thanks layout, subtitle, toasts and logs through
 * BillingView.
 */
package com.galveno.notisave.presentation.etc.billing

import androidx.fragment.app.FragmentActivity
import com.galveno.notisave.data.model.SkuRowData
import util.LogEvent

/** The ad-free purchase screen. */
interface BillingPresenter {
    fun setView(view: BillingView)
    fun startBillingService()
    fun onClickFirstItem()
    fun onClickSecondItem()
    fun onClickThirdItem()
    fun onClickRewardedAd()
    fun onRewardedAdLoaded()
    fun onRewardedAdClosed()
    /**
     * Expected before onRewardedAdClosed for the same ad, so the close can log a success.
     */
    fun onUserEarnedReward()

    interface BillingView {
        // Nullable; with no activity a purchase cannot start.
        fun getActivity(): FragmentActivity?
        fun setBackgroundTintRewardedAd(set: Boolean)
        fun visibleRewardedAd(visibility: Int)
        fun visibleFirstItem()
        fun visibleSecondItem()
        fun visibleThirdItem()
        fun visibleForeverItem()
        fun blockAllOfItems()
        fun onErrorSkuDetails()
        fun refreshBillingInfo(itemHashMap: HashMap<String, SkuRowData>)
        fun showToastForRewardSuccess()
        fun setSubTitleTextView(state: Int)
        fun sendLog(logEvent: LogEvent)
        fun setVisibleThanksLayout(visibility: Int)
    }
}
