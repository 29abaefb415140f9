package v8

import android.content.Context
import pref.PrefManager

/** The saved display settings. */
class ThemeSettings(context: Context?, private val prefManager: PrefManager) : ThemeManager {
    override fun isDarkTheme(): Boolean = prefManager.isEnabled(DARK_THEME_KEY, false)

    companion object {
        const val DARK_THEME_KEY = "is_dark_theme"
    }
}
