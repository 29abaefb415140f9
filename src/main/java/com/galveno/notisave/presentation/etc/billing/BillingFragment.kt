/*
 * Shows the ad-removal purchase options and a rewarded-ad option, and acts as the view half of a
 * BillingPresenter that makes the decisions. onCreate builds a GoogleBillingService, a
 * RewardedAdManager whose listener forwards ad events to the presenter, and the presenter itself,
 * then attaches this fragment as the presenter's view. onViewCreated binds the views, wires clicks
 * to the presenter, hides the purchasable items and only then starts the billing service. From
 * then on the presenter calls back to reveal items, fill in prices, change the subtitle and log
 * events.
 */
package com.galveno.notisave.presentation.etc.billing

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import util.Analytics
import util.LogEvent
import logging.Logger

import com.galveno.notisave.R
import com.galveno.notisave.data.adapter.billing.GoogleBillingService
import com.galveno.notisave.presentation.BaseActivity
import com.galveno.notisave.presentation.BaseFragment

import billing.BillingService

import pref.PrefManager

import ads.RewardedAdManager

import com.galveno.notisave.data.model.SkuRowData as BillingItem

import java.util.HashMap

class BillingFragment : BaseFragment(), BillingPresenter.BillingView {

    private var toolbar: Toolbar? = null

    private lateinit var prefManager: PrefManager
    private var billingService: BillingService? = null
    /**
     * Assigned only inside onCreate when an activity is attached; a click or ad callback arriving
     * before that would throw on the uninitialized lateinit.
     */
    lateinit var billingPresenter: BillingPresenter

    private var firstItem: FrameLayout? = null
    private var secondItem: FrameLayout? = null
    private var thirdItem: FrameLayout? = null
    private var foreverItem: FrameLayout? = null
    private var rewardedAdItem: FrameLayout? = null

    private var monthlyPrice: TextView? = null
    private var annuallyPrice: TextView? = null
    private var halfYearlyPrice: TextView? = null
    private var foreverPrice: TextView? = null
    private var subTitleTextView: TextView? = null

    private var thanksLayout: FrameLayout? = null

    companion object {
        const val TAG = "BillingFragment"

        fun newInstance(): BillingFragment {
            return BillingFragment()
        }
    }

