/*
 * Runs the search screen: a SearchViewModel supplies the result list, the history list and the
 * current query, and the toolbar's SearchView feeds queries back into it. onCreateView binds the
 * view model and asks for an options menu. onActivityCreated then attaches both adapters, listens
 * for detail events and loads the saved history. Submitting text saves it to history and runs a
 * search, and a non-empty query pushed by the view model is written back into the expanded
 * SearchView. Choosing a result opens the level-two detail screen with that entry and the current
 * query.
 */
package com.galveno.notisave.presentation.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels

import databinding.FragmentSearchBinding

import util.Constants
import util.EventObserver
import logging.Logger
import util.Navigator

import com.galveno.notisave.R
import com.galveno.notisave.data.NotificationEntity
import com.galveno.notisave.data.toAppModel
import com.galveno.notisave.data.toNotiModel
import com.galveno.notisave.presentation.BaseFragment

import ext.getVmFactory
import ext.setupRefreshLayout

import titleargs.TitleArgs
import searchui.SearchHistoryAdapter
import searchui.SearchResultAdapter
import searchui.SearchViewModel

class SearchActivityFragment : BaseFragment() {

    /**
     * Set in onCreateView. The setup methods called from onActivityCreated rely on it already
     * existing.
     */
    private lateinit var viewDataBinding: FragmentSearchBinding

    private val viewModel by viewModels<SearchViewModel> { getVmFactory() }
    private lateinit var searchResultAdapter: SearchResultAdapter
    private lateinit var searchHistoryAdapter: SearchHistoryAdapter
    /**
     * Stays null until the options menu is created, and stays null if the menu has no search item.
     */
    var searchView: SearchView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewDataBinding = FragmentSearchBinding.inflate(inflater, container, false).apply {
            viewmodel = viewModel
        }
        setHasOptionsMenu(true)
        return viewDataBinding.root

    }

    /**
     * The adapter is built only when the binding holds a view model. Otherwise
     * searchHistoryAdapter stays uninitialized.
     */
    private fun setupHistoryList() {
        val viewModel = viewDataBinding.viewmodel
        if (viewModel != null) {

            searchHistoryAdapter = SearchHistoryAdapter(viewModel)
            viewDataBinding.historyList.adapter = searchHistoryAdapter

        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_search, menu)
        setupSearchMenu(menu)
    }

    override fun onCustomBackPressed() {
        onFinish()
    }

    private fun observeOpenDetail() {
        // The event is dropped while the query LiveData has no value, because openDetail needs a
        // query to pass on.
        viewModel.openDetailEvent.observe(this, EventObserver {
            viewModel.query.value?.let { query ->
                openDetail(it, query)
            }
        })
    }

    /**
     * Like the history list, the adapter is attached only when the binding holds a view model.
     */
    private fun setupResultList() {
        val viewmodel = viewDataBinding.viewmodel
        if (viewmodel != null) {
            searchResultAdapter = SearchResultAdapter(viewmodel)
            viewDataBinding.notisList.adapter = searchResultAdapter
        }
    }


    private fun setupSearchMenu(menu: Menu) {

        val searchMenuItem = menu.findItem(R.id.action_search)
        if (null != searchMenuItem) {
            searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    Logger.LOGI("Search", "onMenuItemActionCollapse")
                    return true // Return true to collapse action view
                }

                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    Logger.LOGI("Search", "onMenuItemActionExpand")
                    viewModel.setSearching(true)
                    return true  // Return true to expand action view
                }

            })

            // The cast is as SearchView?, so a missing action view gives null, but an action view
            // of another type throws.
            searchView = searchMenuItem.actionView as SearchView?
            searchView?.let {
                it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {


                    // Clearing the text puts the view model back in searching mode. Returning
                    // false leaves the default handling to the SearchView.
                    override fun onQueryTextChange(newText: String?): Boolean {
                        Logger.LOGI("Search", "onQueryTextChange")
                        if (newText.isNullOrEmpty()) {
                            viewModel.setSearching(true)
                        }
                        return false
                    }

                    // Focus is dropped before the search runs. A null query only clears focus.
                    // Returning true marks the submit as handled.
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        searchView?.clearFocus()

                        query?.let {
                            Logger.LOGI("Search", "onQueryTextSubmit")
                            viewModel.saveHistory(query)
                            viewModel.searchNotis(true, query)
                        }
                        return true
                    }

                })
                // The item opens expanded on creation. Focus is requested inside post, so it
                // happens after the current layout pass.
                searchMenuItem.expandActionView()
                it.isIconified = false
                it.post {
                    searchView?.requestFocus()
                }
            }
        }
        viewModel.query.removeObservers(this) // one observer, for the menu created last
        // Empty values are ignored. The text is set inside post with submit false, so writing it
        // back starts no new search, and focus is then cleared.
        viewModel.query.observe(this) {
            if (it.isNotEmpty()) {
                searchView?.let { view ->
                    searchMenuItem.expandActionView()
                    view.isIconified = false
                    view.post {
                        view.setQuery(it, false)
                        searchView?.clearFocus()
                    }
                }
            }

        }


    }

    private fun openDetail(item: NotificationEntity, query: String) {
        // fragmentManager is non-null only while the fragment is attached. The context is also
        // checked before navigating.
        if (fragmentManager != null) {
            context?.let {
                Navigator.goLv2(it, TitleArgs(item.toAppModel(), item.toNotiModel(), query))
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view's lifecycle owner is used, so binding updates stop when the view is destroyed,
        // even if the fragment lives on.
        viewDataBinding.setLifecycleOwner(this.viewLifecycleOwner)
        setupResultList()
        setupHistoryList()
        observeOpenDetail()
        setupRefreshLayout(
            viewDataBinding.refreshLayout,
            viewDataBinding.notisList
        )
        viewModel.loadSearchHistories(true)
    }

    override fun onResume() {
        super.onResume()
        // The search is refreshed on resume only while Constants.AppFlags.lv0 is set.
        if (Constants.AppFlags.lv0) {
            viewModel.refresh()
        }
    }

}
