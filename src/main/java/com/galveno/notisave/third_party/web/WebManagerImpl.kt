/*
 * Hosts a web page in a WebView and exposes WebRouter to its JavaScript; the router calls back
 * into this class through the Repo and UI interfaces to fetch feeds, toggle refresh, show messages
 * or open a full page. Load results go to callback: onPageFinished reports true unless a
 * main-frame error was recorded since the last start. Full pages open in FullPageActivity with
 * request code 200; the opener is kept in a static weak reference, so the page function named by
 * the closed page can be run when the host calls onFullPageClosed.
 */
package com.galveno.notisave.third_party.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galveno.notisave.third_party.web.data.FullPageWebBody
import com.galveno.notisave.third_party.web.full_page.ARG
import com.galveno.notisave.third_party.web.full_page.FullPageActivity
import com.galveno.notisave.third_party.web.retrofit.RetrofitManager
import com.galveno.notisave.third_party.web.service.WebController
import com.galveno.notisave.third_party.web.service.WebRouter
import com.galveno.notisave.third_party.web.util.Callback
import com.google.android.material.snackbar.Snackbar
import logging.Logger
import org.json.JSONObject
import util.AppExecutors
import java.lang.ref.WeakReference

/** The name under which the page reaches WebRouter: `window.NotisaveBridge.getThemeColor()`. */
const val JS_INTERFACE_NAME = "NotisaveBridge"
const val BACK_KEY_ARG = "BACK_KEY_ARG"
const val FULL_PAGE_REQUEST = 200

/**
 * The page in [webView] with the app's bridge (WebRouter): carries out what the page asks.
 * [hostActivity] opens full pages and carries the back result.
 */
@SuppressLint("SetJavaScriptEnabled")
class WebManagerImpl(
    private val webView: WebView,
    private val swipeRefreshLayout: SwipeRefreshLayout,
    private val progressBar: ProgressBar?,
    private val hostActivity: Activity?,
    private val callback: Callback<Boolean>
) : WebManager, WebController.Repo, WebController.UI {
    /**
     * Shared with the router, whose work runs on diskIO; getRssData uses its main-thread executor
     * to get back to the WebView.
     */
    private val appExecutors = AppExecutors()
    private val router = WebRouter(webView.context, appExecutors)
    /**
     * Set only by main-frame errors, reset by start and read when the page finishes.
     */
    private var loadFailed = false

    init {
        // The bridge needs JavaScript, and the page's storage needs DOM storage.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The listeners are set before the router is exposed to the page, so no call from the page
        // finds them missing.
        router.setWebJsListener(this, this)
        webView.addJavascriptInterface(router, JS_INTERFACE_NAME)
        webView.webViewClient = object : WebViewClient() {
            // This also runs after a failed load, so the callback then gets false and the spinners
            // stop either way.
            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar?.visibility = View.GONE
                swipeRefreshLayout.isRefreshing = false
                callback.onDataLoaded(!loadFailed)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Errors of images or scripts inside the page do not mark the load as failed.
                if (request?.isForMainFrame == true) loadFailed = true
            }
        }
        swipeRefreshLayout.setOnRefreshListener { refreshWebView() }
    }

    override fun start(url: String) {
        loadFailed = false
        progressBar?.visibility = View.VISIBLE
        webView.loadUrl(url)
    }

    override fun readAll() {
        // A null URL from the router means nothing is loaded.
        router.requestAllRead()?.let { webView.loadUrl(it) }
    }

    /** Calls the page function a closed child page named (its closeCallback). */
    fun callbackFnc(key: String) {
        // The key becomes the function name; for example, "onClose" runs
        // window.notisaveWebView.onClose().
        webView.loadUrl("javascript:window.notisaveWebView.$key();")
    }

    /** Hands this page's closeCallback to the page that opened it (request and result 200). */
    fun sendBackFuncName(name: String?) {
        // The result code is 200 as well, and the host reads BACK_KEY_ARG from the result.
        hostActivity?.setResult(FULL_PAGE_REQUEST, Intent().putExtra(BACK_KEY_ARG, name))
    }

    /** Runs on diskIO (WebRouter): fetches the feed and gives its text to the page function. */
    override fun getRssData(url: String?, callbackJs: String?) {
        // A missing URL or callback name drops the request without an answer to the page.
        if (url == null || callbackJs == null) return
        val text = try {
            // A blocking call, which is why this method must stay off the main thread.
            RetrofitManager.getInstance().getJsonFromRss(url).execute().body()
        } catch (e: Exception) {
            Logger.LOGW("WebManagerImpl", "getRssData $url: $e")
            null
        } ?: return
        appExecutors.mainThread().execute {
            // JSONObject.quote turns the feed text into a quoted, escaped string, so quotes or
            // line breaks in it cannot break the script.
            webView.evaluateJavascript("window.notisaveWebView.$callbackJs(${JSONObject.quote(text)});", null)
        }
    }

    override fun refreshWebView() {
        swipeRefreshLayout.isRefreshing = true
        // The router's URL is loaded when it gives one; otherwise the current page is reloaded.
        router.refreshPage()?.let { webView.loadUrl(it) } ?: webView.reload()
    }

    override fun removeRefreshMotion() {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onScrollEvent(scrollIsTop: Boolean) {
        (callback as? Callback.EmptyView<*>)?.onScrollEvent(scrollIsTop)
    }

    override fun showSnackBar(message: String?) {
        message?.let { Snackbar.make(webView, it, Snackbar.LENGTH_SHORT).show() }
    }

    override fun showToast(message: String?) {
        message?.let { Toast.makeText(webView.context, it, Toast.LENGTH_SHORT).show() }
    }

    override fun onPageFinish() {
        callback.onPageFinish()
    }

    override fun setRefreshEnabled(enable: Boolean) {
        swipeRefreshLayout.isEnabled = enable
    }

    override fun hideWebView() {
        webView.visibility = View.GONE
    }

    override fun setNewPage(fullPageWebBody: FullPageWebBody) {
        // Only pages outside a full page become the opener, so a chain of full pages still reports
        // back to the first page.
        if (hostActivity !is FullPageActivity) opener = WeakReference(this)
        hostActivity?.let {
            it.startActivityForResult(Intent(it, FullPageActivity::class.java).putExtra(ARG, fullPageWebBody), FULL_PAGE_REQUEST)
        }
    }

    companion object {
        /** The last page outside a FullPageActivity that opened a full page; its host hands it the close callback. */
        private var opener: WeakReference<WebManagerImpl>? = null

        @JvmStatic
        fun onFullPageClosed(backKey: String?) {
            // The function runs only if the opener page still exists and a key came back.
            backKey?.let { opener?.get()?.callbackFnc(it) }
        }
    }
}
