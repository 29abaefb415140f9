/*
 * Bridges page JavaScript and native code. Script calls arrive on a WebView background thread, so
 * UI work is posted to appExecutors.mainThread(), while JSON parsing and log-key checks run on
 * diskIO(). Listeners set through setWebJsListener receive the forwarded calls, and calls that
 * need a listener are dropped until one is set. Script can also register function names, which
 * refreshPage and requestAllRead turn into javascript: URLs.
 */
package com.galveno.notisave.third_party.web.service

import android.content.Context
import android.webkit.JavascriptInterface

import util.AppExecutors
import util.Analytics
import logging.Logger

import com.galveno.notisave.third_party.web.data.FullWebBody
import com.galveno.notisave.third_party.web.data.RssBody
import com.galveno.notisave.third_party.web.util.WebUtils

import pref.PrefManager

import v8.ThemeSettings
import v8.ThemeManager

const val DEFAULT_COUNTRY_CODE = "en_US"

/**
 * 웹뷰와 웹뷰와 연결된 주체 간의 인터페이스를 가지고 있는 클래스
 */
class WebRouter(private val context: Context?, private val appExecutors: AppExecutors) : Router.Repo, Router.UI {

    /**
     * Set from script by setRefreshCallback; until then it is null, which makes refreshPage return
     * null.
     */
    private var refreshFuncCallbackName : String?= null
    /**
     * Set by allReadCallback, and it drives requestAllRead the same way.
     */
    private var allReadFncName : String? = null
    /**
     * Both listeners stay null until setWebJsListener runs; passing null detaches that side.
     */
    private var repoController: WebController.Repo? = null
    private var uiController: WebController.UI?= null
    private var themeManager : ThemeManager? = null
    private val prefManager = PrefManager.getInstance(context)
    /**
     * Theme lookup needs a Context, so without one themeManager stays null and getThemeColor falls
     * back to white.
     */
    init{
        Logger.LOGI("WebHelper", "context: $context resource ${context?.resources}")
        context?.let {
            themeManager = ThemeSettings(it, PrefManager.getInstance(it))
        }

    }



    fun getContext(): Context? {
        return context
    }


    @JavascriptInterface
    override fun allReadCallback(funcName: String) {
        Logger.i("allReadCallback  input: $funcName")
        allReadFncName = funcName
    }

    @JavascriptInterface
    override fun completeAllRead() {
        Logger.i("completeAllRead ")
        // The listener is captured here, before the hop to the main thread, because JavaScript
        // interface methods are not called on the UI thread.
        uiController?.let {
            appExecutors.mainThread().execute{
                it.hideWebView()
            }
        }
    }

    @JavascriptInterface
    override fun finish() {
        Logger.i("finish ")
        uiController?.let {
            appExecutors.mainThread().execute{
                it.onPageFinish()
            }
        }
    }

    @JavascriptInterface
    override fun getCountryCode(): String {
        Logger.i("getCountryCode input:")
        return WebUtils.getCountryCodeInfo(context)
    }

    @JavascriptInterface
    override fun getMultilingual(stringKey: String): String {
        Logger.i("getMultilingual input: $stringKey")
        return WebUtils.getString(stringKey, context)
    }

    @JavascriptInterface
    override fun getReadAllConfig(): String {
        // Returns the stored config string, or an empty string when none was saved.
        return prefManager.loadStringValue("web_read_all_config","").also {
            Logger.i("getReadAllConfig : $it")
        }
    }

