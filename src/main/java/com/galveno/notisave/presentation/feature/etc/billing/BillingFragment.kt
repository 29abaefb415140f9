/*
 * Shows the ad-free purchase options and a rewarded-ad option, acting as the view for a billing
 * presenter. onCreate builds a GoogleBillingService, a RewardedAdManager whose callbacks are
 * forwarded to the presenter, and the presenter itself, then registers this fragment as its view.
 * onViewCreated binds the views, hides the purchasable rows and only then starts the billing
 * service. From there the presenter drives the screen through the BillingView callbacks below, and
 * row clicks go back to the presenter.
 */
package com.galveno.notisave.presentation.feature.etc.billing

import analytics.AnalyticsLogger
import analytics.LogEvent
import billing.BillingService
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import prefs.PrefManager
import com.galveno.notisave.data.adapter.billing.GoogleBillingService
import com.galveno.notisave.data.model.SkuRowData
import com.galveno.notisave.presentation.feature.BaseFragment
import com.galveno.notisave.presentation.feature.HostActivity
import ads.RewardedAdManager
import res.Colors
import res.Ids
import res.Layouts
import res.Strings
import java.util.HashMap

class BillingFragment : BaseFragment(), BillingPresenter.BillingView {
    companion object {
        fun newInstance() = BillingFragment()

        const val TAG = "BillingFragment"
    }

    /**
     * View references stay null until onViewCreated binds them, so every callback uses safe calls
     * and does nothing if it arrives before binding.
     */
    private var foreverItemLayout: FrameLayout? = null
    private var firstItemLayout: FrameLayout? = null
    private var secondItemLayout: FrameLayout? = null
    private var thirdItemLayout: FrameLayout? = null
    private var rewardedAdLayout: FrameLayout? = null
    private var thanksLayout: FrameLayout? = null

    private var foreverPriceView: TextView? = null
    private var monthlyPriceView: TextView? = null
    private var yearlyPriceView: TextView? = null
    private var halfYearlyPriceView: TextView? = null
    private var subTitleView: TextView? = null

    private var toolbar: Toolbar? = null

    private lateinit var billingService: BillingService
    lateinit var billingPresenter: BillingPresenter
    private lateinit var prefManager: PrefManager

    /**
     * Hides the three subscription rows and the rewarded-ad row but leaves foreverItemLayout as it
     * is; the presenter later reveals rows one by one through the visible* methods.
     */
    override fun blockAllOfItems() {
        firstItemLayout?.visibility = View.GONE
        secondItemLayout?.visibility = View.GONE
        thirdItemLayout?.visibility = View.GONE
        rewardedAdLayout?.visibility = View.GONE
    }

    override fun loadActivity(): Activity? = activity

