/*
 * Base fragment for screens with a search bar. It implements every SearchCallback method as a
 * no-op for subclasses to override. It builds a SearchViewHandler for the host activity in
 * onCreate, and that handler later adds the search view from R.menu.menu_search.
 */
package com.galveno.notisave.presentation

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import com.galveno.notisave.R
import search.SearchListener
import search.SearchViewHandler

// search feature (절대 수정 금지!!)
open class SearchParentFragment : BaseFragment(), SearchListener.SearchCallback {

    var searchViewHandler: SearchViewHandler? = null

    override fun onSuggestionClick(query: String) {

    }

    override fun onSearchOpen() {

    }

    override fun onSearchClose() {

    }

    override fun onTextChange(query: String) {

    }

    override fun onCustomBackPressed() {
    }

    override fun onSummit(query: String) {

    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no attached activity the handler stays null, and the safe call in
        // onCreateOptionsMenu then skips the search view.
        activity?.let{
            searchViewHandler = SearchViewHandler("SearchFragment", it, this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        searchViewHandler?.createSearchView(R.menu.menu_search, menu, inflater)
    }


}
