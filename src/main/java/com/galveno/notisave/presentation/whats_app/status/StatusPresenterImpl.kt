/*
 * Backs the WhatsApp status list: the fragment reads a page off the main thread through
 * loadAutoSavedItems, wraps it in onPreExecute and onPostExecute, and this class keeps the rows,
 * the selection and at most one ad row in step with the adapter. A full load (isMore false)
 * replaces the rows and the ad; readMore asks the view for the page after the last media row. A
 * delete only hides rows at first: the files are removed from disk in onDismissedSnackBar, and
 * onUndoClicked puts the rows back. The view and adapter must be set before events arrive, since
 * every call to them is skipped while they are null.
 */
package com.galveno.notisave.presentation.whats_app.status

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galveno.notisave.third_party.ad.AdManagerService
import data.WhatsAppFileSource
import data.WhatsAppFileSource.Companion.SAVED
import data.WhatsAppFileSource.Companion.TYPE_AD
import data.WhatsAppFileSource.Companion.TYPE_OTHER
import n8.FileManager
import pref.PrefManager
import w8.WhatsAppMedia

class StatusPresenterImpl(
    private val source: WhatsAppFileSource,
    private val fileManager: FileManager,
    private val prefManager: PrefManager,
    private var baseDirectory: String,
    private val adManager: AdManagerService
) : StatusPresenter {
    /**
     * Both stay null until setmView and setAdapter are called; until then, every update to the
     * screen is dropped without error.
     */
    private var view: StatusPresenter.StatusView? = null
    private var adapter: StatusAdapter? = null
    private var appId = 0

    /** The whole folder, newest first, as read by the last full load. */
    @Volatile
    private var files: List<WhatsAppMedia> = emptyList()
    /** The rows shown: loaded pages, and one ad row (viewType TYPE_AD) when an ad came. */
    private val items = ArrayList<WhatsAppMedia>()
    /**
     * Selected rows in edit mode; onItemClick, onSelectAllChecked and deletion all key on the same
     * item objects as items holds.
     */
    private val checked = HashSet<WhatsAppMedia>()
    /** Rows removed by the last delete with their positions, kept until the snackbar goes. */
    private var deleted: List<Pair<Int, WhatsAppMedia>> = emptyList()
    private var editMode = false
    /**
     * True from the moment a page is requested until onPostExecute, so readMore cannot start a
     * second load at the same time.
     */
    private var loading = false
    /**
     * The ad manager's key for the ad row, or null when there is none; it also stops a late
     * callback from inserting a second ad.
     */
    private var adKey: Int? = null

    /**
     * The rows without the ad row; counts, select-all and paging use these so the ad is never
     * counted or selected.
     */
    private fun media() = items.filter { it.viewType != TYPE_AD }

    override fun setmView(view: StatusPresenter.StatusView) {
        this.view = view
    }

    override fun setAdapter(adapter: StatusAdapter) {
        this.adapter = adapter
    }

    override fun initStatus(appId: Int) {
        this.appId = appId
    }

    override fun setBaseDirectory(baseDirectory: String) {
        this.baseDirectory = baseDirectory
    }

    override fun getBaseDirectory() = baseDirectory

    override fun loadAutoSavedItems(item: WhatsAppMedia?, baseDirectory: String): ArrayList<WhatsAppMedia> {
        // Only a full load reads the folder again; a later page indexes into the snapshot from
        // that read.
        if (item == null) files = source.getFiles(baseDirectory)
        // The page starts right after the given item; a null item starts at 0.
        val from = if (item == null) 0 else files.indexOf(item) + 1
        // Files waiting in a pending delete are skipped, so a page loaded before the snackbar
        // closes does not show them again.
        return ArrayList(files.drop(from).filter { file -> deleted.none { it.second == file } }.take(StatusPageFragment.LOAD_LIMIT))
    }

    override fun onPreExecute() {
        loading = true
        view?.setProgressBar(View.VISIBLE)
        view?.setTabEnabled(false)
    }

    override fun onPostExecute(items: ArrayList<WhatsAppMedia>?, isMore: Boolean) {
        loading = false
        view?.setProgressBar(View.GONE)
        view?.setTabEnabled(true)
        // A full load starts over: it clears the old rows and frees the old ad, and it leaves edit
        // mode because the old selection refers to rows that are gone.
        if (!isMore) {
            this.items.clear()
            adKey?.let { adManager.destroyAd(it) }
            adKey = null
            if (editMode) exitEditMode()
        }
        this.items.addAll(items.orEmpty())
        adapter?.notifyDataSetChanged()
        // Only after a full load; pages added later keep the ad already shown.
        if (!isMore) loadAd()
    }

    /** One ad row, at AD_POSITION, while the "Lv0" ad gate allows ads. */
    private fun loadAd() {
        if (!adManager.shouldShowAd() || items.isEmpty()) return
        adManager.loadAd(object : AdManagerService.Callback<Int> {
            override fun onDataLoaded(data: Int?) {
                // The ad is inserted at position 3, or at the end of a shorter list; for example,
                // with 2 rows it goes at index 2.
                if (data == null || adKey != null) return
                adKey = data
                val position = minOf(AD_POSITION, items.size)
                items.add(position, WhatsAppMedia("", "", 0, "", viewType = TYPE_AD))
                adapter?.notifyItemInserted(position)
            }
        })
    }

    override fun readMore(position: Int) {
        val shown = media()
        // Only when the last row is bound and no load is running. It also stops once every file
        // not waiting in a pending delete is shown; for example, with 30 files and 2 pending, it
        // stops at 28 media rows.
        if (loading || position < items.size - 1 || shown.isEmpty() || shown.size >= files.size - deleted.size) return
        loading = true
        view?.loadAutoSavedItems(shown.last(), baseDirectory)
    }

    override fun getItems(): List<WhatsAppMedia> = items

    override fun isChecked(item: WhatsAppMedia) = item in checked

    override fun onItemClick(view: View, position: Int) {
        val item = items.getOrNull(position) ?: return
        when {
            item.viewType == TYPE_AD -> return
            editMode -> {
                // A toggle: remove fails for a row that is not checked, and then the row is added.
                if (!checked.remove(item)) checked.add(item)
                adapter?.notifyItemChanged(position)
                updateToolbar()
            }
            item.viewType == TYPE_OTHER -> this.view?.executeExternalApp(item)
            else -> this.view?.goAutoSaveLoadFragment(view, item)
        }
    }

    override fun onItemLongClick(position: Int) {
        val item = items.getOrNull(position) ?: return
        // A long press only enters edit mode, with the pressed row already checked; a long press
        // while in edit mode does nothing.
        if (editMode || item.viewType == TYPE_AD) return
        editMode = true
        checked.add(item)
        adapter?.notifyDataSetChanged()
        view?.invalidateOption()
    }

    override fun createAdViewHolder(parent: ViewGroup): RecyclerView.ViewHolder? = adManager.getViewHolder(parent)

    override fun bindAd(holder: RecyclerView.ViewHolder) {
        adKey?.let { adManager.onBind(holder, it) }
    }

    override fun isEditMode() = editMode

    /**
     * Checked count over media rows, for example "2 / 10".
     */
    private fun title() = "${checked.size} / ${media().size}"

    private fun allChecked() = checked.size == media().size

    private fun updateToolbar() {
        view?.setToolbarText(title(), "")
        view?.setSelectAllCheckBox(allChecked())
    }

    override fun onToolbarInfo(callback: StatusPresenter.ToolbarInfo) = callback.onInfo(title(), "", allChecked())

    override fun onSelectAllChecked(isChecked: Boolean) {
        checked.clear()
        if (isChecked) checked.addAll(media())
        adapter?.notifyDataSetChanged()
        view?.setToolbarText(title(), "")
    }

    private fun exitEditMode() {
        editMode = false
        checked.clear()
        adapter?.notifyDataSetChanged()
        view?.invalidateOption()
    }

    /** Copies the selected Now files into the Saved folder. */
    override fun onMenuSaveClicked() {
        checked.filter { !it.isSaved }.forEach { source.save(it) }
        exitEditMode()
    }

    /** Takes the selected rows off the list; the files go when the snackbar does, unless undone. */
    override fun onMenuDeleteClicked() {
        // With nothing selected, it just leaves edit mode.
        if (checked.isEmpty()) return exitEditMode()
        // Finishes any earlier pending delete first, because deleted is replaced next; otherwise
        // those files would never be removed and could no longer be undone.
        onDismissedSnackBar()
        // Positions are taken before removal, counting the ad row, so undo can put each row back
        // where it was.
        deleted = items.withIndex().filter { it.value in checked }.map { it.index to it.value }
        // This must run before exitEditMode, which clears checked.
        items.removeAll(checked)
        exitEditMode()
        view?.showSnackBar()
    }

    override fun onUndoClicked() {
        if (deleted.isEmpty()) return
        // Positions are in ascending order, so inserting in order rebuilds the list. For example,
        // removing b(1) and d(3) from [a,b,c,d] leaves [a,c]; b goes back at 1, then d at
        // min(3,3)=3.
        deleted.forEach { (index, item) -> items.add(minOf(index, items.size), item) }
        view?.smoothScrollToPosition(deleted.first().first)
        deleted = emptyList()
        adapter?.notifyDataSetChanged()
    }

    override fun onDismissedSnackBar() {
        // Files are removed from the Saved folder by file name; files loses them too, so
        // readMore's count stays correct.
        val dir = source.getDirectory(SAVED).path
        deleted.forEach { fileManager.deleteFile(dir, it.second.fileName) }
        files = files - deleted.map { it.second }.toSet()
        deleted = emptyList()
    }

    override fun onCustomBackPressed() {
        // Back leaves edit mode first; only outside edit mode does it leave the screen.
        if (editMode) exitEditMode() else view?.popBackStack()
    }

    /**
     * One flag per appId, so closing the intro for one app leaves it showing for the others.
     */
    private fun introKey() = "status_intro_closed_$appId"

    override fun setIntroView() {
        view?.doIntroAnim(!prefManager.isEnabled(introKey(), false))
    }

    override fun onIntroCloseClicked() {
        prefManager.saveBoolean(introKey(), true)
        view?.doIntroAnim(false)
    }

    companion object {
        const val AD_POSITION = 3
    }
}
