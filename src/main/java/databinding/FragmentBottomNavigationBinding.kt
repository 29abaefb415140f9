/*
 * Holds the main screen's pager, tab rows, toolbar and FAB, found by id in bind. Constructing the
 * binding links the bottom tabs to the pager, and setting viewmodel wires the FAB click.
 * setLifecycleOwner then starts the six observers. viewmodel must be set before the owner, or
 * setLifecycleOwner returns early and none of the observers start.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.airbnb.lottie.LottieAnimationView
import com.galveno.notisave.R
import com.galveno.notisave.presentation.custom_view.CustomViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import ext.setTabIcons
import navigation.BottomViewModel

/**
 * Binding of layout/fragment_bottom_navigation, written by hand as data binding would generate
 * it: the bottom tabs follow the pager, the FAB calls `viewmodel.onFabClicked()`, and once a
 * lifecycle owner is set the top tabs, elevation, FAB and badges follow the view model.
 */
class FragmentBottomNavigationBinding private constructor(
    root: View,
    val pager: CustomViewPager,
    val tabs: TabLayout,
    val upTabs: TabLayout,
    val mainTitle: TextView,
    val adContainer: ViewGroup,
    val mainToolbar: Toolbar,
    val swiper: LottieAnimationView,
    val appBar: AppBarLayout,
    val fab: ExtendedFloatingActionButton
) : ViewDataBinding(root) {
    var viewmodel: BottomViewModel? = null
        set(value) {
            field = value
            // The listener captures this value, so after setting null the FAB stays clickable but
            // the click does nothing.
            fab.setOnClickListener { value?.onFabClicked() }
        }

    init {
        // This runs in the constructor, so the bottom tabs come from the pager's adapter as it
        // stands now and from later changes to it.
        tabs.setupWithViewPager(pager)
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        val vm = viewmodel ?: return
        val owner = lifecycleOwner ?: return
        vm.hasTab.observe(owner) { upTabs.visibility = if (it) View.VISIBLE else View.GONE }
        // Elevation is 4dp in pixels, for example 4 × 2.75 = 11 px at density 2.75. It drops to 0
        // while isTop is true.
        vm.isTop.observe(owner) { appBar.elevation = if (it) 0f else 4 * root.resources.displayMetrics.density }
        vm.fabVisible.observe(owner) { fab.visibility = if (it) View.VISIBLE else View.GONE }
        vm.enableFab.observe(owner) { fab.isEnabled = it }
        // Hiding slides the FAB down by twice its height so it leaves the screen; a FAB not yet
        // laid out has height 0 and does not move.
        vm.isFabUp.observe(owner) { fab.animate().translationY(if (it) 0f else fab.height * 2f) }
        // The event's value is ignored, and the badges are rebuilt from the current bottom items.
        // An unset or empty list updates no tab.
        vm.unreadChanged.observe(owner) { setTabIcons(tabs, vm.getBottomItems().value ?: listOf()) }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean) =
            bind(inflater.inflate(R.layout.fragment_bottom_navigation, container, attachToRoot))

        @JvmStatic
        fun bind(root: View) = FragmentBottomNavigationBinding(
            root,
            root.findViewById(R.id.pager),
            root.findViewById(R.id.tabs),
            root.findViewById(R.id.up_tabs),
            root.findViewById(R.id.main_title),
            root.findViewById(R.id.ad_container),
            root.findViewById(R.id.main_toolbar),
            root.findViewById(R.id.swiper),
            root.findViewById(R.id.app_bar),
            root.findViewById(R.id.fab)
        )
    }
}
