/*
 * Holds the search screen's state as LiveData and runs FileManager work on the IO dispatcher
 * inside viewModelScope. Results are published back on the main dispatcher. setSearching(true)
 * reloads history; searchNotis records the query and switches to results; refresh reruns the
 * recorded query. Saving or deleting a history entry reloads the list once the write is done.
 */
package searchui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cb.Event
import com.galveno.notisave.data.NotificationEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import n8.FileManager

/**
 * Search screen: the history list while the user types (isSearching), the results of the
 * submitted query otherwise.
 */
class SearchViewModel(private val fileManager: FileManager) : ViewModel() {
    private val _query = MutableLiveData("")
    val query: LiveData<String> = _query

    private val _isSearching = MutableLiveData(true)
    val isSearching: LiveData<Boolean> = _isSearching

    private val _histories = MutableLiveData<List<String>>(emptyList())
    val histories: LiveData<List<String>> = _histories

    private val _items = MutableLiveData<List<NotificationEntity>>(emptyList())
    val items: LiveData<List<NotificationEntity>> = _items

    private val _dataLoading = MutableLiveData(false)
    val dataLoading: LiveData<Boolean> = _dataLoading

    private val _openDetailEvent = MutableLiveData<Event<NotificationEntity>>()
    val openDetailEvent: LiveData<Event<NotificationEntity>> = _openDetailEvent

    fun setSearching(searching: Boolean) {
        _isSearching.value = searching
        // Only entering the searching state reloads history; leaving it just flips the flag.
        if (searching) loadSearchHistories(false)
    }

    /** showLoading: the refresh spinner shows while the list loads. */
    fun loadSearchHistories(showLoading: Boolean) {
        // The spinner is switched on only when asked, but it is cleared after every load, so a
        // silent reload also ends a spinner started by another call.
        if (showLoading) _dataLoading.value = true
        viewModelScope.launch {
            _histories.value = withContext(Dispatchers.IO) { fileManager.getSearchHistories(HISTORY_MAX) }
            _dataLoading.value = false
        }
    }

    fun saveHistory(keyword: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { fileManager.addSearchHistory(keyword) }
            // The reload is launched only after the IO write returns, so the list it reads already
            // includes the new keyword.
            loadSearchHistories(false)
        }
    }

    fun deleteHistory(keyword: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { fileManager.deleteSearchHistory(keyword) }
            loadSearchHistories(false)
        }
    }

    fun searchNotis(showLoading: Boolean, keyword: String) {
        // The query and the mode are set before the launch, so observers switch to results at once
        // while the previous items stay until the new list arrives.
        _query.value = keyword
        _isSearching.value = false
        if (showLoading) _dataLoading.value = true
        viewModelScope.launch {
            _items.value = withContext(Dispatchers.IO) { fileManager.searchNotis(keyword, 0, 0) }
            _dataLoading.value = false
        }
    }

    /** Runs the last query again (pull to refresh, or on resume after a change elsewhere). */
    fun refresh() {
        val keyword = _query.value
        // With no recorded query there is nothing to rerun, so the only effect is to clear the
        // spinner.
        if (keyword.isNullOrEmpty()) _dataLoading.value = false else searchNotis(false, keyword)
    }

    fun onHistoryClicked(keyword: String) {
        saveHistory(keyword)
        // These run as two separate coroutines, so the history reload and the results can arrive
        // in either order.
        searchNotis(true, keyword)
    }

    fun openDetail(item: NotificationEntity) {
        _openDetailEvent.value = Event(item)
    }

    companion object {
        const val HISTORY_MAX = 20
    }
}
