/*
 * Backs the Messages tab. loadCategoryItems publishes a leading page with id 0 ahead of the stored
 * message categories. The delete and read-all actions run on the IO dispatcher through changeData,
 * which then posts dataChangedEvent for observers.
 */
package ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cb.Event
import com.galveno.notisave.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import n8.FileManager
import util.Constants
import w8.CategoryInfo
import w8.NotiItem

/** The Messages tab: its pages (all messages, then the message groups), deletion and read-all. */
class MessageViewModel(private val app: Application) : AndroidViewModel(app) {
    private val fileManager = FileManager.getInstance(app)
    private val kind = Constants.NotiKind.message.ordinal

    private val _categories = MutableLiveData<List<CategoryInfo>>()
    val categories: LiveData<List<CategoryInfo>> = _categories
    private val _dataChangedEvent = MutableLiveData<Event<Unit>>()
    val dataChangedEvent: LiveData<Event<Unit>> = _dataChangedEvent
    private val _isEditMode = MutableLiveData(false)
    val isEditMode: LiveData<Boolean> = _isEditMode

    fun setIsEditMode(isEditMode: Boolean) {
        _isEditMode.value = isEditMode
    }

    fun loadCategoryItems() {
        viewModelScope.launch {
            // Example: stored categories 3 and 5 give pages [0, 3, 5], with the first page titled
            // by tab_message.
            _categories.value = listOf(CategoryInfo(0, app.getString(R.string.tab_message))) +
                    withContext(Dispatchers.IO) { fileManager.getCategories(kind) }
        }
    }

    /** Deletes the checked conversations (a row's title is its conversation). */
    fun deleteGroupItems(items: List<NotiItem>) {
        if (items.isEmpty()) return
        // Each row is deleted by its appId and title pair, with true passed as the deleted flag.
        changeData { items.forEach { fileManager.setAppNotisDeleted(it.appId, it.title, true) } }
    }

    /** Marks every message of the page at this pager position read. */
    fun updateAllRead(position: Int) {
        // If categories are not loaded yet or the position is past the list, nothing runs.
        val categoryId = _categories.value?.getOrNull(position)?.categoryId ?: return
        changeData {
            // A positive id marks each app of that category read. The leading page, id 0, makes a
            // single markRead call with app id 0.
            if (categoryId > 0) fileManager.getCategoryApps(categoryId).forEach { fileManager.markRead(it.appId, null, kind) }
            else fileManager.markRead(0, null, kind)
        }
    }

    private fun changeData(work: () -> Unit) {
        viewModelScope.launch {
            // The event is posted only after the IO work returns, back on the main dispatcher.
            withContext(Dispatchers.IO) { work() }
            _dataChangedEvent.value = Event(Unit)
        }
    }
}
