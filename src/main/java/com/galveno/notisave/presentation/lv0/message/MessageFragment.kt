/*
 * Hosts the message tab: a pager of message pages, driven by this fragment's MessageViewModel and
 * an activity-scoped ParentViewModel. onCreateView binds the layout, then onActivityCreated
 * creates the SharedManager, forwards shared toolbar, unread-count, edit-mode, fab and top state
 * to it, attaches the pager adapter and loads the categories. Edit mode is kept in step across
 * messageViewModel, sharedManager, sharedViewModel and the current page, and both back press and a
 * data change reset all of them. Delete, fab and refresh act on the page at pager.currentItem,
 * found through the adapter.
 */
package com.galveno.notisave.presentation.lv0.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import databinding.FragmentMessageBinding
import util.Constants
import util.EventObserver
import com.galveno.notisave.R
import com.galveno.notisave.presentation.RefreshParentFragment
import com.galveno.notisave.presentation.lv0.message.page.MessagePageFragment
import ext.getVmFactory
import event.RefreshEvent
import shared.FragmentSharedManager
import shared.SharedManager
import logging.Logger
import ui.MessagePageAdapter
import ui.MessageViewModel
import ui.ParentViewModel

class MessageFragment : RefreshParentFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): MessageFragment {
            // The Bundle is empty, so arguments is non-null but holds no keys.
            return MessageFragment().apply {
                val args = Bundle()
                arguments = args
            }
        }

        @JvmStatic
        val APP_REQUEST_CODE = 200
    }

    private val messageViewModel by viewModels<MessageViewModel> { getVmFactory() }
    private lateinit var sharedViewModel: ParentViewModel
    private lateinit var sharedManager: SharedManager
    private lateinit var viewDataBinding: FragmentMessageBinding
    private lateinit var messagePageAdapter: MessagePageAdapter
    /**
     * Mirrors sharedViewModel.isTop through the observer in onActivityCreated, and reads true
     * until that LiveData first emits.
     */
    var isTop = true

    /**
     * 데이터가 변경되면 편집 모드를 해제하고 현재 페이지를 다시 불러온다
     */
    private fun observeDataChanged() {
        messageViewModel.dataChangedEvent.observe(viewLifecycleOwner, EventObserver {
            Logger.i("dataChangedEvent$it")
            messageViewModel.setIsEditMode(false)
            sharedManager.setEditMode(false)
            sharedViewModel.setIsEditMode(false)
            sharedManager.setToolbarTitle(getString(R.string.tab_message))
            sharedManager.setOnDataChanged(true)
            // When the adapter has no fragment for the current index, the shared state is still
            // reset but no page is reloaded.
            messagePageAdapter.getCurrentFragment(viewDataBinding.pager.currentItem)
                ?.run {
                    setIsEditMode(false)
                    refresh()
                }
        })
    }

    private fun setupPager() {
        // This runs in onActivityCreated, so viewDataBinding must already be set, which
        // onCreateView does earlier in the fragment lifecycle.
        messagePageAdapter = MessagePageAdapter(this, messageViewModel)
        viewDataBinding.pager.adapter = messagePageAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Created before the observers below, because every one of their callbacks calls
        // sharedManager.
        sharedManager = FragmentSharedManager(this)
        activity?.let {
            // Scoped to the activity, so this instance is shared with other fragments of the same
            // activity, unlike messageViewModel. Its observers follow this fragment's view.
            sharedViewModel = ViewModelProvider(it, getVmFactory()).get(ParentViewModel::class.java)

            sharedViewModel.toolbarTitle.observe(viewLifecycleOwner, Observer<String> { title ->
                sharedManager.setToolbarTitle(title)
            })

            // The count is tagged with the Message page ordinal, so the receiver knows which tab
            // it belongs to.
            sharedViewModel.unReadCnt.observe(viewLifecycleOwner, Observer<Int> { count ->
                sharedManager.onUnReadCntLoaded(Constants.Page.Message.ordinal, count)
            })

            // Shared edit mode goes to this fragment's view model and sharedManager only; the page
            // fragment is not told here.
            sharedViewModel.isEditMode.observe(viewLifecycleOwner, EventObserver { isEditMode ->
                messageViewModel.setIsEditMode(isEditMode)
                sharedManager.setEditMode(isEditMode)
            })

            sharedViewModel.isFabUp.observe(viewLifecycleOwner, Observer<Boolean> { isFabUp ->
                sharedManager.setIsFabUp(isFabUp)
            })

            sharedViewModel.isTop.observe(viewLifecycleOwner, Observer {
                isTop = it
                sharedManager.setIsTop(it)
            })
        }

        setupPager()
        // With a lifecycle owner set, binding expressions can follow LiveData in the viewmodel and
        // stop when the view is destroyed.
        viewDataBinding.lifecycleOwner = this.viewLifecycleOwner
        observeDataChanged()

        // Called after the observers are in place, so a data change caused by this load is not
        // missed.
        messageViewModel.loadCategoryItems()
    }

    fun onClickDelete() {
        messagePageAdapter.getCurrentFragment(viewDataBinding.pager.currentItem)?.run {
            // A page fragment that is not attached is skipped, and a null selectedItems deletes
            // nothing.
            if (!isAdded) return
            selectedItems?.let { list ->
                messageViewModel.deleteGroupItems(list)
            }
        }
    }

    fun onClickFab() {
        // Passes the page index instead of a fragment, so this works even when the page's fragment
        // is not yet created.
        messageViewModel.updateAllRead(viewDataBinding.pager.currentItem)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        viewDataBinding = FragmentMessageBinding.inflate(inflater, container, false).apply {
            viewmodel = messageViewModel
        }

        return viewDataBinding.root
    }

    override fun onCustomBackPressed() {
        Logger.i(" onCustomBackPressed.isEditMode.value${messageViewModel.isEditMode.value}")
        // A null value counts as not editing, so back press goes on to onFinish.
        if (messageViewModel.isEditMode.value == true) {
            messageViewModel.setIsEditMode(false)
            sharedManager.setEditMode(false)
            sharedViewModel.setIsEditMode(false)
            sharedManager.setToolbarTitle(getString(R.string.tab_message))
            messagePageAdapter.getCurrentFragment(viewDataBinding.pager.currentItem)?.run {
                setIsEditMode(false)
            }
        } else {
            sharedManager.onFinish()
        }
    }

    override fun onRefresh(arg: RefreshEvent) {
        // Unlike onRefreshBySubscription, this reaches every child that is a
        // RefreshParentFragment, not just the current page.
        childFragmentManager.fragments.forEach {
            if(it is RefreshParentFragment){
                it.onRefresh(arg)
            }
        }
    }

    override fun onRefreshBySubscription() {
        Logger.i("onRefreshBySubscription")
        messagePageAdapter.getCurrentFragment(viewDataBinding.pager.currentItem)?.run {
            onRefreshBySubscription()
        }
    }

    fun refresh() {
        // With no current page fragment, run yields null and the elvis falls back to reloading the
        // category items.
        messagePageAdapter.getCurrentFragment(viewDataBinding.pager.currentItem)?.run {
            refresh()
        } ?: messageViewModel.loadCategoryItems()
    }
}
