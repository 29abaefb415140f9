/*
 * Fills the bottom tabs by position from a list of BottomItem, so item i goes to tab i, and stores
 * each tab's unread count in its tag.
 */
package ext

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galveno.notisave.R
import com.google.android.material.tabs.TabLayout
import navigation.BottomItem

/** Gives each bottom tab its icon, title and unread badge; the tab's tag is its unread count. */
fun setTabIcons(tabs: TabLayout, items: List<BottomItem>) {
    // Only indexes both sides have are touched; for example, 4 tabs and 3 items leave the fourth
    // tab unchanged.
    for (i in 0 until minOf(tabs.tabCount, items.size)) {
        val tab = tabs.getTabAt(i) ?: continue
        val item = items[i]
        // The custom view is inflated once per tab and reused on later calls, which only reset its
        // icon, title and badge.
        val view = tab.customView
            ?: LayoutInflater.from(tabs.context).inflate(R.layout.bottom_tab_item, null).also { tab.customView = it }
        view.findViewById<ImageView>(R.id.tab_icon).setImageResource(item.icon)
        view.findViewById<TextView>(R.id.tab_title).setText(item.title)
        view.findViewById<TextView>(R.id.tab_badge).apply {
            text = item.unread.toString()
            // A zero or negative count hides the badge.
            visibility = if (item.unread > 0) View.VISIBLE else View.GONE
        }
        tab.tag = item.unread
    }
}
