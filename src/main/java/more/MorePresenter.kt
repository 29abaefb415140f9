/*
 * Declares what the More tab's view calls on its presenter: lifecycle steps, ad and reward events,
 * and one handler per card click.
 */
package more

interface MorePresenter {
    fun setView(view: MoreView)
    fun loadAd()
    fun cleanUp()
    fun onResume()
    fun onUserEarnedReward()
    fun onTimerFinished()
    fun onClickRewardAdView()
    fun onClickSettingBtn()
    fun onClickBlockNotiBtn()
    fun onClickEditGroupBtn()
    fun onClickTellFriendsBtn()
    fun onClickAdFreeBtn()
    fun onClickHelpBtn()
    fun onClickFacebookBtn()
}
