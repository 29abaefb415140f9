package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.galveno.notisave.R
import ui.MessagePageAdapter
import ui.MessageViewModel

/**
 * Binding of layout/fragment_message, written by hand as data binding would generate it: once a
 * lifecycle owner is set, the view model's categories become the pager's pages.
 */
class FragmentMessageBinding private constructor(root: View, val pager: ViewPager2) : ViewDataBinding(root) {
    var viewmodel: MessageViewModel? = null

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        if (lifecycleOwner != null) viewmodel?.categories?.observe(lifecycleOwner) { (pager.adapter as? MessagePageAdapter)?.setItems(it) }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflater.inflate(R.layout.fragment_message, parent, attach))

        @JvmStatic
        fun bind(root: View) = FragmentMessageBinding(root, root.findViewById(R.id.pager))
    }
}