    /**
     * The lateinit fields are assigned only when activity is non-null; if it were null, the first
     * later read of billingPresenter would throw UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            prefManager = PrefManager.getInstance(it)
            billingService = GoogleBillingService(requireContext(), prefManager)

            billingPresenter = BillingPresenterImpl(
                billingService,
                prefManager,
                RewardedAdManager(it, object : RewardedAdManager.RewardedAdListener {
                    // These callbacks read billingPresenter only when they fire, after the
                    // assignment above has finished, so the lateinit field is already set.
                    override fun onRewardedAdClosed() {
                        billingPresenter.onRewardedAdClosed()
                    }

                    override fun onUserEarnedReward() {
                        billingPresenter.onUserEarnedReward()
                    }

                    // A load failure hides the ad row directly and does not notify the presenter.
                    override fun onRewardedAdFailedToLoad(errorCode: Int) {
                        visibleRewardedAd(View.GONE)
                    }

                    override fun onRewardedAdLoaded() {
                        billingPresenter.onRewardedAdLoaded()
                    }
                })
            )

            billingPresenter.setView(this)

            AnalyticsLogger.screenLog(it, BillingFragment::class.java.simpleName)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(Layouts.fragment_billing, container, false)
    }

    override fun onCustomBackPressed() = onFinish()

    /**
     * The isAdded and context check drops a late error that arrives after detach; otherwise it
     * shows a toast and leaves the screen through onFinish.
     */
    override fun onErrorSkuDetails() {
        if(isAdded && context != null) {
            Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show()

            onCustomBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {

            // region set up toolbar
            toolbar = view.findViewById(Ids.fr_toolbar)

            (it as HostActivity).setSupportActionBar(toolbar)
            it.setTitle(getString(Strings.drawer_billing))

            toolbar?.setNavigationOnClickListener { onCustomBackPressed() }
            // endregion

            subTitleView = view.findViewById(Ids.subTitle_textView)

            firstItemLayout = view.findViewById(Ids.billing_first_item)
            secondItemLayout = view.findViewById(Ids.billing_second_item)
            thirdItemLayout = view.findViewById(Ids.billing_third_item)
            foreverItemLayout = view.findViewById(Ids.billing_forever_item)

            monthlyPriceView = view.findViewById(Ids.price)
            yearlyPriceView = view.findViewById(Ids.price_3)
            halfYearlyPriceView = view.findViewById(Ids.price_2_sub)
            foreverPriceView = view.findViewById(Ids.forever_price)

            thanksLayout = view.findViewById(Ids.subscribe_after_layout)

            rewardedAdLayout = view.findViewById(Ids.rewarded_ad_item)
            rewardedAdLayout?.setOnClickListener { billingPresenter.onClickRewardedAd() }

            firstItemLayout?.setOnClickListener { billingPresenter.onClickFirstItem() }
            secondItemLayout?.setOnClickListener { billingPresenter.onClickSecondItem() }
            thirdItemLayout?.setOnClickListener { billingPresenter.onClickThirdItem() }

            // Rows are hidden before billing starts so that only rows the presenter later reports
            // become visible.
            blockAllOfItems()

            billingPresenter.startBillingService()
        }
    }

    /**
     * Each product id fills one price view: "ad_free_annually" fills price_3, "ad_free_6_months"
     * fills price_2_sub, "ad_free_monthly" fills price, and "ad_free" fills forever_price. Keys
     * that are absent leave their old text, so a map holding only "ad_free_monthly" updates just
     * the monthly price.
     */
    override fun refreshBillingInfo(itemHashMap: HashMap<String, SkuRowData>) {
        try {
            itemHashMap["ad_free_annually"]?.let {
                yearlyPriceView?.text = it.price
            }
            itemHashMap["ad_free_6_months"]?.let {
                halfYearlyPriceView?.text = it.price
            }
            itemHashMap["ad_free_monthly"]?.let {
                monthlyPriceView?.text = it.price
            }
            itemHashMap["ad_free"]?.let {
                foreverPriceView?.text = it.price
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun sendLog(logEvent: LogEvent) {
        activity?.let {
            AnalyticsLogger.sendCustomEvent(it, logEvent)
        }
    }

    /**
     * Swaps the ad row's tint between the dim and normal blue without touching its visibility;
     * nothing happens when the fragment has no context.
     */
    override fun setBackgroundTintRewardedAd(isDim: Boolean) {
        context?.let {
            if(isDim) {
                rewardedAdLayout?.backgroundTintList = it.resources.getColorStateList(Colors.dim_blue_for_billing)
            } else {
                rewardedAdLayout?.backgroundTintList = it.resources.getColorStateList(Colors.blue_for_billing)
            }
        }
    }

    /**
     * Codes 0 to 5 each choose one subtitle string, for example 2 shows
     * billing_subscribe_half_yearly. Any other number leaves the text unchanged, and the whole
     * call is skipped when the fragment is not added.
     */
    override fun setSubTitleTextView(itemNumber: Int) {
        if(isAdded) {
            when(itemNumber) {
                0 -> subTitleView?.text = this@BillingFragment.resources.getString(Strings.billing_sub_title_origin)
                1 -> subTitleView?.text = this@BillingFragment.resources.getString(
                    Strings.billing_subscribe_monthly)
                2 -> subTitleView?.text = this@BillingFragment.resources.getString(
                    Strings.billing_subscribe_half_yearly)
                3 -> subTitleView?.text = this@BillingFragment.resources.getString(Strings.billing_subscribe_yearly)
                4 -> subTitleView?.text = this@BillingFragment.resources.getString(Strings.drawer_billing)
                5 -> subTitleView?.text = this@BillingFragment.resources.getString(Strings.rewarded_ad_title)
            }
        }
    }

    /**
     * Despite its name, the parameter is a View visibility constant such as View.VISIBLE or
     * View.GONE, and it is applied as given.
     */
    override fun setVisibleThanksLayout(isVisible: Int) {
        thanksLayout?.visibility = isVisible
    }

    /**
     * Unlike onErrorSkuDetails there is no isAdded check here, and reading resources throws
     * IllegalStateException if the fragment is detached.
     */
    override fun showToastForRewardSuccess() = Toast.makeText(context, this.resources.getString(Strings.drawer_billing), Toast.LENGTH_SHORT).show()

    override fun visibleFirstItem() {
        firstItemLayout?.visibility = View.VISIBLE
    }

    override fun visibleForeverItem() {
        foreverItemLayout?.visibility = View.VISIBLE
    }

    /**
     * Expects a View visibility constant; the ad-manager failure callback passes View.GONE.
     */
    override fun visibleRewardedAd(visible: Int) {
        rewardedAdLayout?.visibility = visible
    }

    override fun visibleSecondItem() {
        secondItemLayout?.visibility = View.VISIBLE
    }

    override fun visibleThirdItem() {
        thirdItemLayout?.visibility = View.VISIBLE
    }
}