    @JavascriptInterface
    override fun getRssData(requestJs: String) {
        Logger.i("getRssData input: $requestJs")
        // Without a repo listener, the request is ignored and not even parsed.
        repoController?.let {
            appExecutors.diskIO().execute{
                try{
                    val rssBody = WebUtils.fromJson(requestJs, RssBody::class.java)
                    Logger.i("getRssData rssBody: $rssBody")
                    // A missing url or callback name drops the request silently, and parse errors
                    // are caught below.
                    if(rssBody == null || rssBody.url == null || rssBody.callbackJS == null){
                        return@execute
                    }
                    it.getRssData(rssBody.url, rssBody.callbackJS)
                }catch(e:java.lang.Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    @JavascriptInterface
    override fun getThemeColor():String{
        Logger.i("getThemeColor input:")
        return themeManager?.let{
            // Only two values come back: dark for a dark theme, and white otherwise or when there
            // is no theme manager.
            if(it.isDarkTheme()) "dark" else "white"
        }?:"white"
    }


    /**
     * 내부 웹뷰 페이지 오픈
     */
    @JavascriptInterface
    override fun goFullWebview(pageInfoJson: String) {
        Logger.i("goFullWebview input: $pageInfoJson")
        uiController?.let {
            appExecutors.diskIO().execute{
                // Parsing runs off the main thread. An unparseable body ends the call without
                // opening a page, and only the converted FullPageWebBody is posted to the UI.
                val  fullwebBody = WebUtils.fromJson(pageInfoJson, FullWebBody::class.java)?.toFullPageWebBody() ?: return@execute
                appExecutors.mainThread().execute{
                    it.setNewPage(fullwebBody)
                }
            }
        }
    }

    @JavascriptInterface
    override fun hideAd() {
        Logger.i("hideAd ")

    }

    @JavascriptInterface
    override fun refresh() {
        Logger.i("reload input: ")
        uiController?.let {
            appExecutors.mainThread().execute{
                it.refreshWebView()
            }
        }

    }

    fun refreshPage() : String?{
        // With the name onRefresh, this yields javascript:window.notisaveWebView.onRefresh(); the
        // name is inserted unchanged.
        return if(refreshFuncCallbackName != null) "javascript:window.notisaveWebView.${refreshFuncCallbackName}();" else null
    }

    @JavascriptInterface
    override fun removeRefreshMotion() {
        Logger.i("removeRefreshMotion input: ")
        uiController?.let {
            appExecutors.mainThread().execute{
                it.removeRefreshMotion()
            }
        }

    }

    fun requestAllRead() : String?{
        // Follows the same pattern for the function name stored by allReadCallback.
        return if(allReadFncName != null) "javascript:window.notisaveWebView.${allReadFncName}();" else null
    }

    /**
     * 스크롤이 최상단인지 여부를 UI에 전달한다.
     */
    @JavascriptInterface
    override fun scrollUpNDown(str: String) {
        Logger.i("scrollUpNDown input: $str")
        uiController?.let {
            appExecutors.mainThread().execute{
                // The raw string becomes a flag through WebUtils.getScrollIsTop, which runs inside
                // the posted main-thread task.
                it.onScrollEvent(WebUtils.getScrollIsTop(str))
            }
        }

    }

    @JavascriptInterface
    override fun sendLogEvent(eventKey: String) {
        // The key is checked against preferences on diskIO, and the event is sent only when that
        // check passes and a Context exists.
        appExecutors.diskIO().execute{
            if(WebUtils.checkEventKey(eventKey, prefManager)){
                context?.let {
                    Analytics.sendWebEvent(it, eventKey)
                }
            }
        }

    }

    @JavascriptInterface
    override fun setRefreshCallback(callbackFuncName: String) {
        Logger.i("setRefreshEnabled input: $callbackFuncName")
        // Replaces any earlier name, so the latest registration wins.
        refreshFuncCallbackName = callbackFuncName
    }

    /**
     * 웹뷰 조작
     */
    @JavascriptInterface
    override fun setRefreshEnabled(enable: Boolean) {
        Logger.i("setRefreshEnabled input: $enable")
        // Unlike the other UI calls, this reads the listener inside the main-thread task, so
        // whichever listener is set when the task runs is the one used.
        appExecutors.mainThread().execute{
            uiController?.let {
                it.setRefreshEnabled(enable);
            }
        }

    }

    fun setWebJsListener(repoController: WebController.Repo?, uiController: WebController.UI?) {
        this.repoController = repoController
        this.uiController = uiController
    }

    @JavascriptInterface
    override fun showAd(bannerAdType: String) {
        Logger.i("showAd ")
    }

    @JavascriptInterface
    override fun showSnack(message: String) {
        Logger.i("showSnack input: $message")
        uiController?.let {
            appExecutors.mainThread().execute{
                it.showSnackBar(message)
            }
        }
    }

    @JavascriptInterface
    override fun showToast(message: String) {
        Logger.i("showToast input: $message")
        uiController?.let {
            appExecutors.mainThread().execute{
                it.showToast(message)
            }
        }
    }

}
