package com.galveno.notisave.presentation.whats_app.load

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import data.WhatsAppFileSource.Companion.TYPE_AD
import data.WhatsAppFileSource.Companion.TYPE_VIDEO
import w8.WhatsAppMedia

/**
 * One page per file of the presenter: video, ad or image. The pages hear setUserVisibleHint, which
 * PageVideoFragment plays and stops by.
 */
@Suppress("DEPRECATION")
class ThumbnailPagerAdapter(fm: FragmentManager, private val presenter: LoadPresenter) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    init {
        presenter.setAdapter(this)
    }

    fun getCurrentItem(position: Int): WhatsAppMedia? = presenter.getItems().getOrNull(position)

    override fun getCount() = presenter.getItems().size

    override fun getItem(position: Int): Fragment {
        val file = presenter.getItems()[position]
        val page = when (file.viewType) {
            TYPE_VIDEO -> PageVideoFragment.newInstance(file)
            TYPE_AD -> PageAdFragment.newInstance(position)
            else -> PageImageFragment.newInstance(file)
        }
        page.setPresenter(presenter)
        return page
    }

    /** Pages are rebuilt on each change, so a saved file shows its new state. */
    override fun getItemPosition(item: Any) = PagerAdapter.POSITION_NONE
}
