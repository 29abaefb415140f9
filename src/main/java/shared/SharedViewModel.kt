/*
 * Implements SharedManager by writing each call into its own MutableLiveData for the bottom frame
 * to observe. Most calls post a fresh Event wrapper each time. The ad flag comes from
 * AdDataSource, asked with the fixed key "Lv0".
 */
package shared

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cb.Event
import com.galveno.notisave.third_party.ad.data.AdDataSource

/**
 * Activity-scoped: what the pages tell the bottom frame, as events. [shouldShowAd] follows the ad
 * gate of the main screen's level and is checked again on every data change.
 */
class SharedViewModel(private val adRepository: AdDataSource) : ViewModel(), SharedManager {
    val tabDataChanged = MutableLiveData<Event<Unit>>()
    /** Bottom tab index and its unread count. */
    val unReadCnt = MutableLiveData<Event<Pair<Int, Int>>>()
    val isTop = MutableLiveData<Event<Boolean>>()
    val enableFab = MutableLiveData<Event<Boolean>>()
    val isFabUp = MutableLiveData<Event<Boolean>>()
    val shouldShowFab = MutableLiveData<Event<Boolean>>()
    val editMode = MutableLiveData<Event<Boolean>>()
    val onDataChanged = MutableLiveData<Event<Boolean>>()
    val finish = MutableLiveData<Event<Unit>>()
    val shouldShowAd = MutableLiveData<Event<Boolean>>()
    /**
     * These two hold plain values instead of Events, so an observer that subscribes later still
     * receives the last title or app id.
     */
    val title = MutableLiveData<String>()
    val newAppId = MutableLiveData<Int?>()

    init {
        // Runs at construction, so shouldShowAd already holds a value before any page reports a
        // change.
        checkAd()
    }

    private fun checkAd() {
        shouldShowAd.value = Event(adRepository.shouldShowAds("Lv0"))
    }

    override fun setOnDataChanged(changed: Boolean) {
        onDataChanged.value = Event(changed)
        // The ad check runs after the data event is posted, so observers get onDataChanged first
        // and the refreshed ad flag second.
        checkAd()
    }

    override fun setIsTop(isTop: Boolean) {
        this.isTop.value = Event(isTop)
    }

    override fun setIsFabUp(isFabUp: Boolean) {
        this.isFabUp.value = Event(isFabUp)
    }

    override fun setEditMode(editMode: Boolean) {
        this.editMode.value = Event(editMode)
    }

    override fun setToolbarTitle(title: String?) {
        this.title.value = title
    }

    override fun onUnReadCntLoaded(tab: Int, count: Int) {
        // Example: tab 2 with 5 unread posts Event(2 to 5), where first is the tab and second is
        // the count.
        unReadCnt.value = Event(tab to count)
    }

    override fun setNewNotiAppId(appId: Int) {
        newAppId.value = appId
    }

    override fun setTabDataChanged() {
        tabDataChanged.value = Event(Unit)
    }

    override fun setFabEnabled(enabled: Boolean) {
        enableFab.value = Event(enabled)
    }

    override fun setShouldShowFab(show: Boolean) {
        shouldShowFab.value = Event(show)
    }

    override fun onFinish() {
        finish.value = Event(Unit)
    }
}
