/*
 * Shows a web page, passed in through the launching Intent, in a full-screen WebView behind a
 * Lottie loading animation, then uncovers it with a circular reveal. onCreate reads a
 * FullPageWebBody from the Intent, builds a FullPageViewModel with an ad helper, and builds a
 * WebManagerImpl around the bound WebView, refresh layout and progress bar. The page load starts
 * when the animation starts, and the reveal runs when the animation ends. Back presses and
 * FULL_PAGE_REQUEST results go to the view model together with the web manager. Interstitial ads
 * open when the view model emits an event.
 */
package com.galveno.notisave.third_party.web.full_page

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import databinding.ActivityFullPageBinding
import util.AppExporter
import util.EventObserver
import logging.Logger
import com.google.android.gms.ads.AdView
import com.galveno.notisave.Notisave
import com.galveno.notisave.R
import com.galveno.notisave.presentation.BaseActivity
import com.galveno.notisave.third_party.ad.AdManagerService
import com.galveno.notisave.third_party.web.BACK_KEY_ARG
import com.galveno.notisave.third_party.web.FULL_PAGE_REQUEST
import com.galveno.notisave.third_party.web.WebManagerImpl
import com.galveno.notisave.third_party.web.data.FullPageWebBody
import com.galveno.notisave.third_party.web.util.Callback
import ads.GoogleAdHelper

/**
 * Intent extra key for the serializable FullPageWebBody; a missing value or a value of another
 * type closes the screen at once.
 */
const val ARG = "arg"

class FullPageActivity : BaseActivity() {
    private lateinit var viewdataBinding: ActivityFullPageBinding
    private lateinit var viewModel: FullPageViewModel
    private lateinit var fullPageWebBody: FullPageWebBody
    private lateinit var webManager: WebManagerImpl
    /**
     * Set to true when the animation start kicks off the load, and back to false when the page
     * reports its data loaded.
     */
    private var isLoading = false
    /**
     * Stays null until the page reports its data loaded, so the null-safe lifecycle calls below do
     * nothing before then.
     */
    private var adView: AdView? = null

    /**
     * Makes the reveal run only once, even if showWebViewWithAnim is called again.
     */
    var revealAnim = false

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    public override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    public override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.getSerializableExtra(ARG).run {
            // The return leaves onCreate early, so nothing below runs without a body.
            if (this !is FullPageWebBody) { finish(); return } else fullPageWebBody = this
        }
        Logger.LOGI("FullPageActivity", "ARG $fullPageWebBody")

        val googleAdService = (applicationContext as Notisave).googleAdService
        // The factory hands the body and an ad helper to the view model; ViewModelProvider keeps
        // the same instance across configuration changes.
        viewModel = ViewModelProvider(this, viewModelFactory { initializer { FullPageViewModel(
            fullPageWebBody,
            GoogleAdHelper(googleAdService)
        ) } })[FullPageViewModel::class.java]

        viewdataBinding = DataBindingUtil.setContentView<ActivityFullPageBinding>(this, R.layout.activity_full_page).apply {
            viewmodel = viewModel
            info = fullPageWebBody
        }

        // Must be built before initView, because the animation's start callback calls
        // webManager.start.
        webManager = WebManagerImpl(
            webView = viewdataBinding.fullPageWebView,
            swipeRefreshLayout = viewdataBinding.swipeRefreshLayout,
            progressBar = viewdataBinding.progressBar,
            hostActivity = this,
            callback = object : Callback.Activity<Boolean>() {
                override fun onPageFinish() {
                    // The page called finish(): this screen closes.
                    finish()
                }

                override fun onDataLoaded(t: Boolean?) {
                    // The ad is requested only after the page reports that its data has loaded; the
                    // screen then pauses, resumes and destroys that banner with itself.
                    isLoading = false
                    viewModel.loadAd(viewdataBinding.adView.also { adView = it })
                }
            })

