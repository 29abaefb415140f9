package event

/** A new or changed notification: its app, its title (conversation) and its id. */
class RefreshEvent(val appId: Int, val notiId: Int, val title: String?, val isNew: Boolean)
