/*
 * Creates view models by matching the requested class against a fixed list, passing each one its
 * dependencies built from the Application. getVmFactory builds a new factory on every call.
 */
package ext

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galveno.notisave.third_party.ad.data.AdRepository
import navigation.BottomViewModel
import pref.PrefManager
import shared.SharedViewModel

/** Builds every view model of the app's fragments; add one line per new view model. */
class ViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        BottomViewModel::class.java -> BottomViewModel()
        SharedViewModel::class.java ->
            SharedViewModel(AdRepository(data.Analytics.getInstance(application), PrefManager.getInstance(application)))
        searchui.SearchViewModel::class.java -> searchui.SearchViewModel(n8.FileManager.getInstance(application))
        ui.ParentViewModel::class.java -> ui.ParentViewModel(application)
        ui.MessageViewModel::class.java -> ui.MessageViewModel(application)
        messagepage.MessagePageViewModel::class.java -> messagepage.MessagePageViewModel(application)
        else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    } as T
}

/**
 * requireActivity throws while the fragment is not attached, so this may only be called after
 * attachment.
 */
fun Fragment.getVmFactory(): ViewModelProvider.Factory = ViewModelFactory(requireActivity().application)

/**
 * The JVM name vmFactoryOf gives Java callers a static form that takes the fragment.
 */
@JvmName("vmFactoryOf")
fun getVmFactory(fragment: Fragment): ViewModelProvider.Factory = fragment.getVmFactory()
