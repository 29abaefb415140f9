package com.galveno.notisave.presentation.whats_app.load

import w8.WhatsAppMedia

/**
 * The media viewer: pages through the files of one folder, a window at a time around the file it
 * opened with, and saves, deletes or shares the shown file.
 */
interface LoadPresenter {
    fun setView(view: LoadView)
    fun setAdapter(adapter: ThumbnailPagerAdapter)
    fun getItems(): List<WhatsAppMedia>
    fun isRunningTask(): Boolean
    fun setIsRunningTask(running: Boolean)

    /** Runs off the main thread; loadType is AutoSaveLoadFragment.LOAD_TYPE_INIT, _FRONT or _REAR. */
    fun doInBackgroundLoadTask(loadType: Int, file: WhatsAppMedia): ArrayList<WhatsAppMedia>
    fun onPostExecute(files: ArrayList<WhatsAppMedia>?, loadType: Int)
    fun onPageScrollStateChanged(state: Int)
    fun onCustomBackPressed()
    fun onSaveOrDeleteBtnClicked(file: WhatsAppMedia)
    fun onShareBtnClicked(file: WhatsAppMedia)
    fun deleteImageFile(file: WhatsAppMedia)

    interface LoadView {
        fun loadAd()
        fun onCustomBackPressed()
        fun setCurrentItem(position: Int)
        fun share(file: WhatsAppMedia)
        fun showDeleteDialog(file: WhatsAppMedia)
        fun showToast(resourceId: Int)
    }
}
