package model

/** An app icon of an empty Messages page, by the app's package name. */
data class AppIcon(val packageName: String)
