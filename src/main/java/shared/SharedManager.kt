package shared

/** Channel from the main screen's pages to the bottom frame around them. */
interface SharedManager {
    fun setOnDataChanged(changed: Boolean)
    fun setIsTop(isTop: Boolean)
    /** The FAB moves up or down. */
    fun setIsFabUp(isFabUp: Boolean)
    fun setEditMode(editMode: Boolean)
    fun setToolbarTitle(title: String?)
    fun onUnReadCntLoaded(tab: Int, count: Int)
    fun setNewNotiAppId(appId: Int)
    fun setTabDataChanged()
    fun setFabEnabled(enabled: Boolean)
    fun setShouldShowFab(show: Boolean)
    fun onFinish()
}
