package v8

/** Whether the app shows its dark theme (the web page asks through WebRouter.getThemeColor). */
interface ThemeManager {
    fun isDarkTheme(): Boolean
}
