/*
 * Loads a message category's conversations from FileManager twenty at a time into LiveData, and
 * turns taps into one-shot events. loadItems runs one job at a time and appends each page to the
 * rows already shown. When the whole list is empty, it also emits the category's apps for the
 * empty page. Every load and every chat open refreshes the unread total. Check state lives on the
 * row objects, and setRows republishes the list after each change.
 */
package messagepage

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cb.Event
import com.galveno.notisave.R
import com.galveno.notisave.data.NotificationEntity
import common.DateFormatUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.AppIcon
import model.AppIconsState
import n8.FileManager
import util.Constants
import w8.NotiItem

/** A row of a Messages page: a conversation (its newest message). */
class Row(val noti: NotiItem?)

/** One Messages page: the conversations of a message category, newest first, a page at a time. */
class MessagePageViewModel(private val app: Application) : AndroidViewModel(app) {
    private val fileManager = FileManager.getInstance(app)
    private val kind = Constants.NotiKind.message.ordinal
    /**
     * Must be set before the first loadItems, since every query and the empty-page lookup use it.
     */
    var categoryId = 0

    private val _groupItems = MutableLiveData<List<Row>>()
    val groupItems: LiveData<List<Row>> = _groupItems
    private val _isEmpty = MutableLiveData<Boolean>()
    val isEmpty: LiveData<Boolean> = _isEmpty
    private val _unReadCnt = MutableLiveData<Int>()
    val unReadCnt: LiveData<Int> = _unReadCnt
    private val _goChatEvent = MutableLiveData<Event<NotificationEntity>>()
    val goChatEvent: LiveData<Event<NotificationEntity>> = _goChatEvent
    private val _itemLongClickEvent = MutableLiveData<Event<Row>>()
    val itemLongClickEvent: LiveData<Event<Row>> = _itemLongClickEvent
    private val _itemClickEvent = MutableLiveData<Event<Row>>()
    val itemClickEvent: LiveData<Event<Row>> = _itemClickEvent
    private val _resultEmptyPageIconEvent = MutableLiveData<Event<AppIconsState>>()
    val resultEmptyPageIconEvent: LiveData<Event<AppIconsState>> = _resultEmptyPageIconEvent
    private val _isEditMode = MutableLiveData(false)
    val isEditMode: LiveData<Boolean> = _isEditMode

    private var loadJob: Job? = null
    private var hasMore = true

    /** reset: from the top again; else the next page, unless one is loading or all are shown. */
    fun loadItems(reset: Boolean) {
        // A reset always runs. A next page is skipped while a load is running or after a short
        // page: 20 rows back means more may exist, while 7 means the end was reached.
        if (!reset && (loadJob?.isActive == true || !hasMore)) return
        // Cancelling the old job keeps a stale page from landing on top of a reset.
        loadJob?.cancel()
        // The offset is the number of rows already shown; for example, 40 shown asks for rows 40
        // to 59.
        val shown = if (reset) emptyList() else _groupItems.value.orEmpty()
        loadJob = viewModelScope.launch {
            val rows = withContext(Dispatchers.IO) {
                fileManager.getLatestByTitle(kind, categoryId, PAGE_SIZE, shown.size).map { Row(toNotiItem(it)) }
            }
            hasMore = rows.size == PAGE_SIZE
            setRows(shown + rows)
            // The empty-page apps are fetched only when the combined list is empty, not merely
            // this page.
            if (_groupItems.value.isNullOrEmpty()) _resultEmptyPageIconEvent.value = Event(withContext(Dispatchers.IO) { emptyPageIcons() })
            refreshUnreadCount()
        }
    }

    /** A new notification arrived: the list starts over with it. */
    fun loadItems(appId: Int, notiId: Int) = loadItems(true)

    fun onRefresh() = loadItems(true)

    fun listScrolled(lastVisible: Int, total: Int) {
        // Loads ahead when the last visible row is within five of the end; for example, with a
        // total of 40, position 35 triggers it.
        if (lastVisible >= total - VISIBLE_THRESHOLD) loadItems(false)
    }

    fun onItemClick(row: Row) {
        _itemClickEvent.value = Event(row)
    }

    fun onItemLongClick(row: Row) {
        _itemLongClickEvent.value = Event(row)
    }

    fun setEditMode(isEditMode: Boolean) {
        _isEditMode.value = isEditMode
        // Leaving edit mode clears every check, so the next edit starts with nothing selected.
        if (!isEditMode) _groupItems.value?.forEach { it.noti?.isChecked = false }
        // Publishing the same rows again makes observers rebind, which is how the check boxes
        // appear or vanish.
        setRows(_groupItems.value ?: return)
    }

    /** Checks or unchecks a row. */
    fun setItem(row: Row) {
        // Toggles in place on the shared NotiItem, so the adapter sees the new state when it
        // rebinds.
        row.noti?.let { it.isChecked = !it.isChecked }
        setRows(_groupItems.value ?: return)
    }

    /** Marks the conversation read and opens it. */
    fun goChatPage(notiId: Int) {
        viewModelScope.launch {
            val entity = withContext(Dispatchers.IO) {
                // The whole conversation (app and devTitle) is marked read before the chat opens.
                // If the notification is missing, the call ends with no event.
                fileManager.getNoti(notiId)?.also { fileManager.markRead(it.appId, it.devTitle, kind) }
            } ?: return@launch
            // The local badge is cleared directly instead of reloading the page.
            _groupItems.value?.find { it.noti?.notiId == notiId }?.noti?.unreadCnt = 0
            setRows(_groupItems.value.orEmpty())
            _goChatEvent.value = Event(entity)
            refreshUnreadCount()
        }
    }

    private fun setRows(rows: List<Row>) {
        _groupItems.value = rows
        _isEmpty.value = rows.isEmpty()
    }

    private suspend fun refreshUnreadCount() {
        _unReadCnt.value = withContext(Dispatchers.IO) { fileManager.getUnreadCount(0, kind) }
    }

    /**
     * When the title equals the conversation name, the content stands alone; otherwise it is
     * prefixed, so title "Sender" in conversation "Team" gives "Sender: hi". The unread count is a
     * separate query per row, which runs on IO because this is called inside the load's
     * withContext.
     */
    private fun toNotiItem(e: NotificationEntity) = NotiItem(
        e.notiId, e.appId, e.packageName, e.appName, e.devTitle,
        if (e.title == e.devTitle) e.content else "${e.title}: ${e.content}",
        DateFormatUtils.getDateFormatYYYYMMDDHHmmss(e.notiAt),
        fileManager.notis(" AND n.app_id=? AND n.dev_title=? AND n.is_read=0 AND n.kind=?",
            arrayOf(e.appId.toString(), e.devTitle, kind.toString()), null, 0, 0).size
    )

    private fun emptyPageIcons(): AppIconsState {
        val apps = fileManager.getCategoryApps(categoryId)
        // The count line fills main_apps_count with the number of apps in the category.
        return AppIconsState(apps.map { AppIcon(it.packageName) }, app.getString(R.string.main_apps_count, apps.size))
    }

    companion object {
        const val PAGE_SIZE = 20
        const val VISIBLE_THRESHOLD = 5
    }
}
