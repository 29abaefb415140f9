/*
 * Renders the "more" screen: every button click goes to a MorePresenter, and the MoreView
 * callbacks carry out navigation, invite sharing, native-ad display and a rewarded-ad countdown.
 * onViewCreated builds the SharedManager, then the presenter that takes it, and only then binds
 * views whose listeners call the presenter. In the rewarded flow, the RewardedAdManager listener
 * records an earned reward and plays the progress Lottie backwards when the ad closes. The
 * presenter's startTimer call runs a Lottie animation that halts at the remaining-time ratio, plus
 * a one-second CountDownTimer that updates the text and reports the finish back to the presenter.
 * Invite sharing builds title, description and URL from resources, lets JSON preferences override
 * them, tries KakaoTalk and falls back to a plain-text chooser.
 */
package com.galveno.notisave.presentation.lv0.more

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.gson.Gson
import com.kakao.sdk.share.ShareClient
import com.kakao.sdk.template.model.Link
import com.kakao.sdk.template.model.TextTemplate
import com.galveno.notisave.Notisave
import com.galveno.notisave.R
import com.galveno.notisave.data.adapter.billing.GoogleBillingService
import com.galveno.notisave.data.source.repository.MoreRepo
import com.galveno.notisave.presentation.lv0.SearchForResultFragment
import util.Analytics
import util.LogEvent
import util.Navigator
import usecase.AdFreeUseCase
import usecase.AdLoadUseCase
import usecase.AdPrefUseCase
import more.MorePresenter
import more.MorePresenterImpl
import more.MoreView
import admodel.NativeAdItem
import ui.ViewAnimations
import shared.FragmentSharedManager
import shared.SharedManager
import pref.PrefManager
import ads.RewardedAdManager
import logging.Logger
import config.InviteTextConfig
import config.InviteUrlConfig
import adview.NativeAdPopulator

/**
 * Implements MoreView, so the presenter drives all navigation and view changes through the
 * overrides below.
 */
class MoreFragment : SearchForResultFragment(), MoreView {

    private var adContainer: View? = null
    private var progressContainer: CardView? = null
    private var timeText: TextView? = null
    private var rewardedTitle: TextView? = null
    /**
     * Holds the one live countdown; startRewardTimer cancels the previous one before replacing it.
     */
    private var countDownTimer: CountDownTimer?= null
    lateinit var presenter: MorePresenter
    private lateinit var sharedManager: SharedManager
    private var progressAnimation: LottieAnimationView? = null
    private lateinit var prefManager: PrefManager
    private var playAnimation: LottieAnimationView?= null
    /**
     * Remaining milliseconds, set by startTimer and refreshed on every tick of
     * ProgressCountDownTimer.
     */
    private var timeLeft = 0L
    /**
     * Set when the user earns a reward and cleared when the ad closes; it decides between the
     * success and fail logs and whether the reverse animation plays.
     */
    private var rewardPending = false

    override fun recommendFriends() {
        shareInvite()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing is set up while detached; the shared manager must exist before the presenter,
        // and click listeners are bound last because they call the presenter.
        activity?.let {
            initSharedManager()
            initPresenter(it)

            bindBlockNotiButton(view)
            bindEditGroupButton(view)
            bindSettingsButton(view)
            bindProgressViews(view)
            bindTellFriendsButton(view)
            bindAdFreeButton(view)
            bindHelpButton(view)
            bindFacebookButton(view)
            bindAdContainer(view)
        }
    }

    /**
     * The action "notisave_updated_subscription" is sent through LocalBroadcastManager, so only
     * receivers in this process get it.
     */
    override fun sendBroadcastForRefresh() {
        context?.let {
            val intent = Intent()
            intent.action = "notisave_updated_subscription"
            LocalBroadcastManager.getInstance(it)
                    .sendBroadcast(intent)
        }
    }

    private fun initSharedManager() {
        sharedManager = FragmentSharedManager(this)
    }

