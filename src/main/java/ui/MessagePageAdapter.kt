/*
 * Supplies one MessagePageFragment per CategoryInfo to a ViewPager2, with categoryId as the stable
 * item id. setItems replaces the whole list and refreshes the pages. containsItem lets
 * FragmentStateAdapter drop the fragments of categories that are gone.
 */
package ui

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.galveno.notisave.presentation.lv0.message.page.MessagePageFragment
import w8.CategoryInfo

/** Pages of the Messages tab, one per message category. */
class MessagePageAdapter(private val fragment: Fragment, viewModel: MessageViewModel) : FragmentStateAdapter(fragment) {
    private var items: List<CategoryInfo> = emptyList()

    fun setItems(categories: List<CategoryInfo>) {
        items = categories
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The categoryId is the item id, so ids must be unique across categories. getCurrentFragment
     * finds a page by the tag "f" followed by this id, so it returns a fragment only once that
     * page has been created.
     */
    override fun getItemId(position: Int) = items[position].categoryId.toLong()

    override fun containsItem(itemId: Long) = items.any { it.categoryId.toLong() == itemId }

    override fun createFragment(position: Int) = MessagePageFragment.newInstance(items[position].categoryId)

    /** The page shown at this position, once created. */
    fun getCurrentFragment(position: Int): MessagePageFragment? =
        if (position in items.indices) fragment.childFragmentManager.findFragmentByTag("f${getItemId(position)}") as? MessagePageFragment else null
}
