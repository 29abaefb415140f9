/*
 * Shows the saved message notifications for one category in a list and connects that list to an
 * activity-scoped ParentViewModel that tracks scroll position, edit mode, unread count and toolbar
 * title. The category id travels from newInstance through the arguments to onCreate, and from
 * there to the page view model before the first load. Setup order matters: onCreateView must build
 * the binding, then onActivityCreated gets the parent view model, builds the adapter and scroll
 * listeners, and subscribes to the view model events. Afterwards, results from the add-app screen,
 * refresh events and subscription refreshes all reload items through the same view model.
 */
package com.galveno.notisave.presentation.lv0.message.page

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import addapp.AddAppArgs
import com.galveno.notisave.R
import com.galveno.notisave.data.NotificationEntity
import com.galveno.notisave.data.toAppModel
import com.galveno.notisave.data.toNotiModel
import com.galveno.notisave.presentation.RefreshParentFragment
import com.galveno.notisave.presentation.lv0.message.MessageFragment
import com.galveno.notisave.presentation.lv2.Lv2Activity
import util.Constants
import util.EventObserver
import util.Navigator
import databinding.MessagePageBinding
import titleargs.TitleArgs
import logging.Logger
import messagepage.MessageListAdapter
import messagepage.MessagePageViewModel
import messagepage.NativeAdCache
import model.AppIcon
import model.AppIconsState
import w8.NotiItem
import event.RefreshEvent
import ui.ParentViewModel
import n8.AppIconLoader
import util.RecyclerViews
import ext.getVmFactory

class MessagePageFragment : RefreshParentFragment() {
    private lateinit var parentViewModel: ParentViewModel
    private lateinit var viewDataBinding: MessagePageBinding
    private lateinit var listAdapter: MessageListAdapter
    /**
     * Null only when the fragment has no arguments; onCreate otherwise sets it from the bundle.
     */
    private var categoryId: Int? = null

    private val viewModel by viewModels<MessagePageViewModel> { getVmFactory(this) }

    private fun openAddApp() {
        // Navigation happens only when a category id is known and the fragment is attached to a
        // context; otherwise the click does nothing.
        categoryId?.let {
            context?.let { context ->
                Navigator.goAddApp(this, AddAppArgs(it, Constants.NotiKind.message.ordinal), MessageFragment.APP_REQUEST_CODE)
            }
        }
    }

    private fun goDetailPage(noti: NotificationEntity) {
        context?.let {
            Logger.i("goDetailTitlePage$noti")
            Lv2Activity.start(it, TitleArgs(noti.toAppModel(), noti.toNotiModel(), ""))
        }
    }