    override fun onDestroy() {
        // The presenter is created only when an activity was present in onViewCreated, so the
        // guard avoids touching an uninitialized lateinit.
        if (::presenter.isInitialized) presenter.cleanUp()
        // The reward countdown ends with the screen, so it touches no dead view or presenter.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun goFacebook() {
        try {
            setIgnore(true)
            val url = resources.getString(R.string.facebook_url)
            val browser = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(browser)
        } catch (e: Exception) {
            // For example, when no app can handle the URL, startActivity throws and the error is
            // only printed.
            e.printStackTrace()
        }
    }

    private fun bindSettingsButton(view: View) {
        view.findViewById<CardView>(R.id.settings_layout)
                .setOnClickListener { presenter.onClickSettingBtn() }
    }

    override fun goHelpPageFragment() {
        context?.let {
            Navigator.goHelpPage(it)
        }
    }

    override fun refreshAd() {
        sharedManager.setOnDataChanged(true)
    }

    private fun bindBlockNotiButton(view: View) {
        view.findViewById<CardView>(R.id.block_notifications_layout)
                .setOnClickListener { presenter.onClickBlockNotiBtn() }
    }

    fun refresh() {
        presenter.loadAd()
    }

    override fun sendLog(logEvent: LogEvent) {
        context?.let {
            Analytics.sendCustomEvent(it, logEvent)
        }
    }

    /**
     * prefManager is kept in a field because buildShareTexts reads it later.
     */
    private fun initPresenter(activity: Activity) {
        prefManager = PrefManager.getInstance(context)
        val moreRepo = MoreRepo(context)
        val rewardedAdManager = RewardedAdManager(activity, object : RewardedAdManager.RewardedAdListener {
            override fun onRewardedAdClosed() {
                println("onRewardedAdClosed")
                // Speed -1 plays the progress animation in reverse; the end/cancel listener from
                // bindProgressViews sets it back to 1 afterwards.
                if (rewardPending) {
                    progressAnimation?.speed = -1.0f
                    progressAnimation?.playAnimation()
                    rewardPending = false
                    sendLog(LogEvent.GET_AD_FREE_REWARD_SUCCESS)
                } else sendLog(LogEvent.GET_AD_FREE_REWARD_FAIL)
            }

            override fun onRewardedAdFailedToLoad(code: Int) {
                println("onRewardedAdFailedToLoad : $code")
            }

            override fun onRewardedAdLoaded() {
                println("onRewardedAdLoaded")
            }

            override fun onUserEarnedReward() {
                println("onUserEarnedReward")
                // The presenter hears of the reward first, then the flag is set so the later close
                // callback counts it as a success.
                presenter.onUserEarnedReward()
                rewardPending = true
            }

        })
        // The application context must be the Notisave class, or the cast throws.
        val adLoadUseCase = AdLoadUseCase((activity.applicationContext as Notisave).googleAdService)
        val adFreeUseCase = AdFreeUseCase(prefManager)
        val adPrefUseCase = AdPrefUseCase(prefManager)

        presenter = MorePresenterImpl(moreRepo,
                rewardedAdManager,
                adLoadUseCase,
                GoogleBillingService(activity.applicationContext, prefManager),
                adPrefUseCase,
                adFreeUseCase,
                PrefManager.getInstance(activity),
                sharedManager)
        // The presenter is built before setView, so its callbacks can reach this fragment only
        // after this point.
        presenter.setView(this)
    }

    override fun hideAd() {
        // adContainer stays null until bindAdContainer runs.
        if (null != adContainer) ViewAnimations.fadeOut(adContainer!!)
    }

    override fun goEditTagFragment() {
        context?.let {
            Navigator.goEditGroup(it)
        }
    }

    override fun hideRewardedProgress() {
        progressContainer?.visibility = View.GONE
    }

