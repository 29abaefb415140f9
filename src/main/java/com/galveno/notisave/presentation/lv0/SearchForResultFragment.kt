/*
 * Base fragment for search results: its refresh callbacks only log, a back press does nothing, and
 * it navigates to the search screen or to the level-2 title page.
 */
package com.galveno.notisave.presentation.lv0

import android.text.TextUtils

import util.Navigator

import com.galveno.notisave.presentation.RefreshParentFragment

import event.RefreshEvent

import titleargs.TitleArgs

import logging.Logger

import w8.AppItem
import w8.NotificationData

open class SearchForResultFragment : RefreshParentFragment() {
    override fun onCustomBackPressed() {

    }

    override fun onRefreshBySubscription() {
        Logger.i("onRefreshBySubscription")
    }

    override fun onRefresh(arg: RefreshEvent) {
        Logger.i("onRefresh")
    }

    fun goSearchPage() {
        Logger.i("goSearchPage")
        Navigator.goSearch(this)
    }

    fun goDetailTitleFragment(appInfoData: AppItem, notificationData: NotificationData, keyword: String) {
        // Rewrites notificationData in place before navigating, even when no context is available.
        // With subTitle empty or "none", groupTitle becomes title. Otherwise title "A", subTitle
        // "G" and content "hi" give content "A:hi" and groupTitle "G".
        if (TextUtils.isEmpty(notificationData.subTitle) || "none" == notificationData.subTitle) {
            notificationData.groupTitle = notificationData.title
        } else {
            notificationData.content = notificationData.title + ":" + notificationData.content  //제목-> 내용으로
            notificationData.groupTitle = notificationData.subTitle
        }

        context?.let {
            Navigator.goLv2(it, TitleArgs(appInfoData, notificationData, keyword))
        }
    }
}
