/*
 * Drives the More tab. Each resume reconnects billing, shows the block counts and restores the
 * reward countdown. It loads a native ad unless ads are blocked, and runs the rewarded ad-free
 * timer. Both a reward and the timer's end flip the ad-block preference and have the view
 * broadcast a refresh, so other screens drop or restore their ads. cleanUp cancels pending ad
 * loads, ends the billing connection and drops the view; every view call is skipped while no view
 * is set.
 */
package more

import billing.BillingService
import com.galveno.notisave.data.adapter.billing.GoogleBillingService
import com.galveno.notisave.data.source.repository.MoreRepo
import ads.RewardedAdManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import pref.PrefManager
import shared.SharedManager
import usecase.AdFreeUseCase
import usecase.AdLoadUseCase
import usecase.AdPrefUseCase
import w8.AdResult

/** The More tab: its cards, the native ad and the rewarded 12 hours without ads. */
class MorePresenterImpl(
    private val moreRepo: MoreRepo,
    private val rewardedAdManager: RewardedAdManager,
    private val adLoadUseCase: AdLoadUseCase,
    private val billingService: GoogleBillingService,
    private val adPrefUseCase: AdPrefUseCase,
    private val adFreeUseCase: AdFreeUseCase,
    prefManager: PrefManager,
    sharedManager: SharedManager
) : MorePresenter, BillingService.Listener {
    private var view: MoreView? = null
    /**
     * Uses the main thread so ad results can reach the view directly. Once cleanUp cancels this
     * scope, a later launch from loadAd never runs.
     */
    private val scope = MainScope()

    override fun setView(view: MoreView) {
        this.view = view
    }

    override fun onResume() {
        billingService.startConnection(this)
        view?.setBlockAppCount(moreRepo.getShowAppCount(), moreRepo.getAppCount())
        refreshRewardTime()
    }

    private fun refreshRewardTime() {
        val remain = adFreeUseCase.remainTime()
        // A subscription wins over any remaining reward time; for example, a subscriber with three
        // hours left sees no progress card.
        when {
            adPrefUseCase.isSubscribed() -> view?.hideRewardedProgress()
            // The countdown starts from the time remaining, so resuming mid-reward continues the
            // timer rather than restarting it.
            remain > 0 -> view?.run { showRewardedProgress(); startTimer(remain) }
            else -> view?.stopRewardedProgress()
        }
    }

    override fun loadAd() {
        refreshRewardTime()
        // While ads are blocked, no ad is requested and the ad slot is hidden.
        if (adPrefUseCase.isAdBlock()) return view?.hideAd() ?: Unit
        scope.launch {
            when (val result = adLoadUseCase()) {
                is AdResult.Success -> view?.showAd(result.data)
                is AdResult.Error -> view?.hideAd()
            }
        }
    }

    override fun cleanUp() {
        scope.cancel()
        billingService.endConnection()
        view = null
    }

    override fun onUserEarnedReward() {
        // The reward start is stored and ads are blocked before the broadcast, so screens
        // refreshing on it read the new state.
        adFreeUseCase.startRewardTime()
        adPrefUseCase.setAdBlock(true)
        view?.run {
            hideAd()
            showRewardedProgress()
            // A fresh reward always runs for the full REWARD_TIME.
            startTimer(AdFreeUseCase.REWARD_TIME)
            sendBroadcastForRefresh()
            refreshAd()
        }
    }

    override fun onTimerFinished() {
        // Clearing the stored start brings remainTime back to zero, so the reward can be earned
        // again.
        adFreeUseCase.clearRewardTime()
        adPrefUseCase.setAdBlock(false)
        view?.run {
            stopRewardedProgress()
            sendBroadcastForRefresh()
            refreshAd()
        }
    }

    /** Plays the rewarded ad while no ad-free time runs; loads one when none is ready. */
    override fun onClickRewardAdView() {
        // While a reward is running, tapping does not start a second one.
        if (adFreeUseCase.remainTime() > 0) return
        // A false from show means no ad was ready. This loads one for the next tap but does not
        // play it.
        if (!rewardedAdManager.show()) rewardedAdManager.loadAd()
    }

    override fun onClickSettingBtn() = view?.goSettingsFragment() ?: Unit
    override fun onClickBlockNotiBtn() = view?.goSettingsShowFragment() ?: Unit
    override fun onClickEditGroupBtn() = view?.goEditTagFragment() ?: Unit
    override fun onClickTellFriendsBtn() = view?.recommendFriends() ?: Unit
    override fun onClickAdFreeBtn() = view?.goBillingFragment() ?: Unit
    override fun onClickHelpBtn() = view?.goHelpPageFragment() ?: Unit
    override fun onClickFacebookBtn() = view?.goFacebook() ?: Unit

    override fun onProductsLoaded(items: HashMap<String, com.galveno.notisave.data.model.SkuRowData>) {}

    /** A paid user needs no rewarded time: the card goes and the ads refresh. */
    override fun onPurchasesChecked(subscription: Int) {
        // Any plan other than SUB_NONE counts as paid.
        if (subscription != BillingService.SUB_NONE) view?.run { hideRewardedProgress(); refreshAd() }
    }

    override fun onBillingError(responseCode: Int) {}
}
