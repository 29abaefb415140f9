package com.galveno.notisave

import android.app.Application
import ads.GoogleAdService
import pref.PrefManager

class Notisave : Application() {
    /** Loader of the ads shown outside the per-level ad managers (web-page banners, More tab). */
    val googleAdService by lazy { GoogleAdService(this) }

    override fun onCreate() {
        super.onCreate()
        PrefManager.getInstance(this)
    }

    companion object {
        /** Set when the theme changes; the main screen restarts the task on its next resume. */
        @JvmField var shouldThemeRefresh = false
        /** Set when the theme changes; list pages rebuild their views. */
        @JvmField var isChangedTheme = false
    }
}
