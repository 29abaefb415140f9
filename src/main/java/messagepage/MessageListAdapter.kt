/*
 * Binds a Messages page's conversation rows to item_noti views and forwards taps and long presses
 * to MessagePageViewModel. The view model pushes whole lists through setItems. Each bind reads the
 * view model's edit mode to show or hide the check box, so a mode change shows only once the rows
 * are bound again.
 */
package messagepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galveno.notisave.R
import manager.AppPackageManager

/** Conversation rows of a Messages page; clicks go to the view model. */
class MessageListAdapter(private val viewModel: MessagePageViewModel) : RecyclerView.Adapter<MessageListAdapter.Holder>() {
    private var rows: List<Row> = emptyList()

    fun setItems(items: List<Row>) {
        rows = items
        // Rows are replaced without a diff, so the whole list is redrawn on every update.
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_noti, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(rows[position])

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val check: CheckBox = view.findViewById(R.id.noti_check)
        private val icon: ImageView = view.findViewById(R.id.noti_icon)
        private val appName: TextView = view.findViewById(R.id.noti_app_name)
        private val time: TextView = view.findViewById(R.id.noti_time)
        private val title: TextView = view.findViewById(R.id.noti_title)
        private val content: TextView = view.findViewById(R.id.noti_content)
        private val unread: TextView = view.findViewById(R.id.noti_unread)

        init {
            // The overflow control is hidden on every row of this list.
            view.findViewById<View>(R.id.noti_more).visibility = View.GONE
        }

        fun bind(row: Row) {
            val noti = row.noti ?: return
            appName.text = noti.appName
            time.text = noti.notiAt
            title.text = noti.title
            content.text = noti.content
            unread.text = noti.unreadCnt.toString()
            // For example, an unreadCnt of 0 shows no badge, while 3 shows "3".
            unread.visibility = if (noti.unreadCnt > 0) View.VISIBLE else View.GONE
            check.visibility = if (viewModel.isEditMode.value == true) View.VISIBLE else View.GONE
            check.isChecked = noti.isChecked
            // Falls back to the default notification icon when the package is null or not
            // installed.
            icon.setImageDrawable(AppPackageManager.getInstance(itemView.context).getAppIconOrDefault(noti.packageName))
            // Listeners are set on every bind, so a recycled view always reports the row it now
            // shows.
            itemView.setOnClickListener { viewModel.onItemClick(row) }
            itemView.setOnLongClickListener {
                viewModel.onItemLongClick(row)
                true
            }
        }
    }
}
