/*
 * Lists notifications matching the query, diffing rows by notiId, and passes a tapped row to
 * SearchViewModel.openDetail. Each row shows the app name with the title or subtitle, the content,
 * the formatted notiAt time and the app icon loaded from the package name and icon path.
 */
package searchui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galveno.notisave.R
import com.galveno.notisave.data.NotificationEntity
import common.DateFormatUtils

/** Notifications found by the query; a tap opens its conversation. */
class SearchResultAdapter(private val viewModel: SearchViewModel) :
    ListAdapter<NotificationEntity, SearchResultAdapter.Holder>(object : DiffUtil.ItemCallback<NotificationEntity>() {
        /**
         * The same notiId means the same row. Full equality then decides whether that row must be
         * bound again.
         */
        override fun areItemsTheSame(oldItem: NotificationEntity, newItem: NotificationEntity) = oldItem.notiId == newItem.notiId
        override fun areContentsTheSame(oldItem: NotificationEntity, newItem: NotificationEntity) = oldItem == newItem
    }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        // Example: app "Chat", subtitle "Team", title "Ann" and content "hi" give "Chat · Team"
        // over "Ann: hi". With an empty subtitle, the same item gives "Chat · Ann" over "hi".
        holder.title.text = if (item.subTitle.isEmpty()) "${item.appName} · ${item.title}" else "${item.appName} · ${item.subTitle}"
        holder.content.text = if (item.subTitle.isEmpty()) item.content else "${item.title}: ${item.content}"
        holder.date.text = DateFormatUtils.getDateFormatYYYYMMDDHHmmss(item.notiAt)
        n8.AppIconLoader.loadAppIcon(holder.icon, item.packageName, item.iconPath)
        // Set on every bind, so a recycled holder opens the item it shows now.
        holder.itemView.setOnClickListener { viewModel.openDetail(item) }
    }

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val icon: ImageView = v.findViewById(R.id.result_icon)
        val title: TextView = v.findViewById(R.id.result_title)
        val content: TextView = v.findViewById(R.id.result_content)
        val date: TextView = v.findViewById(R.id.result_date)
    }
}
