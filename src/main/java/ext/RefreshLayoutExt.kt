package ext

import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.galveno.notisave.R
import com.galveno.notisave.presentation.custom_view.ScrollChildSwipeRefreshLayout

/** Colours the refresh spinner and lets pulling start only when scrollUpChild is at its top. */
fun Fragment.setupRefreshLayout(refreshLayout: ScrollChildSwipeRefreshLayout, scrollUpChild: View? = null) {
    refreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
    scrollUpChild?.let { refreshLayout.scrollUpChild = it }
}
