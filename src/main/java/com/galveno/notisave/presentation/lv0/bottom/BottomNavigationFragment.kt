/*
 * Hosts a bottom-tab ViewPager whose pages come from BottomPagerAdapter, and keeps the toolbar
 * title, options menu, FAB and ad banner matched to the page on screen. Setup runs once per view
 * in onActivityCreated. Events from the activity-scoped SharedViewModel are forwarded into the
 * fragment-scoped BottomViewModel, and updateTabForPage reapplies the per-page UI whenever the
 * page changes. Actions such as delete, FAB, export and back are sent to the current child page,
 * chosen by its type.
 */
package com.galveno.notisave.presentation.lv0.bottom

import ads.BannerAdManager
import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.galveno.notisave.R
import com.galveno.notisave.presentation.BaseActivity
import com.galveno.notisave.presentation.RefreshParentFragment
import com.galveno.notisave.presentation.lv0.NotiSaveActivity
import com.galveno.notisave.presentation.lv0.SearchForResultFragment
import com.galveno.notisave.presentation.lv0.message.MessageFragment
import com.galveno.notisave.presentation.lv0.more.MoreFragment
import com.galveno.notisave.presentation.lv0.notice.MainFragment
import databinding.FragmentBottomNavigationBinding
import event.RefreshEvent
import ext.getVmFactory
import ext.setTabIcons
import logging.Logger
import model.BottomInfo
import navigation.BottomPagerAdapter
import navigation.BottomViewModel
import shared.SharedViewModel
import util.Constants
import util.EventObserver

/**
 * Pager page host that also listens to its own bottom TabLayout so tab icons can be redrawn.
 */
class BottomNavigationFragment : SearchForResultFragment(), TabLayout.OnTabSelectedListener {

    /**
     * Scoped to this fragment's own viewModelStore, so it is separate from the activity-wide
     * sharedViewModel.
     */
    private val viewModel by createViewModelLazy(BottomViewModel::class,
            { viewModelStore }, { getVmFactory() })
    private lateinit var viewDataBinding: FragmentBottomNavigationBinding
    private lateinit var sharedViewModel: SharedViewModel
    private lateinit var pagerAdapter: BottomPagerAdapter

    /**
     * Read by onPrepareOptionsMenu and set by updateTabForPage; false hides both menu groups.
     */
    private var optionsMenuEnabled = true

    /**
     * Only MainFragment and MessageFragment pages handle delete; on any other page the click does
     * nothing.
     */
    private fun onDeleteClicked() {
        val fragment = pagerAdapter.getCurrentFragment(viewDataBinding.pager.currentItem)
        if (fragment is MainFragment) {
            fragment.onClickDelete()
        } else if (fragment is MessageFragment) {
            fragment.onClickDelete()
        }
    }

    // True when the second bottom tab carries the tag 0
    private fun hasZeroTabTag(): Boolean {
        // getTabAt returns null when the index is past the tab count, and that case falls through
        // to false.
        val tab = viewDataBinding.tabs.getTabAt(Constants.Page.Notice.ordinal)
        return if (tab?.tag != null) {
            tab.tag == 0
        } else {
            false
        }
    }

    private fun setupAdBanner() {
        // When the fragment is detached, context is null and no banner manager is created.
        context?.let {
            viewModel.setBannerAdManager(BannerAdManager(it, viewDataBinding.adContainer, resources.getString(R.string.main_navi_banner)))
        }
    }

