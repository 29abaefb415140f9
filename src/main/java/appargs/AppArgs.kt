package appargs

import w8.AppItem
import java.io.Serializable

/** Opens one app's notifications (Lv1). */
class AppArgs(val app: AppItem) : Serializable
