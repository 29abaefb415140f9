/*
 * Tests the JavaScript bridge between the web pages and the app, plus the full-page web screen the
 * bridge opens. `WebManagerImpl` gets a WebView inside a `SwipeRefreshLayout` and registers a
 * `WebRouter` under `JS_INTERFACE_NAME`. The tests call the router as a page would and check the
 * results: URLs loaded into the view, swipe state, toasts, snackbars, analytics counts and started
 * activities. Bridge calls take effect only after the main looper runs, and network or logging
 * work finishes later still, so `waitFor` polls while idling the main looper.
 */
package com.galveno.notisave.third_party.web

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galveno.notisave.R
import com.galveno.notisave.third_party.web.data.FullPageWebBody
import com.galveno.notisave.third_party.web.full_page.FullPageActivity
import com.galveno.notisave.third_party.web.service.WebRouter
import com.galveno.notisave.third_party.web.util.Callback
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pref.PrefManager
import v8.ThemeSettings
import java.net.InetAddress

/**
 * The article address on the loopback host that the full-page screen is expected to load.
 */
private const val ARTICLE = "http://127.0.0.1:8000/readAll/article.html"

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val webView = WebView(activity)
    /**
     * Setting the swipe layout as the content view gives the WebView a window parent, which the
     * snackbar needs to attach.
     */
    private val swipe = SwipeRefreshLayout(activity).apply { addView(webView); activity.setContentView(this) }
    private val events = mutableListOf<String>()
    /**
     * Each manager callback appends a text line to `events`, so the final list records both which
     * calls happened and their order.
     */
    private val manager = WebManagerImpl(webView, swipe, null, activity, object : Callback.EmptyView<Boolean> {
        override fun onDataLoaded(t: Boolean?) { events += "loaded $t" }
        override fun onPageFinish() { events += "finish" }
        override fun onScrollEvent(isHidden: Boolean) { events += "scroll $isHidden" }
    })

    /** The bridge as the page reaches it, by its JavaScript interface name. */
    private fun page(web: WebView = webView) = shadowOf(web).getJavascriptInterface(JS_INTERFACE_NAME) as WebRouter

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 s, running main-looper work each round; on timeout `check` throws
     * `IllegalStateException` with "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    @Test
    fun pageCallsReachTheApp() {
        manager.start("http://127.0.0.1:8000/readAll/?v=1.2.0")
        // Simulates the page finishing its load, which the client reports through the recorded
        // callback.
        shadowOf(webView).webViewClient.onPageFinished(webView, "http://127.0.0.1:8000/readAll/?v=1.2.0")
        page().allReadCallback("readAll")
        // The callback name registered by the page becomes a `javascript:` call on
        // `window.notisaveWebView`.
        manager.readAll()
        assertEquals("javascript:window.notisaveWebView.readAll();", shadowOf(webView).lastLoadedUrl)
        page().setRefreshCallback("reload")
        page().refresh()
        page().setRefreshEnabled(false)
        page().scrollUpNDown("down")
        page().showToast("All read")
        page().showSnack("Back")
        page().finish()
        // The bridge calls above only take effect after the main looper runs.
        idle()
        assertEquals("javascript:window.notisaveWebView.reload();", shadowOf(webView).lastLoadedUrl)
        assertTrue(swipe.isRefreshing)
        assertFalse(swipe.isEnabled)
        // The order matters: the load callback passed true, scrolling "down" reported hidden as
        // true, and `finish` came last.
        assertEquals(listOf("loaded true", "scroll true", "finish"), events)
        assertEquals("All read", ShadowToast.getTextOfLatestToast())
        assertEquals("Back", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        page().removeRefreshMotion()
        page().completeAllRead()
        idle()
        assertFalse(swipe.isRefreshing)
        // Completing the read-all action hides the WebView.
        assertEquals(View.GONE, webView.visibility)

        assertEquals("white", page().getThemeColor())
        PrefManager.getInstance(activity).saveBoolean(ThemeSettings.DARK_THEME_KEY, true)
        // The theme answer follows the dark-theme preference as it is read at call time.
        assertEquals("dark", page().getThemeColor())
        assertEquals("en_US", page().getCountryCode())
        assertEquals("Share", page().getMultilingual("full_page_share"))
        // A string key that does not exist gives an empty string.
        assertEquals("", page().getMultilingual("no_such_key"))
        assertEquals("", page().getReadAllConfig())

        val tracker = data.Analytics.getInstance(activity)
        val before = tracker.getCount("web", "web_open_article")
        // An event name that is not a known key is not counted; the valid one is counted once,
        // later and off the calling thread.
        page().sendLogEvent("not a key!")
        page().sendLogEvent("web_open_article")
        waitFor { tracker.getCount("web", "web_open_article") == before + 1 }
        assertEquals(0, tracker.getCount("web", "not a key!"))
    }

    @Test
    fun rssFetchedForThePage() = MockWebServer().use { server ->
        val rss = "<rss version=\"2.0\"><channel><title>News</title></channel></rss>"
        server.enqueue(MockResponse().setBody(rss))
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // Of the three calls only the last one, with a callback name, is fetched; the request
        // count of 1 confirms this.
        page().getRssData("""{"url":"${server.url("/feed.xml")}"}""") // no callback: nothing fetched
        page().getRssData("not json")
        page().getRssData("""{"url":"${server.url("/feed.xml")}","callbackJS":"onRss"}""")
        waitFor { shadowOf(webView).lastEvaluatedJavascript != null }
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js.startsWith("window.notisaveWebView.onRss(") && js.endsWith(");"))
        // The callback argument is the RSS body written as a JSON string literal, and decoding it
        // gives back the exact body.
        assertEquals(rss, JSONTokener(js.substringAfter("(").substringBeforeLast(")")).nextValue())
        assertEquals(1, server.requestCount)
        assertEquals("/feed.xml", server.takeRequest().path)
    }

    @Test
    fun goFullWebviewOpensFullPage() {
        // Broken JSON and a body without a URL start nothing; only the third call opens the
        // screen.
        page().goFullWebview("{")
        page().goFullWebview("""{"titleBarBgColor":"#336699"}""")
        page().goFullWebview("""{"url":"$ARTICLE","visibleShareBtn":true,"titleBarBgColor":"#336699","titlebarFontColor":"#FFFFFF","closeCallback":"onArticleClosed","bottomAd":true,"interstitialAd":true}""")
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        // Taking the started activity removes it, so a second take gives null and shows that only
        // one was started.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(200, started.requestCode)
        assertEquals(FullPageActivity::class.java.name, started.intent.component!!.className)

        val full = Robolectric.buildActivity(FullPageActivity::class.java, started.intent).setup().get()
        val web = full.findViewById<WebView>(R.id.full_page_web_view)
        // The page URL loads once the loader animation starts, so this polls for it.
        waitFor { shadowOf(web).lastLoadedUrl == ARTICLE } // loads once the loader animation starts
        assertEquals(Color.parseColor("#336699"), (full.findViewById<Toolbar>(R.id.full_page_toolbar).background as ColorDrawable).color)
        assertTrue(shadowOf(full).optionsMenu.findItem(R.id.action_share).isVisible)

        // a nested page closes: its closeCallback comes back (200, "BACK_KEY_ARG") and is called here
        page(web).goFullWebview("""{"url":"$ARTICLE?id=2","closeCallback":"refreshList"}""")
        waitFor { shadowOf(full).peekNextStartedActivityForResult() != null }
        val child = shadowOf(full).nextStartedActivityForResult.intent
        assertEquals("refreshList", (child.getSerializableExtra("arg") as FullPageWebBody).closeCallback)
        // A result with no data does nothing; only the one carrying `BACK_KEY_ARG` triggers the
        // `javascript:` call.
        shadowOf(full).receiveResult(child, 200, null)
        shadowOf(full).receiveResult(child, 200, Intent().putExtra(BACK_KEY_ARG, "refreshList"))
        assertEquals("javascript:window.notisaveWebView.refreshList();", shadowOf(web).lastLoadedUrl)

        // Going back finishes the screen with result 200 and returns its own close callback to the
        // screen that opened it.
        full.onBackPressed()
        assertTrue(full.isFinishing)
        assertEquals(200, shadowOf(full).resultCode)
        assertEquals("onArticleClosed", shadowOf(full).resultIntent.getStringExtra(BACK_KEY_ARG))

        // without its extra the screen closes at once
        assertTrue(Robolectric.buildActivity(FullPageActivity::class.java, Intent()).create().get().isFinishing)
    }
}
