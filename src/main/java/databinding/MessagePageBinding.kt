package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.galveno.notisave.R
import messagepage.MessageListAdapter
import messagepage.MessagePageViewModel

/**
 * Binding of layout/message_page, written by hand as data binding would generate it: once a
 * lifecycle owner is set, the view model's rows fill the list and an empty page shows the
 * "add to group" box.
 */
class MessagePageBinding private constructor(root: View, val recyclerView: RecyclerView, val addToGroup: AddToGroup) :
    ViewDataBinding(root) {
    var viewmodel: MessagePageViewModel? = null

    /** The included layout/add_to_group. */
    class AddToGroup(val root: View, val appsContainer: LinearLayout, val goToGroup: View)

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        val vm = viewmodel ?: return
        if (lifecycleOwner == null) return
        vm.groupItems.observe(lifecycleOwner) { (recyclerView.adapter as? MessageListAdapter)?.setItems(it) }
        vm.isEmpty.observe(lifecycleOwner) { addToGroup.root.visibility = if (it) View.VISIBLE else View.GONE }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflater.inflate(R.layout.message_page, parent, attach))

        @JvmStatic
        fun bind(root: View): MessagePageBinding {
            val box = root.findViewById<View>(R.id.add_to_group)
            return MessagePageBinding(root, root.findViewById(R.id.recycler_view),
                AddToGroup(box, box.findViewById(R.id.apps_container), box.findViewById(R.id.go_to_group)))
        }
    }
}