    private fun bindTellFriendsButton(view: View) {
        view.findViewById<LinearLayout>(R.id.tell_friends_btn)
                .setOnClickListener { presenter.onClickTellFriendsBtn() }
    }

    /**
     * title, description, url
     */
    private fun buildShareTexts() : Array<String> {
        // These resource defaults sit at the indices TITLE 0, DESCRIPTION 1 and URL 2.
        val inviteArray = arrayOf(
                getString(R.string.kakao_string_title),
                getString(R.string.kakao_string),
                getString(R.string.kakao_link))
        val gson = Gson()
        try {
            // The "invite_friends" JSON overrides title and description one by one, and only when
            // a field is non-empty.
            val s = prefManager.loadStringValue("invite_friends", "")
            if (!TextUtils.isEmpty(s)) {
                val config = gson.fromJson(s, InviteTextConfig::class.java)
                if (!TextUtils.isEmpty(config.title))
                    inviteArray[TITLE] = config.title
                if (!TextUtils.isEmpty(config.description))
                    inviteArray[DESCRIPTION] = config.description
            }
            // Only the language code of the first configured locale is compared, for example "ko".
            val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                resources.configuration.locales[0].language
            } else {
                resources.configuration.locale.language
            }

            // The "tell_friends_url" preference falls back to the resource JSON. defaultUrl always
            // replaces the resource link, and the first entry whose lang matches wins if its url
            // is non-empty. With locale "ko" and entries en, then ko with an empty url, the result
            // stays defaultUrl and the search stops.
            val urlConfig = gson.fromJson(prefManager.loadStringValue("tell_friends_url",
                    resources.getString(R.string.tell_frients_url_json)),  InviteUrlConfig::class.java)
            inviteArray[URL] = urlConfig.defaultUrl
            for (config in urlConfig.urls) {
                if (config.lang == locale) {
                    if (!TextUtils.isEmpty(config.url))
                        inviteArray[URL] = config.url
                    break
                }
            }
        }  catch (e: Exception) {
            e.printStackTrace()
        }
        return inviteArray
    }

    private fun shareInvite() {
        setIgnore(true)
        val inviteArray = buildShareTexts()
        try {
            // If the availability check or the synchronous Kakao call throws, the catch below
            // falls back to the chooser intent.
            if (ShareClient.instance.isKakaoTalkSharingAvailable(requireContext())) {
                shareViaKakao(inviteArray)
            } else {
                shareViaIntent(inviteArray)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            shareViaIntent(inviteArray)
        }
    }

    override fun showRewardedProgress() {
        // Stops the looping play animation that stopRewardedProgress started and shows the title.
        playAnimation?.cancelAnimation()
        if (null != rewardedTitle) ViewAnimations.show(rewardedTitle!!)
    }

    private fun shareViaKakao(inviteArray: Array<String>) {
        try {

            val url = inviteArray[URL]
            setIgnore(true)
            // trimIndent removes common leading indentation from a multi-line description.
            val content = inviteArray[DESCRIPTION].trimIndent()
            // The same URL is used for both link targets of the text template.
            val link = Link(url, url)
            val defaultFeed = TextTemplate(content, link)
            // The callback runs later; an error or a null result falls back to the chooser intent,
            // otherwise the intent from Kakao is started.
            ShareClient.instance.shareDefault(requireContext(), defaultFeed) { sharingResult, error ->
                try {
                    if (error != null) {
                        throw java.lang.Exception(error)
                    }

                    if (null != sharingResult) {
                        val intent = sharingResult.intent
                        startActivity(intent)
                    } else {
                        throw java.lang.Exception("kakao error")
                    }
                }  catch (e: Exception) {
                    e.printStackTrace()
                    shareViaIntent(inviteArray)
                }
            }
        } catch (e: Exception) {
            // Rethrowing hands synchronous failures to shareInvite's fallback.
            throw e
        }

    }

    private fun shareViaIntent(inviteArray: Array<String>) {
        setIgnore(true)
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, inviteArray[TITLE])
        // For example, description "Hi" and url "u" give "Hi\n\nu\n".
        intent.putExtra(Intent.EXTRA_TEXT, inviteArray[DESCRIPTION]
                + "\n\n"
                + inviteArray[URL]
                + "\n")
        startActivity(Intent.createChooser(intent, "share"))
    }

    private fun bindFacebookButton(view: View) {
        view.findViewById<LinearLayout>(R.id.facebook_page_btn)
                .setOnClickListener { presenter.onClickFacebookBtn() }

    }

    private fun setRewardedTitle(view: View) {
        rewardedTitle = view.findViewById(R.id.rewarded_title)
        // The title is the billing label and the rewarded-ad title joined by one space.
        rewardedTitle?.text = getString(R.string.drawer_billing) + " " + getString(R.string.rewarded_ad_title)
    }

    private fun bindProgressViews(view: View) {
        progressContainer = view.findViewById(R.id.progress_container)
        setRewardedTitle(view)
        timeText = view.findViewById(R.id.time)

        playAnimation = view.findViewById(R.id.play)
        progressAnimation = view.findViewById(R.id.progress)
        // Resetting speed to 1 on end or cancel makes the next play run forward;
        // onProgressAnimationUpdate reads the speed to learn the direction.
        progressAnimation?.addAnimatorListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                Logger.i("onAnimationEnd")
                progressAnimation?.speed = 1.0f
            }

            override fun onAnimationCancel(animation: Animator) {
                Logger.i("onAnimationCancel")
                progressAnimation?.speed = 1.0f
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        progressContainer?.setOnClickListener { presenter.onClickRewardAdView() }
    }

    /**
     * The count arguments are ignored here.
     */
    override fun setBlockAppCount(count: Int, allCount: Int) {
    }

    private fun bindEditGroupButton(view: View) {
        view.findViewById<CardView>(R.id.edit_group_layout)
                .setOnClickListener { presenter.onClickEditGroupBtn() }
    }

    override fun showAd(ad: NativeAdItem) {
        if (null != adContainer) {
            // The container fades in before the native ad is populated into it.
            ViewAnimations.fadeIn(adContainer!!) {}
            NativeAdPopulator.populateUnifiedNativeAdView(ad.ad, adContainer!!)
        }
    }

    /**
     * Same effect as refresh: it only asks the presenter to load an ad.
     */
    fun startProgressTimer() {
        presenter.loadAd()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun startTimer(time: Long) {
        Logger.i("startTimer")
        timeLeft = time
        // The animation and the text countdown start from the same time value.
        startProgressAnimation(time)
        startRewardTimer(time)
    }

    private fun startRewardTimer(time: Long) {
        // Cancelling first keeps a single countdown ticking.
        countDownTimer?.cancel()
        countDownTimer = ProgressCountDownTimer(time, this).apply {  start() }
    }

    override fun stopRewardedProgress() {
        context?.let {
            // Skipped without a context because getString needs one; it shows the idle text, loops
            // the play animation forever and fills the progress bar.
            timeText?.text = getString(R.string.rewarded_ad_content)
            playAnimation?.repeatMode = LottieDrawable.RESTART
            playAnimation?.repeatCount = LottieDrawable.INFINITE
            playAnimation?.playAnimation()
            progressAnimation?.progress = 1.0f
        }
    }

    /**
     * Ticks every 1000 ms and reaches back into the fragment's fields and presenter.
     */
    private class ProgressCountDownTimer(millisInFuture: Long, private val fragment: MoreFragment) : CountDownTimer(millisInFuture, 1000) {
        override fun onFinish() {
            fragment.presenter.onTimerFinished()
        }

        override fun onTick(millis: Long) {
            fragment.timeLeft = millis
            // Each tick rewrites the text and shakes the progress view.
            fragment.updateTimeText(millis)
            fragment.progressAnimation?.let {
                ViewAnimations.shake(it)
            }
        }
    }

    // Stops the progress animation once it passes the remaining-time ratio in its current direction
    private fun onProgressAnimationUpdate(valueAnimator: ValueAnimator, remainRatio: Float) {
        // Converts the animated fraction to a remaining percentage: a fraction of 0.3 gives 100 -
        // 30 = 70.
        val progressRatio = 100 - (valueAnimator.animatedValue as Float * 100).toInt()

        val isRewardedMode = progressAnimation?.speed==-1.0f
        // Forward (speed 1), progressRatio falls from 100; with remainRatio 50 it cancels at
        // fraction 0.51, where progressRatio is 49. In reverse, progressRatio rises and cancels
        // once it exceeds remainRatio.
        if (isRewardedMode && remainRatio < progressRatio || !isRewardedMode && remainRatio > progressRatio) {
            progressAnimation?.cancelAnimation()
        }
    }

    private fun updateTimeText(millis: Long) {
        // Hours are not wrapped: 3,723,000 ms gives hour 1, min 2, sec 3, shown as "01h 02m 03s "
        // with a trailing space.
        val hour = (millis / 1000 / 60 / 60)
        val min = (millis / 1000 / 60) % 60
        val sec = (millis / 1000) % 60
        val timeBuilder = StringBuilder()
        timeBuilder.append(String.format("%02d", hour)).append("h").append(" ")
        timeBuilder.append(String.format("%02d", min)).append("m").append(" ")
        timeBuilder.append(String.format("%02d", sec)).append("s").append(" ")
        timeText?.text = timeBuilder.toString()
    }

    private fun startProgressAnimation(time: Long) {
        // This only runs when nothing is animating, so a second startTimer call during playback
        // does not restart the animation. A later call replaces the earlier call's listener.
        if (null != progressAnimation && ! progressAnimation!!.isAnimating) {
            // The time as a percentage of 12 hours: 21,600,000 ms (6 h) gives 50.
            val progressBarPrecent: Float = time.toFloat() * 100 / HOUR_OF_12
            // Short times still show a visible bar: 1 h gives 8.33, raised to 22.
            val progress = progressBarPrecent.coerceAtLeast(22.0f)

            // Clearing old listeners ensures only the latest remaining ratio controls where the
            // animation stops.
            progressAnimation!!.removeAllUpdateListeners()
            progressAnimation!!.addAnimatorUpdateListener { valueAnimator ->
                onProgressAnimationUpdate(valueAnimator, progress)
            }

            progressAnimation!!.playAnimation()
        }
    }

    private fun bindAdContainer(view: View) {
        adContainer = view.findViewById(R.id.google_ad_container)
    }

    override fun onCustomBackPressed() {
        // Back presses go to the shared manager rather than to the presenter.
        sharedManager.onFinish()
    }

    private fun bindHelpButton(view: View) {
        view.findViewById<LinearLayout>(R.id.help_btn)
                .setOnClickListener { presenter.onClickHelpBtn() }
    }

    private fun bindAdFreeButton(view: View) {
        view.findViewById<LinearLayout>(R.id.ad_free_btn)
                .setOnClickListener { presenter.onClickAdFreeBtn() }
    }

    override fun goSettingsShowFragment() {
        context?.let {
            Navigator.goSettingsShow(it)
        }
    }

    companion object {
        const val DESCRIPTION = 1
        const val URL = 2
        /**
         * 43,200,000 ms is 12 hours, the denominator of the progress percentage.
         */
        const val HOUR_OF_12 = 43200000
        const val TITLE = 0

        @JvmStatic
        fun newInstance(): MoreFragment {
            return MoreFragment()
        }
    }

    override fun goSettingsFragment() {
        context?.let {
            Navigator.goSettings(it)
        }
    }

    override fun goBillingFragment() {
        context?.let {
            Navigator.goBilling(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_more, container, false)
    }
}
