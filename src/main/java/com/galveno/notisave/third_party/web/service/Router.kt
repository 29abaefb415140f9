/*
 * Declares the calls that page JavaScript can make into the app; methods marked
 * @JavascriptInterface become callable from script once an implementing object is registered on a
 * WebView. Repo covers data fetches, UI covers screen control and lookups, and Callback delivers a
 * single typed response.
 */
package com.galveno.notisave.third_party.web.service

import android.webkit.JavascriptInterface

interface Router{

    interface Repo {
        @JavascriptInterface
        fun getRssData(requestJs: String)
    }
    interface UI {

        @JavascriptInterface
        fun allReadCallback(funcName: String)

        @JavascriptInterface
        fun completeAllRead()

        @JavascriptInterface
        fun finish()

        /**
         * Nullable here, though WebRouter narrows this and getMultilingual to a non-null String.
         */
        @JavascriptInterface
        fun getCountryCode(): String?

        @JavascriptInterface
        fun getMultilingual(stringKey: String): String?

        @JavascriptInterface
        fun getReadAllConfig():String

        @JavascriptInterface
        fun getThemeColor():String

        /**
         * Takes a JSON page description, not a URL.
         */
        @JavascriptInterface
        fun goFullWebview(pageInfoJson: String)

        @JavascriptInterface
        fun hideAd()

        @JavascriptInterface
        fun refresh()

        @JavascriptInterface
        fun removeRefreshMotion()

        @JavascriptInterface
        fun scrollUpNDown(str: String)

        @JavascriptInterface
        fun sendLogEvent(eventKey: String)

        /**
         * Only stores a function name for later native-to-script calls.
         */
        @JavascriptInterface
        fun setRefreshCallback(callbackFuncName: String)

        @JavascriptInterface
        fun setRefreshEnabled(enable: Boolean)

        @JavascriptInterface
        fun showAd(bannerAdType: String)

        @JavascriptInterface
        fun showSnack(message: String)

        @JavascriptInterface
        fun showToast(message: String)
    }
    interface Callback<T> {
        fun onResponse(`object`: T)
    }
}
