package com.galveno.notisave.presentation.whats_app.status

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import w8.WhatsAppMedia

/**
 * The status saver: tab "Now" lists the folder WhatsApp keeps statuses in, tab "Saved" the copies
 * the app made. Rows load a page at a time; edit mode selects rows to save (Now) or delete (Saved).
 */
interface StatusPresenter {
    fun setmView(view: StatusView)
    fun setAdapter(adapter: StatusAdapter)
    fun initStatus(appId: Int)
    fun setBaseDirectory(baseDirectory: String)
    fun getBaseDirectory(): String

    /** Runs off the main thread: a null item reads the folder and gives its first page, else the page after item. */
    fun loadAutoSavedItems(item: WhatsAppMedia?, baseDirectory: String): ArrayList<WhatsAppMedia>
    fun onPreExecute()
    fun onPostExecute(items: ArrayList<WhatsAppMedia>?, isMore: Boolean)
    fun readMore(position: Int)

    fun getItems(): List<WhatsAppMedia>
    fun isChecked(item: WhatsAppMedia): Boolean
    fun onItemClick(view: View, position: Int)
    fun onItemLongClick(position: Int)
    fun createAdViewHolder(parent: ViewGroup): RecyclerView.ViewHolder?
    fun bindAd(holder: RecyclerView.ViewHolder)

    fun isEditMode(): Boolean
    fun onToolbarInfo(callback: ToolbarInfo)
    fun onSelectAllChecked(isChecked: Boolean)
    fun onMenuSaveClicked()
    fun onMenuDeleteClicked()
    fun onUndoClicked()
    fun onDismissedSnackBar()
    fun onCustomBackPressed()
    fun setIntroView()
    fun onIntroCloseClicked()

    fun interface ToolbarInfo {
        fun onInfo(title: String, subTitle: String, isSelectAll: Boolean?)
    }

    interface StatusView {
        fun doIntroAnim(animate: Boolean)
        fun executeExternalApp(item: WhatsAppMedia)
        fun goAutoSaveLoadFragment(view: View, item: WhatsAppMedia)
        fun invalidateOption()
        fun loadAutoSavedItems(item: WhatsAppMedia?, baseDirectory: String)
        fun onCustomBackPressed()
        fun popBackStack()
        fun setProgressBar(show: Int)
        fun setSelectAllCheckBox(isChecked: Boolean)
        fun setTabEnabled(enable: Boolean)
        fun setToolbarText(count: String)
        fun setToolbarText(title: String, subTitle: String)
        fun shareItems(items: ArrayList<WhatsAppMedia>)
        fun showSnackBar()
        fun smoothScrollToPosition(position: Int)
    }
}
