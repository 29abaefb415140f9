/*
 * Holds the full-page web screen's views, found once by id in bind, and ties them to a
 * FullPageViewModel in two steps. Setting viewmodel applies its toolbar end padding at once.
 * setLifecycleOwner starts observing onSuccessAd, but only if viewmodel is already set. So
 * viewmodel must be set before the lifecycle owner, or the banner never follows the ad result.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.galveno.notisave.R
import com.galveno.notisave.third_party.web.data.FullPageWebBody
import com.galveno.notisave.third_party.web.full_page.FullPageViewModel
import com.google.android.gms.ads.AdView

/**
 * Binding of layout/activity_full_page, written by hand as data binding would generate it:
 * `viewmodel` sets the toolbar's end padding and, once a lifecycle owner is set, shows the banner
 * slot when the ad loaded.
 */
class ActivityFullPageBinding private constructor(
    root: View,
    val fullPageToolbar: Toolbar,
    val swipeRefreshLayout: SwipeRefreshLayout,
    val fullPageWebView: WebView,
    val progressBar: ProgressBar,
    val loadingContainer: View,
    val animationView: LottieAnimationView,
    val adView: AdView
) : ViewDataBinding(root) {
    var info: FullPageWebBody? = null
    var viewmodel: FullPageViewModel? = null
        set(value) {
            field = value
            // Only the end padding changes; start, top and bottom are read back from the toolbar
            // so they keep their current values. Setting null leaves the previous padding in
            // place.
            value?.let { fullPageToolbar.setPaddingRelative(fullPageToolbar.paddingStart, fullPageToolbar.paddingTop, it.toolbarPaddingEnd(), fullPageToolbar.paddingBottom) }
        }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        // A null or false value hides the banner with GONE, so the slot takes no space until a
        // load succeeds. Each call with a non-null owner adds one more observer.
        if (lifecycleOwner != null) viewmodel?.onSuccessAd?.observe(lifecycleOwner) { adView.visibility = if (it == true) View.VISIBLE else View.GONE }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityFullPageBinding = bind(inflater.inflate(R.layout.activity_full_page, null, false))

        @JvmStatic
        fun bind(root: View) = ActivityFullPageBinding(
            root,
            root.findViewById(R.id.full_page_toolbar),
            root.findViewById(R.id.swipe_refresh_layout),
            root.findViewById(R.id.full_page_web_view),
            root.findViewById(R.id.progress_bar),
            root.findViewById(R.id.loading_container),
            root.findViewById(R.id.animation_view),
            root.findViewById(R.id.ad_view)
        )
    }
}
