/*
 * Gives the main pager one fragment per BottomItem, picking the fragment class from the item's
 * page. It remembers each fragment the pager instantiates by position, so callers can reach the
 * current one or refresh them all. setItems replaces the tab list and then asks the view model to
 * emit the saved position, so the pager moves only after it knows the new count.
 */
package navigation

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.galveno.notisave.presentation.BaseFragment
import com.galveno.notisave.presentation.lv0.message.MessageFragment
import com.galveno.notisave.presentation.lv0.more.MoreFragment
import com.galveno.notisave.presentation.lv0.notice.MainFragment
import util.Constants

/** The main screen's three pages, one per bottom tab. */
class BottomPagerAdapter(fm: FragmentManager, private val viewModel: BottomViewModel) :
    FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    private var items: List<BottomItem> = emptyList()
    private val fragments = SparseArray<BaseFragment>()

    fun setItems(list: List<BottomItem>) {
        items = list
        notifyDataSetChanged()
        viewModel.moveToSavedPos()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int): Fragment = when (items[position].page) {
        Constants.Page.Message -> MessageFragment.newInstance()
        Constants.Page.Notice -> MainFragment.newInstance()
        Constants.Page.More -> MoreFragment.newInstance()
    }

    /**
     * FragmentPagerAdapter may hand back a fragment the FragmentManager already holds instead of
     * calling getItem, so recording it here also catches restored fragments.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments.put(position, it as BaseFragment) }

    fun getCurrentFragment(position: Int): BaseFragment? = fragments[position]

    fun refreshAll() {
        for (i in 0 until fragments.size()) {
            val f = fragments.valueAt(i)
            // Skips fragments with no view yet or no view any more, so refresh only runs on a live
            // view.
            if (f.view == null) continue
            when (f) {
                is MainFragment -> f.refresh()
                is MessageFragment -> f.refresh()
                is MoreFragment -> f.refresh()
            }
        }
    }
}
