/*
 * Declares what the More tab screen does for its presenter: navigation, ad display, the reward
 * progress and countdown, the block-count line and a refresh broadcast.
 */
package more

import admodel.NativeAdItem
import util.LogEvent

/** The More tab. */
interface MoreView {
    fun recommendFriends()
    fun sendBroadcastForRefresh()
    fun goFacebook()
    fun goHelpPageFragment()
    fun refreshAd()
    fun sendLog(logEvent: LogEvent)
    fun hideAd()
    fun showAd(ad: NativeAdItem)
    fun goEditTagFragment()
    fun hideRewardedProgress()
    fun showRewardedProgress()
    fun stopRewardedProgress()
    fun startTimer(time: Long)
    fun setBlockAppCount(count: Int, allCount: Int)
    fun goSettingsShowFragment()
    fun goSettingsFragment()
    fun goBillingFragment()
}