    /**
     * Builds the plain text shown in the app strip when icons are not drawn.
     */
    private fun createEmptyTextView(text: String): TextView {
        return TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
            setTextColor(this.resources.getColor(R.color.main_no_result_color))
            setText(text)
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun showAppIcons(appIconsState: AppIconsState) {
        // Clearing first keeps repeated events from stacking old icons next to the new ones.
        viewDataBinding.addToGroup.appsContainer.removeAllViews()
        // Up to 10 icons are shown; otherwise only the app count text
        if (appIconsState.icons.isEmpty() || appIconsState.icons.size > 10) {
            viewDataBinding.addToGroup.appsContainer.addView(createEmptyTextView(appIconsState.appCntStr))
        } else {
            // For example, 3 icons add three image views, while 0 or 11 icons add only the count
            // text.
            appIconsState.icons.forEach { viewDataBinding.addToGroup.appsContainer.addView(createAppIconView(it)) }
        }
    }

    private fun createAppIconView(appIcon: AppIcon): ImageView {
        // LayoutParams and margins take raw pixel values, so icons keep the same pixel size on
        // every screen density.
        val size = 68
        val margin = 12
        val params = LinearLayout.LayoutParams(size, size)
        params.rightMargin = margin

        val imageView = ImageView(context)
        imageView.layoutParams = params

        AppIconLoader.loadAppIcon(imageView, appIcon.packageName, appIcon.packageName)

        return imageView
    }

    private fun setupAdapter() {
        viewDataBinding.viewmodel?.also {
            listAdapter = MessageListAdapter(it)
            viewDataBinding.recyclerView.adapter = listAdapter
            // Keeps the parent informed of whether the list is at the top and which way the
            // floating button should move.
            viewDataBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    parentViewModel.setIsTop(RecyclerViews.isTop(recyclerView))
                    // Scroll callbacks can arrive with no vertical movement, such as after a
                    // layout pass, and those must not change the button direction.
                    if (dy == 0) {
                        return
                    }
                    // Only a finger drag changes the button; during a fling it keeps its last
                    // direction. A negative dy means the list moved toward the top, which raises
                    // the button.
                    if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        parentViewModel.setIsFabUp(dy < 0)
                    }
                }
            })
            // A missing category id falls back to 0 before the first load.
            it.categoryId = categoryId ?: 0
            it.loadItems(true)
        } ?: Logger.LOGI("W", "ViewModel not initialized when attempting to set up adapter.")
    }

    private fun setupScrollListener() {
        // The cast assumes the layout gives the RecyclerView a LinearLayoutManager.
        val layoutManager = viewDataBinding.recyclerView.layoutManager as LinearLayoutManager
        viewDataBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val totalItemCount = layoutManager.itemCount
                val lastPosition = layoutManager.findLastVisibleItemPosition()
                // Reports the last visible position and the item count on every scroll, so the
                // view model can decide when to load more.
                viewModel.listScrolled(lastPosition, totalItemCount)
            }
        })
    }

    private fun observeViewModel() {
        viewModel.unReadCnt.observe(viewLifecycleOwner, Observer { onUnreadCountChanged(it) })
        viewModel.goChatEvent.observe(viewLifecycleOwner, EventObserver { goDetailPage(it) })
        viewModel.itemLongClickEvent.observe(viewLifecycleOwner, EventObserver {
            // Checks for false exactly, so a long click does nothing while edit mode has no value
            // yet.
            if (viewModel.isEditMode.value == false) {
                viewModel.setEditMode(true)
                parentViewModel.setIsEditMode(true)
                // Every row is rebound so each one can redraw for edit mode.
                listAdapter.notifyDataSetChanged()
            }
        })
        viewModel.itemClickEvent.observe(viewLifecycleOwner, EventObserver {
            Logger.i("editMode itemClickEvent" + viewModel.isEditMode.value)
            if (viewModel.isEditMode.value == true) {
                viewModel.setItem(it)
                // The title counts items whose notification is checked; it is 0 when the list has
                // no value yet.
                parentViewModel.setToolbarTitle(viewModel.groupItems.value?.filter { it.noti?.isChecked == true }?.size ?: 0)
            } else {
                // Outside edit mode, a click opens the chat only if the item has a notification
                // id.
                it.noti?.notiId?.let { notiId -> viewModel.goChatPage(notiId) }
            }
        })

        viewDataBinding.addToGroup.goToGroup.setOnClickListener { onGoToGroupClicked(it) }
        viewModel.resultEmptyPageIconEvent.observe(viewLifecycleOwner, EventObserver { showAppIcons(it) })
    }

    private fun onUnreadCountChanged(count: Int) {
        parentViewModel.setUnreadCnt(count)
    }

    private fun onGoToGroupClicked(view: View) {
        openAddApp()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Lets the binding's LiveData expressions follow the view lifecycle.
        viewDataBinding.lifecycleOwner = viewLifecycleOwner
        activity?.let {
            // Activity scoping lets this page share one ParentViewModel with the parent screen; if
            // there is no activity, the property stays uninitialized and the scroll listener would
            // fail.
            parentViewModel = ViewModelProvider(it, getVmFactory(this)).get(ParentViewModel::class.java)
        }
        // This call must come before observeViewModel, because the event handlers use listAdapter.
        setupAdapter()
        setupScrollListener()
        observeViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MessageFragment.APP_REQUEST_CODE) {
            // The list reloads whenever the add-app screen returns with this request code,
            // whatever the result code.
            viewModel.loadItems(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Bundle.getInt gives 0 when the key is missing.
            categoryId = it.getInt("category_id")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Keeping the instance across configuration changes preserves categoryId and the view
        // model state.
        retainInstance = true
        viewDataBinding = MessagePageBinding.inflate(inflater, container, false).apply {
            viewmodel = viewModel
        }
        return viewDataBinding.root
    }

    override fun onCustomBackPressed() {
    }

    override fun onDestroy() {
        // Destroys the ads held in NativeAdCache for this page only.
        NativeAdCache.getCurrentNativeAds().filter { it.categoryId == categoryId }.forEach {
            it.destroy()
        }
        super.onDestroy()
    }

    override fun onRefresh(arg: RefreshEvent) {
        // Only events marked as new trigger a targeted reload for that app and notification.
        if (arg.isNew) {
            viewModel.loadItems(arg.appId, arg.notiId)
        }
    }

    override fun onRefreshBySubscription() {
        Logger.i("onRefreshBySubscription")
        viewModel.loadItems(true)
    }

    fun refresh() {
        viewModel.onRefresh()
    }

    val selectedItems: List<NotiItem>?
        get() = viewModel.groupItems.value?.filter {
            it.noti?.isChecked == true
        }?.mapNotNull {
            it.noti
        }

    /**
     * Call this only after onActivityCreated, since listAdapter is lateinit.
     */
    fun setIsEditMode(isEditMode: Boolean) {
        viewModel.setEditMode(isEditMode)
        listAdapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance(categoryId: Int): MessagePageFragment {
            return MessagePageFragment().apply {
                val args = Bundle()
                args.putInt("category_id", categoryId)
                arguments = args
            }
        }
    }
}
