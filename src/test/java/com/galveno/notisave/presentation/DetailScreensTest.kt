package com.galveno.notisave.presentation

import android.app.Activity
import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import appargs.AppArgs
import com.galveno.notisave.R
import com.galveno.notisave.data.NotificationEntity
import com.galveno.notisave.data.toAppModel
import com.galveno.notisave.data.toNotiModel
import com.galveno.notisave.presentation.full_screen.FullScreenActivity
import com.galveno.notisave.presentation.lv1.Lv1Activity
import com.galveno.notisave.presentation.lv2.Lv2Activity
import com.galveno.notisave.presentation.search.SearchActivity
import com.galveno.notisave.service.NotiCatchService
import fullscreen.FullScreenArgs
import model.NotiInfo
import n8.FileManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import presenter.NotiPresenter
import titleargs.TitleArgs
import util.Constants
import util.Navigator
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The app detail, conversation, full-screen and search screens, opened as their callers open them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class DetailScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db get() = FileManager.getInstance(app)
    private val main get() = shadowOf(Looper.getMainLooper())

    @After
    fun tearDown() = FileManager.release()

    private fun save(title: String, content: String, at: Long, pkg: String = "com.chat", kind: Int = 0, file: String? = null): Int =
        db.insertNoti(NotificationEntity(appId = db.addApp(pkg, "Chat"), packageName = pkg, title = title, devTitle = title,
            content = content, notiAt = at, key = "$pkg|$at", kind = kind, filePath = file, mediaType = file?.let { "IMAGE" }))

    private fun waitUntil(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (true) {
            main.idleFor(Duration.ofMillis(20))
            if (check()) return
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(5)
        }
    }

    private inline fun <reified A : Activity> open(start: (FragmentActivity) -> Unit): A {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        start(host)
        return Robolectric.buildActivity(A::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun RecyclerView.count() = adapter!!.itemCount
    private fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        main.idleFor(Duration.ofMillis(50))
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.searchView() =
        findViewById<Toolbar>(if (this is SearchActivity) R.id.app_toolbar_main else R.id.toolbar).menu
            .findItem(R.id.action_search).also { it.expandActionView() }.actionView as SearchView
    private fun Activity.menu(id: Int) = shadowOf(this).clickMenuItem(id).also { main.idle() }

    @Test
    fun appDetailGroupsByTitleFiltersExportsAndReloads() {
        save("Alice", "hi", 1000); save("Alice", "lunch?", 2000); save("Bob", "invoice", 3000)
        val appId = db.getAppId("com.chat")
        val lv1 = open<Lv1Activity> { Navigator.goLv1(it, AppArgs(db.getApp(appId))) }
        val rv = lv1.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("titles") { rv.count() == 2 }
        assertEquals("Chat", lv1.findViewById<TextView>(R.id.toolbar_title).text)
        assertEquals("Bob", rv.row(0).text(R.id.title))
        assertEquals("2", rv.row(1).text(R.id.count))

        rv.row(1).performClick()
        assertEquals("Alice", (shadowOf(lv1).nextStartedActivity.getSerializableExtra("ARG") as TitleArgs).noti.devTitle)

        lv1.searchView().setQuery("lunch", true)
        waitUntil("filter") { rv.count() == 1 && rv.row(0).text(R.id.title) == "Alice" }

        shadowOf(app).grantPermissions(*Constants.PermissionConfig.storagePermissions())
        lv1.menu(R.id.action_export)
        waitUntil("share chooser") { shadowOf(lv1).peekNextStartedActivityForResult() != null }
        val chooser = shadowOf(lv1).nextStartedActivityForResult
        assertEquals(300, chooser.requestCode)
        val file = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("Chat.txt", file.lastPathSegment)
        assertEquals(3, File(app.cacheDir, "export/Chat.txt").readLines().size)

        // a new notification of this app, as the listener announces it; the filter stays
        save("Carol", "lunch for two", 4000)
        LocalBroadcastManager.getInstance(app).sendBroadcast(
            Intent(NotiCatchService.ACTION_NEW_NOTI).putExtra(NotiPresenter.EXTRA_APP_ID, appId).putExtra(NotiPresenter.EXTRA_TITLE, "Carol"))
        waitUntil("reload") { rv.count() == 2 && rv.row(0).text(R.id.title) == "Carol" }
        lv1.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).collapseActionView()
        waitUntil("all titles") { rv.count() == 3 }
    }

    @Test
    fun appDetailDeleteModeSelectAllCountAndUndo() {
        save("Alice", "a", 1000); save("Bob", "b", 2000); save("Carol", "c", 3000)
        val appId = db.getAppId("com.chat")
        val lv1 = open<Lv1Activity> { Navigator.goLv1(it, AppArgs(db.getApp(appId))) }
        val rv = lv1.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("titles") { rv.count() == 3 }
        lv1.menu(R.id.action_delete_complete_mode)
        val all = lv1.findViewById<CheckBox>(R.id.action_bar_check_box)
        val count = lv1.findViewById<TextView>(R.id.delete_title)
        all.isPressed = true  // a user's tap, not the menu refresh
        all.performClick()
        all.isPressed = false
        assertEquals("3 selected", count.text)
        // unticking a row unticks "all" without dropping the rest of the selection
        rv.row(0).performClick()
        main.idleFor(Duration.ofMillis(100))
        assertEquals("2 selected", count.text)
        assertFalse(all.isChecked)

        lv1.menu(R.id.action_delete_complete_mode)
        assertEquals(1, rv.count())
        lv1.findViewById<View>(R.id.snackbar_action).performClick()
        waitUntil("undo") { rv.count() == 3 }

        lv1.menu(R.id.action_delete_complete_mode)
        rv.row(2).performClick()
        lv1.menu(R.id.action_delete_complete_mode)
        main.idleFor(Duration.ofSeconds(4))  // the snackbar times out: now it is deleted
        waitUntil("deleted") { db.getAppNotis(appId, 0, 0).map { it.title } == listOf("Carol", "Bob") }
    }

    /** A chat notification as the listener gets it, with a reply action when replyTo is given. */
    private fun post(text: String, at: Long, replyTo: String? = null) {
        val b = Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Alice").setContentText(text).setWhen(at).setCategory(Notification.CATEGORY_MESSAGE)
        if (replyTo != null) b.addAction(Notification.Action.Builder(null, "Reply",
            PendingIntent.getBroadcast(app, 0, Intent(replyTo).setPackage(app.packageName), PendingIntent.FLAG_MUTABLE))
            .addRemoteInput(RemoteInput.Builder("reply").build()).build())
        @Suppress("DEPRECATION")
        Robolectric.buildService(NotiCatchService::class.java).create().get().onNotificationPosted(
            StatusBarNotification("com.kakao.talk", "com.kakao.talk", at.toInt(), null, 0, 0, 0, b.build(), Process.myUserHandle(), at))
        NotiCatchService.worker.submit {}.get(5, TimeUnit.SECONDS)
    }

    private fun openChat(keyword: String = ""): Lv2Activity {
        val newest = db.notis(null, null, null, 1, 0).single()
        return open { Lv2Activity.start(it, TitleArgs(newest.toAppModel(), newest.toNotiModel(), keyword)) }
    }

    @Test
    fun conversationNewestFirstLoadsMoreSearchesAndReplies() {
        val pkg = "com.kakao.talk"
        for (i in 1..58) save("Alice", if (i == 5 || i == 55) "lunch $i" else "msg $i", i * 1000L, pkg, kind = 1)
        post("msg 59", 59_000)
        post("msg 60", 60_000, replyTo = "reply.sent")
        val lv2 = openChat()
        val rv = lv2.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("first page") { rv.count() == 50 }
        assertEquals("msg 60", rv.row(0).text(R.id.content))
        drag(rv, 20000)  // up to the oldest row
        waitUntil("older page") { rv.count() == 60 }

        // search inside: the newest match is shown, "up" jumps to the older one
        val shown = { text: String ->
            val i = (rv.adapter as com.galveno.notisave.presentation.lv2.NotiAdapter).items.indexOfFirst { it.content == text }
            i >= 0 && rv.layoutManager!!.findViewByPosition(i) != null
        }
        lv2.searchView().setQuery("lunch", true)
        waitUntil("newest match") { lv2.findViewById<View>(R.id.search_arrow_view).isShown && shown("lunch 55") }
        lv2.findViewById<View>(R.id.up).performClick()
        waitUntil("older match") { shown("lunch 5") }

        assertEquals(View.VISIBLE, lv2.findViewById<View>(R.id.reply_layout).visibility)
        lv2.findViewById<TextView>(R.id.reply_edit_text).text = "on my way"
        lv2.findViewById<View>(R.id.reply_send_btn).performClick()
        waitUntil("reply sent") { shadowOf(app).broadcastIntents.any { it.action == "reply.sent" } }
        val sent = shadowOf(app).broadcastIntents.single { it.action == "reply.sent" }
        assertEquals("on my way", RemoteInput.getResultsFromIntent(sent)!!.getCharSequence("reply").toString())
        waitUntil("bar cleared") { lv2.findViewById<TextView>(R.id.reply_edit_text).text.isEmpty() }

        // once the chat app took its notification back there is no reply action left
        NotiCatchService.replyActions.clear()
        lv2.findViewById<TextView>(R.id.reply_edit_text).text = "hello?"
        lv2.findViewById<View>(R.id.reply_send_btn).performClick()
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.reply_failed) }
    }

    @Test
    fun conversationCopiesDeletesWithUndoAndOpensFiles() {
        val png = File(app.cacheDir, "photo.png").apply { writeBytes(PNG) }
        val doc = File(app.cacheDir, "memo.pdf").apply { writeText("%PDF") }
        save("Alice", "hello", 1000, kind = 1)
        save("Alice", "photo", 2000, kind = 1, file = png.path)
        val docId = save("Alice", "memo", 3000, kind = 1, file = doc.path)
        db.updateNotiFile(docId, doc.path, "DOCUMENT")
        save("Alice", "gone", 4000, kind = 1, file = File(app.cacheDir, "gone.png").path)
        val lv2 = openChat()
        val rv = lv2.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("rows") { rv.count() == 4 }
        // recreated (as on a rotation), the screen holds one conversation, not the restored one too
        val again = Robolectric.buildActivity(Lv2Activity::class.java, lv2.intent).setup().recreate().get()
        assertEquals(1, again.supportFragmentManager.fragments.count { it.id == R.id.container_fragment })

        rv.row(3).performLongClick()
        rv.row(2).performClick()
        lv2.menu(R.id.action_content_copy)
        val clip = (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text.toString()
        assertEquals("Alice: hello\nAlice: photo", clip)

        rv.row(3).performLongClick()
        lv2.menu(R.id.action_delete_complete_mode)
        assertEquals(3, rv.count())
        lv2.findViewById<View>(R.id.snackbar_action).performClick()
        assertEquals(4, rv.count())

        rv.row(2).findViewById<ImageView>(R.id.image).performClick()
        val full = shadowOf(lv2).nextStartedActivity
        assertEquals(FullScreenActivity::class.java.name, full.component!!.className)
        assertEquals(png.path, (full.getSerializableExtra("ARG") as FullScreenArgs).noti.notiData.filePath)
        rv.row(1).findViewById<View>(R.id.file).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(lv2).nextStartedActivity.action)
        rv.row(1).findViewById<View>(R.id.file).performLongClick()
        assertEquals(Intent.ACTION_SEND, shadowOf(lv2).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        rv.row(0).findViewById<View>(R.id.help).performClick()
        assertTrue(shadowOf(lv2).nextStartedActivity.component!!.className.endsWith("EtcActivity"))
    }

    @Test
    fun fullScreenShowsTheImageAndClosesWithoutIt() {
        val png = File(app.cacheDir, "photo.png").apply { writeBytes(PNG) }
        val noti = db.getNoti(save("Alice", "photo", 1000, kind = 1, file = png.path))!!.toNotiModel()
        val args = FullScreenArgs(noti.key, NotiInfo(0, noti))
        val screen = open<FullScreenActivity> { Navigator.goFullScreen(it, args) }
        waitUntil("image") { screen.findViewById<ImageView>(R.id.image_view).drawable != null }
        screen.onBackPressed()
        assertTrue(screen.isFinishing)

        png.delete()
        val gone = open<FullScreenActivity> { Navigator.goFullScreen(it, args) }
        waitUntil("closed") { gone.isFinishing }
    }

    @Test
    fun searchSavesHistoryShowsResultsAndOpensTheConversation() {
        save("Alice", "lunch at noon", 1000); save("Bob", "invoice", 2000)
        val search = open<SearchActivity> { host ->
            val f = Fragment().also { host.supportFragmentManager.beginTransaction().add(it, "caller").commitNow() }
            Navigator.goSearch(f)
        }
        main.idle()
        val sv = search.searchView()
        val results = search.findViewById<RecyclerView>(R.id.notis_list)
        val history = search.findViewById<RecyclerView>(R.id.history_list)
        sv.setQuery("lunch", true)
        waitUntil("results") { results.count() == 1 && results.isShown }
        assertEquals(listOf("lunch"), db.getSearchHistories(10))
        assertFalse(history.isShown)

        save("Carol", "lunch too", 3000)
        val refresh = search.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()  // what a pull ends in
        waitUntil("refreshed") { results.count() == 2 }

        results.row(0).performClick()
        val args = shadowOf(search).nextStartedActivity.getSerializableExtra("ARG") as TitleArgs
        assertEquals("Carol", args.noti.devTitle)
        assertEquals("lunch", args.searchKeyword)

        sv.setQuery("", false)
        waitUntil("history") { history.isShown && history.count() == 1 }
        val toolbar = search.findViewById<Toolbar>(R.id.app_toolbar_main)
        repeat(2) {  // the first tap folds the search view, the second is the navigation button's
            if (!search.isFinishing) (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        }
        assertTrue(search.isFinishing)
    }

    /** A finger drag down the view by `by` pixels. */
    private fun drag(v: View, by: Int) {
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Int) = v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, 10)
        for (y in 40..by step 40) touch(MotionEvent.ACTION_MOVE, y)
        touch(MotionEvent.ACTION_UP, by)
    }

    private companion object {
        /** A 1x1 PNG. */
        val PNG: ByteArray = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0)
    }
}
