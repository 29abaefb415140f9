package titleargs

import model.AppItem2
import w8.AppItem
import java.io.Serializable

/** Opens one conversation (Lv2): the app, a notification of it and the search keyword, if any. */
class TitleArgs(val app: AppItem, val noti: AppItem2, val searchKeyword: String?) : Serializable