    /**
     * Each branch sets optionsMenuEnabled before calling invalidateOptionsMenu, so the next
     * onPrepareOptionsMenu reads the new value. A page of any other type leaves the title, FAB and
     * menu state unchanged.
     */
    internal fun updateTabForPage() {
        val fragment = pagerAdapter.getCurrentFragment(viewDataBinding.pager.currentItem)
        if (fragment is MessageFragment) {
            optionsMenuEnabled = true
            activity?.invalidateOptionsMenu()
            viewDataBinding.mainTitle.text = "Messages"
            viewModel.setHasTab(false)
            viewModel.setShouldShowFab(true)
            viewModel.setIsTop(fragment.isTop)
        } else if (fragment is MainFragment) {
            optionsMenuEnabled = true
            activity?.invalidateOptionsMenu()
            // The upper tab strip is bound to the notification page's inner pager, so its tabs
            // follow that nested pager.
            viewDataBinding.upTabs.setupWithViewPager(fragment.mainPager)
            // In edit mode the current title is kept instead of being reset to the notification
            // title.
            if (viewModel.isEditMode().value != true) viewDataBinding.mainTitle.text = getString(R.string.tab_notification)

            viewModel.setHasTab(true)
            viewModel.setIsTop(true)
            viewModel.setIsTop(fragment.isTop)
            viewModel.setShouldShowFab(true)
            fragment.setFab()
        } else if (fragment is MoreFragment) {
            optionsMenuEnabled = false
            activity?.invalidateOptionsMenu()
            // The timer is restarted each time the More page becomes current.
            fragment.startProgressTimer()
            viewDataBinding.mainTitle.text = "More"
            viewModel.setHasTab(false)
            viewModel.setShouldShowFab(false)
            viewModel.setIsTop(true)
        }
    }

    private fun observeSharedViewModel() {
        // Observers are bound to viewLifecycleOwner, so a new view doesn't add to the old ones.
        activity?.let { activity ->
            sharedViewModel = ViewModelProvider(activity, getVmFactory())
                    .get(SharedViewModel::class.java).apply {
                        tabDataChanged.observe(viewLifecycleOwner, EventObserver {
                            updateTabForPage()
                        })
                        unReadCnt.observe(viewLifecycleOwner, EventObserver {
                            viewModel.setUnReadCnt(it)
                        })
                        isTop.observe(viewLifecycleOwner, EventObserver {
                            viewModel.setIsTop(it)
                        })
                        enableFab.observe(viewLifecycleOwner, EventObserver {
                            // Only true turns swiping back on after a FAB click disabled it. False
                            // leaves paging as it is.
                            if (it) {
                                viewDataBinding.pager.setPagingEnabled(true)
                            }
                            viewModel.setEnableFab(it)
                        })

                        isFabUp.observe(viewLifecycleOwner, EventObserver {
                            viewModel.setIsFabUp(it)
                        })

                        shouldShowFab.observe(viewLifecycleOwner, EventObserver {
                            viewModel.setShouldShowFab(it)
                        })

                        // Entering edit mode disables the FAB. The menu is invalidated so
                        // onPrepareOptionsMenu swaps the normal and delete groups.
                        editMode.observe(viewLifecycleOwner, EventObserver {
                            viewModel.setEditMode(it)
                            viewModel.setEnableFab(!it)
                            activity.invalidateOptionsMenu()
                        })

                        // Any data-changed event turns paging back on, but only true also
                        // refreshes every page, the notification bar and the banner.
                        onDataChanged.observe(viewLifecycleOwner, EventObserver {
                            viewDataBinding.pager.setPagingEnabled(true)
                            if (it) {
                                pagerAdapter.refreshAll()
                                (getActivity() as? BaseActivity)?.refreshNotiBar()

                                viewModel.refreshBanner()
                            }
                        })

                        // Unlike the EventObserver wrappers above, title and newAppId use a plain
                        // Observer.
                        title.observe(viewLifecycleOwner, Observer { title ->
                            setMainTitle(title)
                        })

                        // A null app id reaches checkUnreadTabBadge and is skipped there.
                        newAppId.observe(viewLifecycleOwner, Observer {
                            checkUnreadTabBadge(it)
                        })
                        finish.observe(viewLifecycleOwner, EventObserver {
                            this@BottomNavigationFragment.onFinish()
                        })

                        shouldShowAd.observe(viewLifecycleOwner, EventObserver {
                            viewModel.showOrHideBanner(it)
                        })
                    }

        }
    }

    private fun setMainTitle(title: String?) {
        viewDataBinding.mainTitle.text = title
    }

    private fun checkUnreadTabBadge(appId: Int?) {
        // The unread-tab check runs only when that tab's tag equals 0. A missing tag or a missing
        // tab skips it.
        if (hasZeroTabTag()) {
            Logger.i("isNotExistTabBadge")
            appId?.let { viewModel.checkUnreadTab(it) }
        }
    }

