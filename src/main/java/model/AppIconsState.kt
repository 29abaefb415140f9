package model

/** The apps of an empty Messages category: their icons and a count line. */
data class AppIconsState(val icons: List<AppIcon>, val appCntStr: String)
