/*
 * Backs the media pager. It reads a folder's images and videos and serves them in windows of up to
 * PAGE files around the opening file. The shared items list then grows at the front or rear as the
 * user nears an end. doInBackgroundLoadTask runs off the main thread and only reads and slices the
 * folder list; onPostExecute applies the result to items and the adapter.
 */
package com.galveno.notisave.presentation.whats_app.load

import com.galveno.notisave.R
import com.galveno.notisave.presentation.whats_app.status.StatusPageFragment
import data.WhatsAppFileSource
import data.WhatsAppFileSource.Companion.SAVED
import data.WhatsAppFileSource.Companion.TYPE_OTHER
import n8.FileManager
import w8.WhatsAppMedia

class LoadPresenterImpl(
    private val source: WhatsAppFileSource,
    private val fileManager: FileManager,
    private val baseDirectory: String?
) : LoadPresenter {
    private var view: LoadPresenter.LoadView? = null
    private var adapter: ThumbnailPagerAdapter? = null
    private val items = ArrayList<WhatsAppMedia>()
    /** The folder's images and videos as read by the last INIT load; files of other kinds open elsewhere. */
    @Volatile
    private var files: List<WhatsAppMedia> = emptyList()
    /**
     * The file an INIT load opened with, kept so onPostExecute can select its page; it is volatile
     * because the worker thread writes it.
     */
    @Volatile
    private var initFile: WhatsAppMedia? = null
    private var runningTask = false

    override fun setView(view: LoadPresenter.LoadView) {
        this.view = view
    }

    override fun setAdapter(adapter: ThumbnailPagerAdapter) {
        this.adapter = adapter
    }

    override fun getItems(): List<WhatsAppMedia> = items

    override fun isRunningTask() = runningTask

    override fun setIsRunningTask(running: Boolean) {
        runningTask = running
    }

    override fun doInBackgroundLoadTask(loadType: Int, file: WhatsAppMedia): ArrayList<WhatsAppMedia> {
        if (loadType == AutoSaveLoadFragment.LOAD_TYPE_INIT) {
            // An INIT load re-reads the folder, using STATUS when no base directory was given, and
            // drops other-kind files; FRONT and REAR loads reuse that list.
            files = source.getFiles(baseDirectory ?: WhatsAppFileSource.STATUS).filter { it.viewType != TYPE_OTHER }
            initFile = file
        }
        val all = files
        val index = all.indexOfFirst { it.filePath == file.filePath }
        val (from, to) = when (loadType) {
            // Take 30 files with the file at 15: INIT gives 5 to 26, FRONT gives 5 to 15, and REAR
            // gives 16 to 26, clamped into the list. A file missing from the list (index -1) makes
            // INIT start at 0 and leaves FRONT and REAR empty.
            AutoSaveLoadFragment.LOAD_TYPE_INIT -> index.coerceAtLeast(0).let { it - PAGE to it + PAGE + 1 }
            AutoSaveLoadFragment.LOAD_TYPE_FRONT -> index - PAGE to index
            else -> index + 1 to if (index < 0) 0 else index + 1 + PAGE
        }
        return ArrayList(all.subList(from.coerceIn(0, all.size), to.coerceIn(0, all.size)))
    }

    override fun onPostExecute(files: ArrayList<WhatsAppMedia>?, loadType: Int) {
        // Clears the running flag whatever the load type or result, so the next load can start.
        runningTask = false
        val loaded = files.orEmpty()
        when (loadType) {
            AutoSaveLoadFragment.LOAD_TYPE_INIT -> {
                items.clear()
                items.addAll(loaded)
                adapter?.notifyDataSetChanged()
                // An INIT load that finds no files closes the viewer. Otherwise the opening file's
                // page is selected, or the first page if that file dropped out.
                if (items.isEmpty()) view?.onCustomBackPressed()
                else view?.setCurrentItem(items.indexOfFirst { it.filePath == initFile?.filePath }.coerceAtLeast(0))
            }
            AutoSaveLoadFragment.LOAD_TYPE_FRONT -> if (loaded.isNotEmpty()) {
                // For example, on page 0 with 10 files prepended, the same file now sits at 10,
                // which is loaded.size.
                items.addAll(0, loaded)
                adapter?.notifyDataSetChanged()
                // the same page stays in view
                view?.setCurrentItem(loaded.size)
            }
            else -> if (loaded.isNotEmpty()) {
                items.addAll(loaded)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /** Nothing to do while paging. */
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onCustomBackPressed() {
        view?.onCustomBackPressed()
    }

    /** A saved file is offered for deletion; another one is copied into the Saved folder. */
    override fun onSaveOrDeleteBtnClicked(file: WhatsAppMedia) {
        if (file.isSaved) {
            view?.showDeleteDialog(file)
        } else if (source.save(file)) {
            StatusPageFragment.shouldRefresh = true
            // The pager rebuilds its pages, so the shown file picks up its saved state.
            adapter?.notifyDataSetChanged()
            view?.showToast(R.string.status_saved)
        } else {
            view?.showToast(R.string.status_save_failed)
        }
    }

    override fun onShareBtnClicked(file: WhatsAppMedia) {
        view?.share(file)
    }

    /** Deletes the saved copy of the file (in the Saved folder, the file itself). */
    override fun deleteImageFile(file: WhatsAppMedia) {
        // Removes the file by name from the Saved folder, then clears the saved mark on the shared
        // object.
        fileManager.deleteFile(source.getDirectory(SAVED).path, file.fileName)
        file.isSaved = false
        StatusPageFragment.shouldRefresh = true
    }

    companion object {
        /** Files loaded on each side of the shown one. */
        const val PAGE = 10
    }
}
