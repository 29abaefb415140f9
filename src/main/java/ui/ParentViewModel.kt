package ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cb.Event
import com.galveno.notisave.R

/** Activity-scoped state the Messages pages hand up to MessageFragment and the bottom bar. */
class ParentViewModel(private val app: Application) : AndroidViewModel(app) {
    private val _toolbarTitle = MutableLiveData<String>()
    val toolbarTitle: LiveData<String> = _toolbarTitle
    private val _unReadCnt = MutableLiveData<Int>()
    val unReadCnt: LiveData<Int> = _unReadCnt
    private val _isEditMode = MutableLiveData<Event<Boolean>>()
    val isEditMode: LiveData<Event<Boolean>> = _isEditMode
    private val _isFabUp = MutableLiveData<Boolean>()
    val isFabUp: LiveData<Boolean> = _isFabUp
    private val _isTop = MutableLiveData<Boolean>()
    val isTop: LiveData<Boolean> = _isTop

    fun setIsEditMode(isEditMode: Boolean) {
        _isEditMode.value = Event(isEditMode)
    }

    fun setIsTop(isTop: Boolean) {
        if (_isTop.value != isTop) _isTop.value = isTop
    }

    fun setIsFabUp(isFabUp: Boolean) {
        if (_isFabUp.value != isFabUp) _isFabUp.value = isFabUp
    }

    /** The edit-mode title: how many rows are checked. */
    fun setToolbarTitle(count: Int) {
        _toolbarTitle.value = app.getString(R.string.selected_count, count.toString())
    }

    fun setUnreadCnt(count: Int) {
        _unReadCnt.value = count
    }
}
