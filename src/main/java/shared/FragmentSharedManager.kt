package shared

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import ext.getVmFactory

/** A page's SharedManager: the activity's SharedViewModel. Built while the page is attached. */
class FragmentSharedManager(fragment: Fragment) : SharedManager by
    ViewModelProvider(fragment.requireActivity(), fragment.getVmFactory()).get(SharedViewModel::class.java)
