/*
 * Binds the search activity's layout: bind finds the included toolbar by its id app_toolbar_main
 * and wraps it in ToolbarNormalBinding, whose root is that toolbar itself.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.galveno.notisave.R

/** Binding of layout/activity_search (which also holds SearchActivityFragment), written by hand. */
class ActivitySearchBinding private constructor(root: View, val toolbarNormal: ToolbarNormalBinding) :
    ViewDataBinding(root) {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySearchBinding = bind(inflater.inflate(R.layout.activity_search, null, false))

        @JvmStatic
        fun bind(root: View) = ActivitySearchBinding(root, ToolbarNormalBinding.bind(root.findViewById(R.id.app_toolbar_main)))
    }
}

/** Binding of the included layout/toolbar_normal. */
class ToolbarNormalBinding private constructor(val appToolbarMain: Toolbar) : ViewDataBinding(appToolbarMain) {
    companion object {
        @JvmStatic
        fun bind(root: View) = ToolbarNormalBinding(root as Toolbar)
    }
}
