package model

/** An app icon of an empty Messages page; [iconPath] is the app's package name. */
data class AppIcon(val iconPath: String)
