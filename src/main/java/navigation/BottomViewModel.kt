package navigation

import ads.BannerAdManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cb.Event
import com.galveno.notisave.R
import util.Constants

/** One bottom tab: its page, title, icon and unread count (shown as a badge). */
class BottomItem(val page: Constants.Page, val title: Int, val icon: Int) {
    var unread = 0
}

/** State of the main frame: tabs, FAB, edit mode and the bottom banner. */
class BottomViewModel : ViewModel() {
    private val bottomItems = MutableLiveData<List<BottomItem>>()
    private val editMode = MutableLiveData(false)
    private var shouldShowFab = false
    private var bannerAdManager: BannerAdManager? = null
    private var showBanner: Boolean? = null
    private var bottomPos = Constants.Page.Notice.ordinal

    val hasTab = MutableLiveData(false)
    val isTop = MutableLiveData(true)
    val enableFab = MutableLiveData(true)
    val isFabUp = MutableLiveData(true)
    /** The FAB shows on pages that ask for it, outside edit mode. */
    val fabVisible = MutableLiveData(false)
    /** Bumped when a badge count changes. */
    val unreadChanged = MutableLiveData<Unit>()
    val fabEvent = MutableLiveData<Event<Unit>>()
    val currentPositionEvent = MutableLiveData<Event<Int>>()

    fun getBottomItems(): LiveData<List<BottomItem>> = bottomItems

    fun isEditMode(): LiveData<Boolean> = editMode

    fun loadBottomItems(refresh: Boolean) {
        if (!refresh && bottomItems.value != null) return
        bottomItems.value = listOf(
            BottomItem(Constants.Page.Message, R.string.tab_message, R.drawable.ic_tab_message),
            BottomItem(Constants.Page.Notice, R.string.tab_notification, R.drawable.ic_tab_noti),
            BottomItem(Constants.Page.More, R.string.tab_more, R.drawable.ic_tab_more)
        )
    }

    fun saveBottomPos(position: Int) {
        bottomPos = position
    }

    /** Called by the pager adapter once it has the items: the pager moves to the saved tab. */
    fun moveToSavedPos() {
        currentPositionEvent.value = Event(bottomPos)
    }

    fun onFabClicked() {
        fabEvent.value = Event(Unit)
    }

    fun setHasTab(hasTab: Boolean) {
        this.hasTab.value = hasTab
    }

    fun setIsTop(isTop: Boolean) {
        this.isTop.value = isTop
    }

    fun setEnableFab(enable: Boolean) {
        enableFab.value = enable
    }

    fun setIsFabUp(up: Boolean) {
        isFabUp.value = up
    }

    fun setShouldShowFab(show: Boolean) {
        shouldShowFab = show
        fabVisible.value = show && editMode.value != true
    }

    fun setEditMode(on: Boolean) {
        editMode.value = on
        setShouldShowFab(shouldShowFab)
    }

    /** [tabAndCount]: the bottom tab index and its unread count. */
    fun setUnReadCnt(tabAndCount: Pair<Int, Int>) {
        bottomItems.value?.getOrNull(tabAndCount.first)?.let {
            it.unread = tabAndCount.second
            unreadChanged.value = Unit
        }
    }

    /** A notification of [appId] came while the Notifications tab showed no badge: mark it. */
    fun checkUnreadTab(appId: Int) {
        if (appId >= 0) setUnReadCnt(Constants.Page.Notice.ordinal to 1)
    }

    fun setBannerAdManager(manager: BannerAdManager) {
        bannerAdManager = manager
        showBanner?.let { showOrHideBanner(it) }
    }

    fun showOrHideBanner(show: Boolean) {
        showBanner = show
        if (show) bannerAdManager?.loadAd() else bannerAdManager?.hide()
    }

    fun refreshBanner() {
        if (showBanner == true) bannerAdManager?.loadAd()
    }

    override fun onCleared() {
        bannerAdManager?.destroy()
    }
}
