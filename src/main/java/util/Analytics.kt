package util

import android.app.Activity
import android.content.Context

/** Screen and event log, recorded on the device through [data.Analytics]. */
object Analytics {
    fun screenLog(activity: Activity?, screenName: String) {
        activity?.let { data.Analytics.getInstance(it).sendOneParameter("screen", screenName) }
    }

    fun sendCustomEvent(context: Context?, event: LogEvent) {
        context?.let { data.Analytics.getInstance(it).sendOneParameter("event", event.name) }
    }

    fun sendWebEvent(context: Context?, eventKey: String) {
        context?.let { data.Analytics.getInstance(it).sendOneParameter("web", eventKey) }
    }
}
