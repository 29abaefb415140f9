package usecase

import billing.BillingService
import pref.PrefManager

/** The "is_ad_block" switch the ad layer reads; a paid subscription keeps it on. */
class AdPrefUseCase(private val prefManager: PrefManager) {
    fun isAdBlock() = prefManager.isEnabled(AD_BLOCK, false)

    fun isSubscribed() = prefManager.loadIntValue(SUBSCRIPTION, BillingService.SUB_NONE) != BillingService.SUB_NONE

    fun setAdBlock(block: Boolean) {
        if (block || !isSubscribed()) prefManager.saveBoolean(AD_BLOCK, block)
    }

    companion object {
        const val AD_BLOCK = "is_ad_block"
        const val SUBSCRIPTION = "in_app_subscription_value"
    }
}
