/*
 * Bottom sheet that lists menu items for a menu type. newInstance stores that type in the
 * arguments under "ARG_BOTTOM". onCreateView inflates the binding and puts the view model on it.
 * onActivityCreated then sets the lifecycle owner, wires the adapter and click events through
 * setupMenu, and loads the items for the stored type. setupMenu reads the view model from the
 * binding, so it must run after onCreateView. Item clicks travel from the view model's event
 * through EventObserver to the listener given to setCallback.
 */
package com.galveno.notisave.presentation.dialog.bottom

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galveno.notisave.R
import databinding.MenuBottomSheetDialogBinding
import menu.MenuAdapter
import menu.MenuItemClickListener
import menu.MenuViewModel
import util.EventObserver
import viewmodel.RefreshHelper

/**
 * Bottom sheet dialog that shows a menu list loaded by [MenuViewModel].
 */
class MenuBottomSheetDialog : BottomSheetDialogFragment() {
    companion object {
        val TAG = MenuBottomSheetDialog::class.java.simpleName

        fun newInstance(menuType: Int): MenuBottomSheetDialog {
            val instance = MenuBottomSheetDialog()
            val args = Bundle()
            args.putInt("ARG_BOTTOM", menuType)
            instance.arguments = args
            return instance
        }
    }

    private lateinit var viewDataBinding: MenuBottomSheetDialogBinding
    private val viewModel: MenuViewModel by viewModels { RefreshHelper.getVmFactory(this) }
    private lateinit var menuAdapter: MenuAdapter

    /**
     * Held only in memory and not in the arguments, so a dialog rebuilt by the system has no
     * callback, and clicks are then dropped by the safe call.
     */
    private var callback: MenuItemClickListener? = null

    /**
     * setCallback before show dialog
     */
    fun setCallback(callback: MenuItemClickListener) {
        this.callback = callback
    }

    /**
     * Binds the menu list adapter and forwards item clicks to the callback.
     */
    private fun setupMenu() {
        // Set in onCreateView; if the binding had no view model, no adapter or click observer
        // would be attached.
        viewDataBinding.viewmodel?.let { vm ->
            menuAdapter = MenuAdapter(vm)
            viewDataBinding.menuList.adapter = menuAdapter
            vm.onItemClickEvent.observe(this, EventObserver {
                callback?.onClick(it)
            })
        }
    }

    override fun getTheme() = R.style.BottomSheetDialogTheme

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // Without a lifecycle owner, LiveData bound in the layout would not update the views.
        viewDataBinding.lifecycleOwner = viewLifecycleOwner
        setupMenu()

        val arguments = arguments
        if (arguments != null) {
            // getInt yields 0 for a missing key, but newInstance always writes this key.
            val type = arguments.getInt("ARG_BOTTOM")
            viewModel.loadItems(type)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Passing theme applies the style from getTheme to the dialog window.
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        val bottomSheetDialogBinding = MenuBottomSheetDialogBinding.inflate(inflater, container, false)
        bottomSheetDialogBinding.viewmodel = viewModel
        viewDataBinding = bottomSheetDialogBinding
        return bottomSheetDialogBinding.root
    }
}
