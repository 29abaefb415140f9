package i9

/** One page of the edit-group pager: a NotiKind ordinal and its tab title. */
class PageItem(val kind: Int, val title: String)
