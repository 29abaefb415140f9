package com.galveno.notisave.third_party.web.util

/**
 * What WebManagerImpl reports to the screen around its WebView.
 */
interface Callback<T> {
    /** true when the page has loaded, false when its main frame failed. */
    fun onDataLoaded(t: T?)

    /** The page called finish(). */
    fun onPageFinish()

    abstract class Activity<T> : Callback<T>

    interface EmptyView<T> : Callback<T> {
        fun onScrollEvent(isHidden: Boolean)
    }
}
