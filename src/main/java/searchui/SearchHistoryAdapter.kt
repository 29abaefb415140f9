/*
 * Lists saved search keywords, diffing rows by the string itself. A row tap goes to
 * SearchViewModel.onHistoryClicked and a tap on the delete view goes to deleteHistory, and both of
 * those then reload the view model's history LiveData.
 */
package searchui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galveno.notisave.R

/** Saved search keywords: a tap searches again, "Remove" deletes the keyword. */
class SearchHistoryAdapter(private val viewModel: SearchViewModel) :
    ListAdapter<String, SearchHistoryAdapter.Holder>(object : DiffUtil.ItemCallback<String>() {
        /**
         * A keyword is its own identity, so string equality decides both whether two rows are the
         * same item and whether their contents match.
         */
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_history, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val keyword = getItem(position)
        holder.keyword.text = keyword
        // Listeners are set again on every bind, so a recycled holder acts on the keyword it now
        // shows and not on its earlier one.
        holder.itemView.setOnClickListener { viewModel.onHistoryClicked(keyword) }
        holder.delete.setOnClickListener { viewModel.deleteHistory(keyword) }
    }

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val keyword: TextView = v.findViewById(R.id.history_keyword)
        val delete: View = v.findViewById(R.id.history_delete)
    }
}
