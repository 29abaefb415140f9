/*
 * Feeds a ViewPager2 with one EditGroupPageFragment per entry of pages, reading entries by index
 * rather than by key.
 */
package h9

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.galveno.notisave.presentation.etc.edit_tab.page.EditGroupPageFragment
import i9.PageItem

/** One EditGroupPageFragment per page; each gets the parent presenter before its onCreate. */
class EditGroupPagerAdapter(
    private val fragment: Fragment,
    private val presenter: EditGroupPresenter,
    private val pages: SparseArray<PageItem>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount() = pages.size()

    /**
     * The presenter is set only on fragments created here; FragmentStateAdapter restores saved
     * fragments without calling this method.
     */
    override fun createFragment(position: Int): Fragment =
        EditGroupPageFragment.newInstance(pages.valueAt(position).kind).apply { initParentPresenter(presenter) }

    /**
     * Finds the fragment by FragmentStateAdapter's tag, "f" plus the item id, which by default is
     * the position. It gives null until that page exists.
     */
    fun getCurrentFragment(position: Int): EditGroupPageFragment? =
        fragment.childFragmentManager.findFragmentByTag("f" + getItemId(position)) as? EditGroupPageFragment
}
