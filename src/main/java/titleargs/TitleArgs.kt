package titleargs

import model.NotiModel
import w8.AppItem
import java.io.Serializable

/** Opens one conversation (Lv2): the app, a notification of it and the search keyword, if any. */
class TitleArgs(val app: AppItem, val noti: NotiModel, val searchKeyword: String?) : Serializable
