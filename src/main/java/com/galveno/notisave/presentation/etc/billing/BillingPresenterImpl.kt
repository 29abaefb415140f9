/*
 * Connects the purchase screen to the billing service and the rewarded-ad manager.
 * startBillingService first paints the unpaid state, and the service's listener callbacks then
 * replace it: onProductsLoaded reveals a row per listed product and onPurchasesChecked switches to
 * the thanks state. rewardPending is set between the earn and close callbacks of a rewarded ad,
 * and an earned reward starts reward time and ad blocking through the use cases.
 */
package com.galveno.notisave.presentation.etc.billing

import android.view.View
import ads.RewardedAdManager
import billing.BillingService
import com.galveno.notisave.data.model.SkuRowData
import pref.PrefManager
import usecase.AdFreeUseCase
import usecase.AdPrefUseCase
import util.LogEvent

/**
 * Rows appear for the products the store lists; the thanks layout and subtitle follow the
 * purchase the store confirms (subtitle states: 0 none, 1-3 subscriptions, 4 forever, 5 reward).
 */
class BillingPresenterImpl(
    private val billingService: BillingService,
    prefManager: PrefManager,
    private val rewardedAdManager: RewardedAdManager
) : BillingPresenter, BillingService.Listener {
    private val adFreeUseCase = AdFreeUseCase(prefManager)
    private val adPrefUseCase = AdPrefUseCase(prefManager)
    private var view: BillingPresenter.BillingView? = null
    /**
     * True from onUserEarnedReward until the next onRewardedAdClosed.
     */
    private var rewardPending = false

    override fun setView(view: BillingPresenter.BillingView) {
        this.view = view
    }

    override fun startBillingService() {
        showUnpaid()
        // Catches up on an ad that finished loading before this call.
        if (rewardedAdManager.isLoaded()) onRewardedAdLoaded()
        billingService.startConnection(this)
    }

    private fun showUnpaid() {
        view?.setVisibleThanksLayout(View.GONE)
        // Subtitle state 5 while reward time remains, else 0.
        view?.setSubTitleTextView(if (adFreeUseCase.remainTime() > 0) 5 else 0)
    }

    private fun buy(productId: String) {
        // Skipped when the view or its activity is gone.
        view?.getActivity()?.let { billingService.purchase(it, productId) }
    }

    override fun onClickFirstItem() = buy(BillingService.MONTHLY)
    override fun onClickSecondItem() = buy(BillingService.SIX_MONTHS)
    override fun onClickThirdItem() = buy(BillingService.ANNUALLY)

    override fun onClickRewardedAd() {
        // Tinted only when show reports that an ad was shown.
        if (rewardedAdManager.show()) view?.setBackgroundTintRewardedAd(true)
    }

    override fun onRewardedAdLoaded() {
        view?.visibleRewardedAd(View.VISIBLE)
        view?.setBackgroundTintRewardedAd(false)
    }

    override fun onRewardedAdClosed() {
        view?.sendLog(if (rewardPending) LogEvent.GET_AD_FREE_REWARD_SUCCESS else LogEvent.GET_AD_FREE_REWARD_FAIL)
        // Reset so that a later ad closed without a reward logs a failure.
        rewardPending = false
    }

    override fun onUserEarnedReward() {
        rewardPending = true
        adFreeUseCase.startRewardTime()
        adPrefUseCase.setAdBlock(true)
        view?.showToastForRewardSuccess()
        view?.setSubTitleTextView(5)
    }

    override fun onProductsLoaded(items: HashMap<String, SkuRowData>) {
        view?.refreshBillingInfo(items)
        // When already ad-free, billing info is refreshed but no purchase row is shown. Otherwise
        // each row appears only for a listed product; MONTHLY and FOREVER, for example, give the
        // first and forever rows.
        if (billingService.isAdFree()) return
        if (items.containsKey(BillingService.MONTHLY)) view?.visibleFirstItem()
        if (items.containsKey(BillingService.SIX_MONTHS)) view?.visibleSecondItem()
        if (items.containsKey(BillingService.ANNUALLY)) view?.visibleThirdItem()
        if (items.containsKey(BillingService.FOREVER)) view?.visibleForeverItem()
    }

    override fun onPurchasesChecked(subscription: Int) {
        // SUB_NONE falls back to the unpaid state, so a running reward still shows subtitle 5.
        if (subscription == BillingService.SUB_NONE) return showUnpaid()
        view?.blockAllOfItems()
        view?.setVisibleThanksLayout(View.VISIBLE)
        view?.setSubTitleTextView(subscription)
    }

    override fun onBillingError(responseCode: Int) {
        view?.onErrorSkuDetails()
    }
}
