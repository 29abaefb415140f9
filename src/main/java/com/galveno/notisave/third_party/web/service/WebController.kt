/*
 * Native-side targets of the script bridge: WebRouter turns page calls into Repo fetches and UI
 * actions, and it posts the UI ones to the main thread.
 */
package com.galveno.notisave.third_party.web.service

import com.galveno.notisave.third_party.web.data.FullPageWebBody

interface WebController{

    interface Repo {
        /**
         * RSS 데이터를 받아온다.
         */
        fun getRssData(url: String?, callbackJs: String?)
    }

    interface UI {
        fun refreshWebView()
        fun removeRefreshMotion()
        fun onScrollEvent(scrollIsTop: Boolean)
        fun showSnackBar(message: String?)
        fun showToast(message: String?)
        fun onPageFinish()
        fun setRefreshEnabled(enable: Boolean)
        fun hideWebView()
        /**
         * Receives a page that has already been converted from JSON.
         */
        fun setNewPage(fullPageWebBody: FullPageWebBody)
    }
}
