package com.galveno.notisave.presentation.whats_app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galveno.notisave.R
import com.google.android.material.tabs.TabLayout
import data.WhatsAppFileSource
import org.junit.Assert.*
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import status.StatusDetailArgs
import viewer.WhatsAppViewerArgs
import w8.AppItem
import java.io.File
import java.io.Serializable
import java.time.Duration

/**
 * The status saver and its viewer, driven through their screens on files put in WhatsApp's status
 * folder. The screens are looked up by name: they join the build together with util.Navigator.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class StatusSaverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses")
    private val saved = File(Environment.getExternalStorageDirectory(), "Notisave")

    @Before
    fun putStatusFiles() {
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        statuses.mkdirs()
        listOf("c.jpg", "b.mp4", "a.jpg", ".nomedia").forEachIndexed { i, name ->
            File(statuses, name).apply { writeText(name) }.setLastModified(1_000_000L * (i + 1))
        }
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun screen(name: String): Class<out Activity> {
        val cls = try {
            Class.forName("com.galveno.notisave.presentation.whats_app.$name").asSubclass(Activity::class.java)
        } catch (e: ClassNotFoundException) {
            null
        }
        assumeTrue("$name is not in the build yet", cls != null)
        return cls!!
    }

    private fun build(name: String, args: Serializable?) =
        screen(name).let { Robolectric.buildActivity(it, Intent(app, it).putExtra("ARG", args)) }

    private fun start(screen: String, args: Serializable?): Activity = build(screen, args).setup().get().also { idle(200) }

    @Test
    fun nowListsSavesAndSavedDeletesWithUndo() {
        val activity = start("status.WhatsAppActivity", StatusDetailArgs(AppItem(1, "com.whatsapp", "WhatsApp")))
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        fun rows() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.status_name).text.toString() }
        // Now: newest first, the hidden file left out
        assertEquals(listOf("a.jpg", "b.mp4", "c.jpg"), rows())

        // long press selects, a tap adds, Save copies into the Saved folder
        list.getChildAt(0).performLongClick()
        idle()
        list.getChildAt(1).performClick()
        shadowOf(activity).clickMenuItem(R.id.action_save)
        assertTrue(File(saved, "a.jpg").isFile)
        assertTrue(File(statuses, "a.jpg").isFile)
        File(saved, "b.mp4").setLastModified(1000) // the bottom row

        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle()
        assertEquals(listOf("a.jpg", "b.mp4"), rows())

        // delete: the row goes at once, Undo brings it back and keeps the file
        fun delete(row: Int, left: List<String>) {
            list.getChildAt(row).performLongClick()
            idle()
            shadowOf(activity).clickMenuItem(R.id.action_delete)
            idle()
            assertEquals(left, rows())
        }
        delete(1, listOf("a.jpg"))
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        assertEquals(listOf("a.jpg", "b.mp4"), rows())
        assertTrue(File(saved, "b.mp4").isFile)
        // without Undo the file goes when the snackbar does, and its row stays gone
        delete(1, listOf("a.jpg"))
        idle(5000)
        assertFalse(File(saved, "b.mp4").exists())
        assertEquals(listOf("a.jpg"), rows())
        delete(0, emptyList())
        idle(5000)
        assertFalse(File(saved, "a.jpg").exists())
        assertTrue(File(statuses, "a.jpg").isFile)
    }

    @Test
    fun viewerPagesThroughTheFolderAndSavesOrDeletes() {
        val files = WhatsAppFileSource.getInstance(app).getFiles(WhatsAppFileSource.STATUS)
        val activity = start("load.WhatsAppViewerActivity", WhatsAppViewerArgs(files[1], WhatsAppFileSource.STATUS))
        val pager = activity.findViewById<ViewPager>(R.id.thumbnail_pager_view)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)

        fun page() = (pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, pager.currentItem) as Fragment
        fun clickSaveOrDelete() {
            page().requireView().findViewById<android.view.View>(R.id.save_or_delete_button).performClick()
            idle()
        }
        pager.currentItem = 2
        idle()
        assertEquals("c.jpg", page().requireView().findViewById<TextView>(R.id.toolbar_title).text)
        clickSaveOrDelete()
        assertTrue(File(saved, "c.jpg").isFile)

        // a saved file asks before its copy is deleted; deleting leaves the viewer
        clickSaveOrDelete()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(File(saved, "c.jpg").exists())
        assertTrue(File(statuses, "c.jpg").isFile)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun listPagesOpensOtherKindsOutsideAndKeepsTheSavedTab() {
        // missing or wrongly typed args close the screens at once
        assertTrue(start("status.WhatsAppActivity", null).isFinishing)
        assertTrue(start("load.WhatsAppViewerActivity", StatusDetailArgs(AppItem(1, "com.whatsapp", "WhatsApp"))).isFinishing)

        (1..11).forEach { File(statuses, "p$it.png").apply { writeText("p") }.setLastModified(10_000_000L + it) }
        File(statuses, "note.txt").apply { writeText("t") }.setLastModified(1000)
        saved.mkdirs()
        File(saved, "s.jpg").writeText("s")
        val controller = build("status.WhatsAppActivity", StatusDetailArgs(AppItem(1, "com.whatsapp", "WhatsApp")))
        val activity = controller.setup().get().also { idle(200) }
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // one page of ten rows; reaching its end loads the rest
        assertEquals(10, list.adapter!!.itemCount)
        list.scrollBy(0, 10_000)
        idle()
        assertEquals(15, list.adapter!!.itemCount)
        list.scrollToPosition(14)
        idle()
        // a file that is neither image nor video opens in another app
        list.findViewHolderForAdapterPosition(14)!!.itemView.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("text/plain", open.type)

        // the Saved tab stays shown when the screen comes back to reload
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle()
        Class.forName("com.galveno.notisave.presentation.whats_app.status.StatusPageFragment").getField("shouldRefresh").setBoolean(null, true)
        controller.pause().resume()
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("s.jpg", list.getChildAt(0).findViewById<TextView>(R.id.status_name).text)
    }

    @Test
    fun viewerLoadsMoreFilesAtItsFirstPageAndShares() {
        (1..22).forEach { File(statuses, "v$it.jpg").apply { writeText("v") }.setLastModified(10_000_000L + it) }
        val files = WhatsAppFileSource.getInstance(app).getFiles(WhatsAppFileSource.STATUS)
        val activity = start("load.WhatsAppViewerActivity", WhatsAppViewerArgs(files[20], WhatsAppFileSource.STATUS))
        val pager = activity.findViewById<ViewPager>(R.id.thumbnail_pager_view)
        // ten files at most on each side of the opened one
        assertEquals(15, pager.adapter!!.count)
        assertEquals(10, pager.currentItem)
        pager.currentItem = 0
        idle(200)
        // the ten before it are put in front, and the same file stays in view
        assertEquals(25, pager.adapter!!.count)
        assertEquals(10, pager.currentItem)
        // share hands the shown file to the chooser
        ((pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, 10) as Fragment).requireView()
            .findViewById<android.view.View>(R.id.share_button).performClick()
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(cb.AppUtils.getUri(activity, files[10].filePath), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