        // Lets LiveData bound in the layout update with this activity's lifecycle.
        viewdataBinding.lifecycleOwner = this
        initView()
        setupEvent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only acts when both the request code and the result code equal FULL_PAGE_REQUEST;
        // backKey is null when data or its extra is absent.
        if (requestCode == FULL_PAGE_REQUEST && resultCode == FULL_PAGE_REQUEST) {
            val backKey = data?.getStringExtra(BACK_KEY_ARG)
            viewModel.backPressCallback(webManager, backKey)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setupActionBar() {
        viewdataBinding.fullPageToolbar.apply {
            inflateMenu(R.menu.menu_full_page_webview)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_share -> AppExporter.shareUrl(this@FullPageActivity, fullPageWebBody.url)
                }

                // Every item, including share, is reported as not consumed.
                false
            }
        }

        // These null-safe calls only take effect because setToolbarTitle has already installed the
        // toolbar as the support action bar.
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setHomeAsUpIndicator(AppCompatResources.getDrawable(this, R.drawable.ic_back_arrow))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupEvent() {
        viewModel.onShowInterstitialAd.observe(this, EventObserver {
            showInterstitialAd()
        })
    }

    private fun setupLottie() {
        try {
            viewdataBinding.animationView.apply {
                // With repeatCount 4 the animation plays five times in all, and only then does
                // onAnimationEnd fire and start the reveal.
                repeatCount = 4
                addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        showWebViewWithAnim()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                        // onAnimationStart fires once, not on each repeat, so the page load starts
                        // a single time while the animation is still playing.
                        isLoading = true
                        webManager.start(fullPageWebBody.url)
                    }
                })
                this.playAnimation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showInterstitialAd() {
        adManagerService.showInterstitialAdWithoutCheck(this, object : AdManagerService.Callback<Boolean> {
            override fun onDataLoaded(t: Boolean?) {
                // The Boolean result is ignored; any completed callback sets isOpenedAd.
                isOpenedAd = true
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var value = false

        when (item.itemId) {
            android.R.id.home -> {
                // onBackPressed first lets the view model handle the web manager and then runs the
                // default back handling; finish follows, and returning true consumes the click.
                onBackPressed()
                finish()
                value = true
            }
            else -> value = super.onOptionsItemSelected(item)
        }

        return value
    }

    override fun onBackPressed() {
        // The view model receives the web manager before the default back handling runs.
        viewModel.onBackPressed(webManager)
        super.onBackPressed()
    }

    fun initView() {
        setToolbarTitle()
        setupActionBar()

        // Turns off pull-to-refresh, so the user can't reload the page by swiping.
        viewdataBinding.swipeRefreshLayout.isEnabled = false

        // Rebuilds the options menu so that onCreateOptionsMenu applies the share button's
        // visibility.
        invalidateOptionsMenu()
        setupLottie()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_full_page_webview, menu)
        // A null visibleShareBtn counts as false, which hides the button.
        menu?.findItem(R.id.action_share)?.isVisible = fullPageWebBody.visibleShareBtn == true
        return super.onCreateOptionsMenu(menu)
    }

    fun setToolbarTitle() {
        // Each color must be a string Color.parseColor accepts, such as #RRGGBB; a null color
        // leaves the toolbar's default.
        fullPageWebBody.titleBarBgColor?.apply { viewdataBinding.fullPageToolbar.setBackgroundColor(Color.parseColor(this)) }
        fullPageWebBody.titlebarFontColor?.apply { viewdataBinding.fullPageToolbar.setTitleTextColor(Color.parseColor(this)) }

        setSupportActionBar(viewdataBinding.fullPageToolbar)
    }

    fun showWebViewWithAnim() {
        if (!revealAnim) {
            revealAnim = true

            // For a 1080x1920 WebView the reveal is centred at (540, 960), and finalRadius is
            // max(1080, 1920) / 2 = 960.
            val centerX = viewdataBinding.fullPageWebView.measuredWidth / 2
            val centerY = viewdataBinding.fullPageWebView.measuredHeight / 2

            val finalRadius = Math.max(viewdataBinding.fullPageWebView.width, viewdataBinding.fullPageWebView.height) / 2

            val anim = ViewAnimationUtils.createCircularReveal(viewdataBinding.fullPageWebView, centerX, centerY, 0f, finalRadius.toFloat())
            anim.apply {
                duration = 300
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Once the reveal ends, the loading container is removed from the layout
                        // and the WebView is set visible.
                        viewdataBinding.loadingContainer.visibility = View.GONE
                        viewdataBinding.fullPageWebView.visibility = View.VISIBLE
                    }
                })

                start()
            }
        }
    }
}