    private fun setupFabClick() {
        // Swiping is disabled while the FAB action runs. It is turned back on by enableFab(true)
        // or by an onDataChanged event.
        viewModel.fabEvent.observe(viewLifecycleOwner, EventObserver {
            viewDataBinding.pager.setPagingEnabled(false)
            playSwiperAnimation()
            val fragment = pagerAdapter.getCurrentFragment(viewDataBinding.pager.currentItem)
            if (fragment is MessageFragment) {
                fragment.onClickFab()
            } else if (fragment is MainFragment) {
                fragment.onFabClicked()
            }
        })
    }

    private fun setupPager() {
        // pagerAdapter is assigned only inside this block, after onCreateView has set the
        // binding's viewmodel. Every later method that reads pagerAdapter relies on this having
        // run.
        viewDataBinding.viewmodel?.let { vm ->
            viewDataBinding.pager.setPagingEnabled(true)
            // Keeps up to two pages on each side of the current one alive, so switching tabs does
            // not destroy their views.
            viewDataBinding.pager.offscreenPageLimit = 2
            pagerAdapter = BottomPagerAdapter(childFragmentManager, vm)
            viewDataBinding.pager.adapter = pagerAdapter

            vm.currentPositionEvent.observe(viewLifecycleOwner, EventObserver {
                // The adapter is notified before currentItem is set, so the pager's page count
                // already matches the latest items when it moves.
                viewDataBinding.pager?.adapter?.notifyDataSetChanged()
                // Example: an event carrying 2 moves to page 2, saves 2 as the bottom position,
                // then applies page 2's title, menu and FAB.
                viewDataBinding.pager.currentItem = it
                vm.saveBottomPos(it)
                updateTabForPage()
            })

            // New bottom items replace the adapter's page list whenever the LiveData emits.
            vm.getBottomItems().observe(viewLifecycleOwner, Observer { list ->
                pagerAdapter.setItems(list)
            })

            viewDataBinding.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Both swipes and programmatic currentItem changes arrive here, keeping the saved
                // position and toolbar state matched to the page.
                override fun onPageSelected(position: Int) {
                    vm.saveBottomPos(position)
                    updateTabForPage()
                }
            })
        }
    }

    private fun setupTabs() {
        viewDataBinding.tabs.addOnTabSelectedListener(this)
        // A null ripple color removes the touch ripple on both tab strips.
        viewDataBinding.tabs.tabRippleColor = null

        viewDataBinding.upTabs.tabRippleColor = null
    }


    private fun setupToolbar() {
        activity?.let {
            if (it is NotiSaveActivity) {
                it.setSupportActionBar(viewDataBinding.mainToolbar)
                it.supportActionBar?.setDisplayShowTitleEnabled(false)
            }
        }
    }

    private fun playSwiperAnimation() {
        // Old listeners are cleared first so repeated FAB clicks don't stack duplicate listeners
        // on the same view.
        viewDataBinding.swiper.removeAllAnimatorListeners()
        viewDataBinding.swiper.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Hidden on both end and cancel, so an interrupted animation doesn't leave the
                // overlay visible.
                viewDataBinding.swiper.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
                viewDataBinding.swiper.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animator) {
                viewDataBinding.swiper.visibility = View.VISIBLE
            }

        })
        viewDataBinding.swiper.playAnimation()
    }

    /**
     * Export only applies to the notification page; other pages ignore it.
     */
    fun exportTask() {
        val fragment = pagerAdapter.getCurrentFragment(viewDataBinding.pager.currentItem)
        if (fragment is MainFragment) {
            fragment.exportTask()
        }
    }

    /**
     * setupPager must come before the FAB and shared-view-model handlers, because those handlers
     * read pagerAdapter. loadBottomItems runs last, so its results reach observers that are
     * already registered.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewDataBinding.apply {
            // Gives the binding a lifecycle owner so LiveData used in the layout updates the
            // views.
            lifecycleOwner = viewLifecycleOwner
        }
        setupToolbar()
        setupPager()
        setupTabs()
        setupFabClick()
        observeSharedViewModel()
        setupAdBanner()
        viewModel.loadBottomItems(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_main, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger.i("onCreateView")
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true)
        viewDataBinding = FragmentBottomNavigationBinding.inflate(inflater, container, false)
        viewDataBinding.viewmodel = viewModel

        // requireNotNull throws if the fragment was created without arguments. newInstance always
        // sets a bundle, but the BottomInfo inside it may be null, and then no start page is
        // saved.
        val info = requireNotNull(arguments).getSerializable(BOTTOM_INFO)
        if (info != null && info is BottomInfo) {
            // The enum ordinal is used as the pager position, so a start page with ordinal 1 opens
            // pager page 1.
            viewModel.saveBottomPos(info.initPage.ordinal)
        }
        return viewDataBinding.root
    }

    /**
     * Back is delegated to the current page while it is attached. Otherwise the host finishes.
     */
    override fun onCustomBackPressed() {
        Logger.i("onCustomBackPressed")
        val fragment = pagerAdapter.getCurrentFragment(viewDataBinding.pager.currentItem)
        if (fragment == null) {
            onFinish()
        } else {
            if (fragment.isAdded) {
                fragment.onCustomBackPressed()
            } else {
                onFinish()
                Logger.i("onCustomBackPressed isAdded false")
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the delete and search items are handled here. Other ids go to the superclass.
        return when (item.itemId) {
            R.id.action_delete_complete_mode -> {
                onDeleteClicked()
                false
            }

            R.id.main_action_search -> {
                goSearchPage()
                false
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (optionsMenuEnabled) {
            // Example: with edit mode true, the normal group is hidden and the delete group is
            // shown. A null edit-mode value counts as false.
            val isEditMode = viewModel.isEditMode().value ?: false
            menu.setGroupVisible(R.id.group_normal_mode, !isEditMode)
            menu.setGroupVisible(R.id.group_delete_mode, isEditMode)
        } else {
            menu.setGroupVisible(R.id.group_normal_mode, false)
            menu.setGroupVisible(R.id.group_delete_mode, false)
        }

        super.onPrepareOptionsMenu(menu)

    }

    override fun onRefresh(arg: RefreshEvent) {
        // Refresh events are dropped while in edit mode, so pages don't reload under an ongoing
        // selection.
        if (viewModel.isEditMode().value != true) {
            childFragmentManager.fragments.forEach {
                if (it is RefreshParentFragment) {
                    it.onRefresh(arg)
                }
            }
        }
    }

    override fun onRefreshBySubscription() {
        Logger.i("onRefreshBySubscription")
        // Unlike onRefresh, subscription refreshes reach child pages even in edit mode.
        childFragmentManager.fragments.forEach {
            if (it is RefreshParentFragment) {
                it.onRefreshBySubscription()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Any one of the three app-wide flags is enough to refresh every page on resume.
        if (Constants.AppFlags.lv0 || Constants.AppFlags.category || Constants.AppFlags.unread) {
            pagerAdapter.refreshAll()
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Tab icons are rebuilt from the current bottom items when the selected tab has no custom
        // view. Before the items load, an empty list is used.
        if (tab == null || tab.customView == null) {
            setTabIcons(viewDataBinding.tabs, viewModel.getBottomItems().value
                    ?: listOf())
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    fun refresh() {
        Logger.i("LIFECYCLE + refresh" + pagerAdapter.count)
        // A count of 0 means the pages were never loaded, so they are fetched instead of
        // refreshed.
        if (pagerAdapter.count == 0) {
            viewModel.loadBottomItems(true)
        } else {
            pagerAdapter.refreshAll()
        }
    }

    fun reload() {
        Logger.i("LIFECYCLE + refresh" + pagerAdapter.count)
        // Same decision as refresh: load the items when the adapter is empty, otherwise refresh
        // the existing pages.
        if (pagerAdapter.count == 0) {
            viewModel.loadBottomItems(true)
        } else {
            pagerAdapter.refreshAll()
        }
    }

    fun setCurrentPage(position: Int) {
        // When the position changes, ViewPager calls onPageSelected, which saves the position and
        // updates the toolbar.
        viewDataBinding.pager.currentItem = position
    }

    companion object {
        private const val BOTTOM_INFO = "BOTTOM_INFO"
        /**
         * A null info is stored as-is. onCreateView then skips setting the start page.
         */
        fun newInstance(info: BottomInfo?): BottomNavigationFragment {
            val fragment = BottomNavigationFragment()
            val bundle = Bundle()
            bundle.putSerializable(BOTTOM_INFO, info)
            fragment.arguments = bundle
            return fragment
        }
    }

}
