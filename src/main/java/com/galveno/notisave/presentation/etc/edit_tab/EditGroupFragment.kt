/*
 * Shows the edit-group screen: a toolbar, a floating action button and a ViewPager2 whose pages
 * come from a SparseArray of PageItem. The EditGroupPresenter is made in onCreate and bound to
 * this view. onCreateView then wires the button to it and hands it to the pager adapter, so the
 * pages and the fragment share one presenter. Returning from the add-app screen sets a shared flag
 * and makes the current page reload its items. Back goes through the current page, and the
 * toolbar's up arrow goes to the presenter.
 */
package com.galveno.notisave.presentation.etc.edit_tab

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2

import util.Constants
import util.Navigator

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.galveno.notisave.R
import com.galveno.notisave.presentation.BaseActivity
import com.galveno.notisave.presentation.BaseFragment
import com.galveno.notisave.presentation.etc.edit_tab.page.EditGroupPageFragment

import h9.EditGroupPagerAdapter
import h9.EditGroupPresenter
import h9.EditGroupView

import i9.PageItem

import addapp.AddAppArgs

/**
 * Edit Group 페이지
 */
class EditGroupFragment : BaseFragment(), EditGroupView {
    private lateinit var presenter: EditGroupPresenter
    private lateinit var pager: ViewPager2
    private lateinit var fab: FloatingActionButton
    /**
     * Compared only against requestCode in onActivityResult, so the reload there runs whatever
     * resultCode comes back, including a cancel.
     */
    val REQUEST_CODE_APP = 0
    private var pagerAdapter: EditGroupPagerAdapter? = null

    /**
     * AddAppArgs carries the page's NotiKind ordinal as its tab number. The result always comes
     * back under REQUEST_CODE_APP. Nothing opens once the fragment has no context.
     */
    override fun goAddAppFragment(categoryId: Int, requestCode: Int) {
        context?.let {
            Navigator.goAddApp(this, AddAppArgs(categoryId, Constants.NotiKind.notification.ordinal), REQUEST_CODE_APP)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_APP -> {
                Constants.AppFlags.category = true
                // While pagerAdapter is still null, the ?. call is skipped along with its
                // argument, so pager.currentItem is not read before onCreateView has set the
                // pager.
                pagerAdapter?.getCurrentFragment(pager.currentItem)?.loadItems()
            }
        }
    }

    companion object {
        @JvmStatic
        val TAG: String = "EditGroupFragment"

        @JvmStatic
        fun newInstance(): EditGroupFragment = EditGroupFragment().apply { arguments = Bundle() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A retained instance keeps this presenter across configuration changes, while
        // onCreateView still rebuilds the views and the pager each time.
        retainInstance = true
        // The presenter must exist before onCreateView, which reads this lateinit field for the
        // button listener and the adapter.
        presenter = EditGroupPresenter()
        presenter.initView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_edit_group, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.app_toolbar_main)
        (activity as BaseActivity).setSupportActionBar(toolbar)
        activity?.title = getString(R.string.drawer_edit_tab)
        fab = view.findViewById<FloatingActionButton>(R.id.edit_fab)
        fab.setOnClickListener { presenter.onClickFabBtn() }
        pager = view.findViewById(R.id.edit_pager)
        // There is one entry at key 0, so the pager has a single page for the notification kind,
        // titled by R.string.tab_notification.
        val pages = SparseArray<PageItem>()
        pages.put(0, PageItem(Constants.NotiKind.notification.ordinal, resources.getString(R.string.tab_notification)))
        pagerAdapter = EditGroupPagerAdapter(this, presenter, pages)
        pager.adapter = pagerAdapter

        (activity as BaseActivity).setSupportActionBar(toolbar)
        (activity as BaseActivity).supportActionBar?.setDisplayShowTitleEnabled(true)

        return view
    }

    override fun onCustomBackPressed() {
        val currentPage = pager.currentItem
        // The current page, when there is one, handles back before this fragment finishes.
        val editGroupPageFragment = pagerAdapter?.getCurrentFragment(currentPage)
        editGroupPageFragment?.onBackPressed()
        onFinish()
    }

    /**
     * The up arrow is handed to the presenter and consumed by returning true; other items fall
     * through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == android.R.id.home) {
            presenter.onNavigationClicked()
            true
        } else super.onOptionsItemSelected(item)
}
