/*
 * Binds the search screen's history list, result list, pull-to-refresh layout and empty view to a
 * SearchViewModel. observe runs both from the viewmodel setter and from setLifecycleOwner, and
 * starts only once both are present, so the order of those two calls does not matter. showEmpty
 * works out all three visibilities from isSearching and items together.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galveno.notisave.R
import com.galveno.notisave.presentation.custom_view.ScrollChildSwipeRefreshLayout
import searchui.SearchViewModel

/**
 * Binding of layout/fragment_search, written by hand as data binding would generate it: once
 * `viewmodel` and a lifecycle owner are set, the history list shows while searching, the results
 * (with their refresh spinner and pull to refresh) otherwise, and the lists' adapters get the items.
 */
class FragmentSearchBinding private constructor(
    root: View,
    val historyList: RecyclerView,
    val notisList: RecyclerView,
    val refreshLayout: ScrollChildSwipeRefreshLayout,
    val searchEmpty: View
) : ViewDataBinding(root) {
    var viewmodel: SearchViewModel? = null
        set(value) {
            field = value
            refreshLayout.setOnRefreshListener { value?.refresh() }
            observe()
        }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        observe()
    }

    /**
     * Each call made after both are set adds another full set of observers, so setting viewmodel
     * again later makes every update run more than once.
     */
    private fun observe() {
        val owner = lifecycleOwner ?: return
        val vm = viewmodel ?: return
        vm.isSearching.observe(owner) { showEmpty() }
        vm.histories.observe(owner) { submit(historyList, it) }
        vm.items.observe(owner) {
            submit(notisList, it)
            showEmpty()
        }
        vm.dataLoading.observe(owner) { refreshLayout.isRefreshing = it }
    }

    private fun showEmpty() {
        // Until isSearching has a value the screen counts as searching, so the history shows and
        // the results are hidden.
        val searching = viewmodel?.isSearching?.value ?: true
        historyList.visibility = if (searching) View.VISIBLE else View.GONE
        refreshLayout.visibility = if (searching) View.GONE else View.VISIBLE
        // Example: when not searching and items is null or empty, the empty view shows. While
        // searching it stays hidden whatever items holds.
        val empty = !searching && viewmodel?.items?.value.isNullOrEmpty()
        searchEmpty.visibility = if (empty) View.VISIBLE else View.GONE
    }

    /**
     * Nothing happens when the list has no adapter or its adapter is not a ListAdapter; the
     * element type itself is not checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> submit(list: RecyclerView, items: List<T>) {
        (list.adapter as? ListAdapter<T, *>)?.submitList(items)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSearchBinding =
            bind(inflater.inflate(R.layout.fragment_search, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(root: View) = FragmentSearchBinding(
            root,
            root.findViewById(R.id.history_list),
            root.findViewById(R.id.notis_list),
            root.findViewById(R.id.refresh_layout),
            root.findViewById(R.id.search_empty)
        )
    }
}