    /**
     * Reached from the host activity's back handling, from the toolbar navigation click and from
     * onErrorSkuDetails after a failure.
     */
    override fun onCustomBackPressed() {
        onFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let { act ->
            prefManager = PrefManager.getInstance(act)
            // Kept in a non-null local so the presenter gets it directly, while the field holds
            // the same instance.
            val service = GoogleBillingService(requireContext(), prefManager)
            billingService = service

            val rewardedAdListener: RewardedAdManager.RewardedAdListener =
                object : RewardedAdManager.RewardedAdListener {
                    override fun onRewardedAdLoaded() {
                        billingPresenter.onRewardedAdLoaded()
                    }

                    // A load failure hides the ad item directly without telling the presenter; the
                    // other three events are forwarded to it.
                    override fun onRewardedAdFailedToLoad(errorCode: Int) {
                        visibleRewardedAd(View.GONE)
                    }

                    override fun onRewardedAdClosed() = billingPresenter.onRewardedAdClosed()
                    override fun onUserEarnedReward() = billingPresenter.onUserEarnedReward()
                }

            billingPresenter = BillingPresenterImpl(
                service,
                prefManager,
                RewardedAdManager(act, rewardedAdListener)
            )
            // The view is attached here, before onViewCreated starts the service, so presenter
            // callbacks have a target.
            billingPresenter.setView(this)
            val screenName = BillingFragment::class.java.simpleName
            Analytics.screenLog(act, screenName)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_billing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { act ->
            toolbar = view.findViewById(R.id.fr_toolbar)
            // The cast assumes the host is a BaseActivity, as EtcActivity is; any other host would
            // throw ClassCastException.
            val activity = act as BaseActivity
            activity.setSupportActionBar(toolbar)
            act.setTitle(getString(R.string.drawer_billing))
            toolbar?.let {
                it.setNavigationOnClickListener { onCustomBackPressed() }
            }

            subTitleTextView = view.findViewById(R.id.subTitle_textView)
            firstItem = view.findViewById(R.id.billing_first_item)
            secondItem = view.findViewById(R.id.billing_second_item)
            thirdItem = view.findViewById(R.id.billing_third_item)
            foreverItem = view.findViewById(R.id.billing_forever_item)
            // Price labels by id: price is monthly, price_2_sub is half-yearly, price_3 is annual
            // and forever_price is lifetime.
            monthlyPrice = view.findViewById(R.id.price)
            annuallyPrice = view.findViewById(R.id.price_3)
            halfYearlyPrice = view.findViewById(R.id.price_2_sub)
            foreverPrice = view.findViewById(R.id.forever_price)
            thanksLayout = view.findViewById(R.id.subscribe_after_layout)

            rewardedAdItem = view.findViewById(R.id.rewarded_ad_item)
            // Clicks only notify the presenter, and the presenter decides which purchase or ad
            // flow follows.
            rewardedAdItem?.run {
                setOnClickListener { billingPresenter.onClickRewardedAd() }
            }


            firstItem?.run {
                setOnClickListener { billingPresenter.onClickFirstItem() }
            }

            secondItem?.run {
                setOnClickListener { billingPresenter.onClickSecondItem() }
            }

            thirdItem?.run {
                setOnClickListener { billingPresenter.onClickThirdItem() }
            }

            // Hiding first means options appear only when the presenter later calls one of the
            // visible methods.
            blockAllOfItems()
            billingPresenter.startBillingService()
        }

    }

    /**
     * true applies the dimmed blue tint and false the normal blue; nothing happens while the
     * fragment has no context.
     */
    override fun setBackgroundTintRewardedAd(set: Boolean) {
        context?.let {
            if (set) {
                rewardedAdItem?.backgroundTintList = it.resources
                    .getColorStateList(R.color.dim_blue_for_billing)
            } else {
                rewardedAdItem?.backgroundTintList = it.resources
                    .getColorStateList(R.color.blue_for_billing)
            }
        }
    }

    override fun visibleRewardedAd(visibility: Int) {
        rewardedAdItem?.visibility = visibility
    }

    override fun visibleFirstItem() {
        firstItem?.visibility = View.VISIBLE
    }

    override fun visibleSecondItem() {
        secondItem?.visibility = View.VISIBLE
    }

    override fun visibleThirdItem() {
        thirdItem?.visibility = View.VISIBLE
    }

    override fun visibleForeverItem() {
        foreverItem?.visibility = View.VISIBLE
    }

    /**
     * Hides the first three items and the rewarded-ad item, four views in all, and leaves
     * foreverItem as the layout or visibleForeverItem set it.
     */
    override fun blockAllOfItems() {
        firstItem?.visibility = View.GONE
        secondItem?.visibility = View.GONE
        thirdItem?.visibility = View.GONE
        rewardedAdItem?.visibility = View.GONE
    }

    override fun onErrorSkuDetails() {
        // Only while attached does this show a short toast and leave the screen through
        // onCustomBackPressed; when detached, the error is dropped.
        if (isAdded && context != null) {
            Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show()
            onCustomBackPressed()
        }
    }

    /**
     * Keys are product ids, and each entry found replaces one price label. For a map holding only
     * ad_free_monthly, just monthlyPrice changes and the other three labels keep their text. Any
     * exception is printed and swallowed, so labels already set stay as they are.
     */
    override fun refreshBillingInfo(itemHashMap: HashMap<String, BillingItem>) {
        Logger.LOGI("refreshBillingInfo", "size : ${itemHashMap.size}")
        try {
            itemHashMap["ad_free_annually"]?.run {
                annuallyPrice?.text = price
            }
            itemHashMap["ad_free_6_months"]?.run {
                halfYearlyPrice?.text = price
            }
            itemHashMap["ad_free_monthly"]?.run {
                monthlyPrice?.text = price
            }
            itemHashMap["ad_free"]?.run {
                foreverPrice?.text = price
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showToastForRewardSuccess() {
        Toast.makeText(context, resources.getString(R.string.rewarded_ad_success), Toast.LENGTH_SHORT).show()
    }

    /**
     * state picks the subtitle: 0 is the original text, 1 and 2 are the monthly and half-yearly
     * subscription strings, 4 is the billing title and 5 is the rewarded-ad title. Other values
     * leave the text unchanged. The isAdded check guards resources, which need an attached
     * fragment.
     */
    override fun setSubTitleTextView(state: Int) {
        if (!isAdded) return
        when (state) {
            0 -> {
                subTitleTextView?.text = resources.getString(R.string.billing_sub_title_origin)
            }
            1 -> {
                subTitleTextView?.text = resources.getString(R.string.billing_subscribe_monthly)
            }
            2 -> {
                subTitleTextView?.text = resources.getString(R.string.billing_subscribe_half_yearly)
            }
            3 -> {
                subTitleTextView?.text = resources.getString(R.string.billing_subscribe_yearly)
                subTitleTextView?.text = Html.fromHtml("")
                subTitleTextView?.movementMethod = LinkMovementMethod.getInstance()
            }
            4 -> {
                subTitleTextView?.text = resources.getString(R.string.drawer_billing)
            }
            5 -> {
                subTitleTextView?.text = resources.getString(R.string.rewarded_ad_title)
            }
        }
    }

    /**
     * Events are sent only while an activity is attached and are dropped otherwise.
     */
    override fun sendLog(logEvent: LogEvent) {
        activity?.let {
            Analytics.sendCustomEvent(it, logEvent)
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    override fun setVisibleThanksLayout(visibility: Int) {
        thanksLayout?.visibility = visibility
    }
}
