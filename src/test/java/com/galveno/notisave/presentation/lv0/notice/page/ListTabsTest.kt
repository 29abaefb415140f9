/*
 * Robolectric tests that put notifications into the database, launch NotiSaveActivity and drive
 * the Notifications and Messages tabs through their fragments, adapters and view models. Data must
 * be saved before `launch`, because the pages load on start. After that the helpers poll: `idle`
 * pumps the main looper until a check holds, `find` searches every nested fragment manager for a
 * fragment of a given type, and `row` lays out a RecyclerView so its rows can be clicked. The
 * FileManager instance and the preferences are shared through the application context, and
 * `tearDown` releases the one and clears the other after each test.
 */
package com.galveno.notisave.presentation.lv0.notice.page

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.galveno.notisave.R
import com.galveno.notisave.data.NotificationEntity
import com.galveno.notisave.presentation.dialog.NoticeEndDialogFragment
import com.galveno.notisave.presentation.lv0.NotiSaveActivity
import com.galveno.notisave.presentation.lv0.bottom.BottomNavigationFragment
import com.galveno.notisave.presentation.lv0.message.MessageFragment
import com.galveno.notisave.presentation.lv0.message.page.MessagePageFragment
import com.galveno.notisave.presentation.lv0.notice.MainFragment
import com.galveno.notisave.presentation.lv0.notice.NotiStore
import com.galveno.notisave.presentation.lv2.Lv2Activity
import com.galveno.notisave.third_party.web.BACK_KEY_ARG
import com.galveno.notisave.third_party.web.FULL_PAGE_REQUEST
import com.galveno.notisave.third_party.web.JS_INTERFACE_NAME
import com.galveno.notisave.third_party.web.full_page.FullPageActivity
import com.galveno.notisave.third_party.web.service.WebRouter
import addapp.AddAppArgs
import event.RefreshEvent
import ext.getVmFactory
import ga.SwipeItemCallback
import n8.FileManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pref.PrefManager
import pref.clearPrefs
import shared.SharedViewModel
import titleargs.TitleArgs
import ui.ParentViewModel
import util.Constants
import java.io.File
import java.time.Duration

/** The Notifications and Messages tabs of the main screen, over notifications saved in the database. */
@RunWith(RobolectricTestRunner::class)
class ListTabsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls getInstance again instead of keeping an instance across
     * `tearDown`'s release.
     */
    private val db get() = FileManager.getInstance(context)

    @After
    fun tearDown() {
        FileManager.release()
        clearPrefs(context)
    }

    /**
     * Runs pending main-looper tasks and checks the condition, sleeping 20 ms of real time between
     * tries. After 5 seconds of wall time it fails with "timed out".
     */
    private fun idle(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Registers the app with its label taken after the last dot, so "com.example.mail" becomes
     * "mail", which is the name `apps()` reports. It returns what insertNoti returns, which the
     * tests use as the notification id.
     */
    private fun save(pkg: String, title: String, at: Long, kind: Int = 0) = db.insertNoti(NotificationEntity(
        appId = db.addApp(pkg, pkg.substringAfterLast('.')), packageName = pkg, title = title, devTitle = title,
        content = "$title says hi", notiAt = at, kind = kind))

    /**
     * Walks depth first, listing each fragment before its child fragments.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
    /**
     * Only works on NotiSaveActivity because of the cast. It waits until some fragment of type T
     * exists and returns the first one found.
     */
    private inline fun <reified T> Activity.find(): T = idle0 { all((this as NotiSaveActivity).supportFragmentManager).filterIsInstance<T>().firstOrNull() }
    /**
     * Keeps the last non-null value seen by `idle`. If none appears, `idle` throws before `t!!` is
     * reached.
     */
    private fun <T> idle0(get: () -> T?): T { var t: T? = null; idle { t = get(); t != null }; return t!! }

    private fun launch(): NotiSaveActivity = Robolectric.buildActivity(NotiSaveActivity::class.java).setup().get()
    /**
     * Measures and lays out at an exact 1080 by 1920 so view holders get bound without a window.
     * The `!!` fails if the position does not fit in that height.
     */
    private fun RecyclerView.row(pos: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }
    private val Fragment.list get() = requireView().findViewById<RecyclerView>(R.id.recycler_view)
    private fun MainParentPageFragment.apps() = pageParentAdapter.items.map { it.appName }
    /**
     * The page fragment can exist before its adapter is assigned, so this also waits for
     * `pageParentAdapter`.
     */
    private fun unreadPage(act: Activity) = act.find<MainPageNewFragment>().also { p -> idle { p.pageParentAdapter != null } }
    /**
     * Pops the next started intent, so consecutive calls see consecutive starts.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun notificationsTabListsAppsNewestFirstAndOpensThem() {
        save("com.example.mail", "Ann", 1000)
        save("com.example.chat", "Bob", 2000)
        // A file in the status folder adds a WhatsApp row, which is listed above the saved apps.
        File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").apply { mkdirs() }.resolve("s.jpg").writeBytes(ByteArray(1))
        val act = launch()
        val page = unreadPage(act)
        // The row for the WhatsApp status file comes first, then chat (time 2000) before mail
        // (time 1000).
        idle { page.apps() == listOf("WhatsApp", "chat", "mail") }

        // Row 1 is chat, whose notification title is Bob.
        page.list.row(1).performClick()
        assertEquals("Bob", (act.started().getSerializableExtra("ARG") as TitleArgs).noti.title)
        page.list.row(2).findViewById<View>(R.id.noti_icon).performClick()
        assertTrue(act.started().component!!.className.endsWith("Lv1Activity"))
        page.list.row(0).performClick()
        assertTrue(act.started().component!!.className.endsWith("WhatsAppActivity"))

        // A new notification moves its app to the top.
        val id = save("com.example.mail", "Cy", 3000)
        // The newer notification for mail (time 3000) is announced through onRefresh rather than
        // by relaunching.
        act.find<MainFragment>().onRefresh(RefreshEvent(db.getAppId("com.example.mail"), id, "Cy", true))
        idle { page.apps().first() == "mail" }
    }

    @Test
    fun deleteOffersUndoAndOtherwiseCommits() {
        save("com.example.mail", "Ann", 1000)
        save("com.example.chat", "Bob", 2000)
        val act = launch()
        val main = act.find<MainFragment>()
        val page = unreadPage(act)
        idle { page.apps().size == 2 }
        // Using the activity as owner with the fragment's factory returns the same SharedViewModel
        // instance the fragment uses.
        val shared = ViewModelProvider(act, main.getVmFactory()).get(SharedViewModel::class.java)

        // Row 0 is chat, the newest. Long press selects it, and deleting it leaves only mail.
        page.list.row(0).performLongClick()
        assertEquals("1 selected", shared.title.value)
        main.onClickDelete()
        idle { page.apps() == listOf("mail") }
        // Undo on the snackbar puts the row back, and the database still holds both notifications.
        act.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idle { page.apps().size == 2 }
        assertEquals(2, db.notiCount)

        page.list.row(0).performLongClick()
        main.onClickDelete()
        idle { page.apps() == listOf("mail") }
        // Moves the looper clock 10 seconds ahead so the snackbar times out without Undo. Only
        // then is the row deleted from the notis table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        idle { db.readableDatabase.rawQuery("SELECT COUNT(*) FROM notis", null).use { it.moveToFirst() && it.getInt(0) == 1 } }
    }

    @Test
    fun swipeReadsOneAppAndFabReadsAll() {
        save("com.example.mail", "Ann", 1000)
        save("com.example.chat", "Bob", 2000)
        val act = launch()
        val page = unreadPage(act)
        idle { page.apps().size == 2 }

        // A left swipe on row 0 (chat) marks that one app read, leaving one unread notification.
        SwipeItemCallback(page.presenter, page.pageParentAdapter).onSwiped(page.list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        idle { db.getUnreadCount(0, -1) == 1 }
        assertEquals(listOf("mail"), page.apps())

        // The FAB marks everything read, after which the list is empty and the empty layout shows.
        act.find<MainFragment>().onFabClicked()
        idle { db.getUnreadCount(0, -1) == 0 && page.apps().isEmpty() }
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.empty_layout).visibility)
    }

    @Test
    fun emptyGroupShowsItsAppsAndAddsAppsThenReloads() {
        // The group holds mail but mail has no notifications, so the group's page is empty.
        val group = db.addCategory("Work", 0)
        db.setCategoryApp(group, db.addApp("com.example.mail", "Mail"), true)
        val act = launch()
        val main = act.find<MainFragment>()
        idle { main.mainPagerAdapter.count == 2 }
        // The group is shown on pager page 1.
        main.mainPager.currentItem = 1
        val page = act.find<MainPageFragment>()
        val box = idle0 { page.view?.findViewById<View>(R.id.add_to_group)?.takeIf { it.visibility == View.VISIBLE } }
        // The add-to-group box lists the group's one app.
        idle { box.findViewById<LinearLayout>(R.id.apps_container).childCount == 1 }

        box.findViewById<View>(R.id.go_to_group).performClick()
        val request = shadowOf(act).nextStartedActivityForResult.intent
        // The screen opened for adding apps receives the group's id in its args.
        assertEquals(group, (request.getSerializableExtra("ARG") as AddAppArgs).categoryId)

        save("com.example.mail", "Ann", 1000)
        // Returning RESULT_OK makes the page reload and pick up the notification saved just
        // before.
        shadowOf(act).receiveResult(request, Activity.RESULT_OK, null)
        idle { page.apps() == listOf("mail") }
    }

    @Test
    fun exportSharesTheAppsNotificationsAndCarriesOnOnceStorageIsAllowed() {
        save("com.example.mail", "Ann", 1000)
        val act = launch()
        val main = act.find<MainFragment>()
        // Exports mail's notifications to a text file and offers it through a share chooser.
        main.exportTask(db.getAppId("com.example.mail"), "mail")
        assertNull(shadowOf(act).lastRequestedPermission) // SDK 33+: no storage permission to ask for
        val chooser = idle0 { shadowOf(act).nextStartedActivityForResult?.takeIf { it.intent.action == Intent.ACTION_CHOOSER } }
        assertNotNull(chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Each exported line holds the title and the content separated by a tab.
        assertTrue(File(context.getExternalFilesDir(null), "export/mail.txt").readText().contains("Ann\tAnn says hi"))

        // The same request code on the permission callback starts the chooser again.
        act.onPermissionsGranted(MainFragment.EXPORT, listOf()) // "Allow" where an older SDK asked
        idle0 { shadowOf(act).nextStartedActivityForResult?.takeIf { it.intent.action == Intent.ACTION_CHOOSER } }
    }

    @Test
    fun bottomTabsTitleTheScreenAndBackOnMessagesOrMoreFinishesIt() {
        // Each target tab gets a fresh activity, and the title is checked on the way there.
        for (page in listOf(Constants.Page.Message, Constants.Page.More)) {
            val act = launch()
            val bottom = act.find<BottomNavigationFragment>()
            val title = act.findViewById<TextView>(R.id.main_title)
            bottom.setCurrentPage(Constants.Page.More.ordinal)
            idle { title.text == "More" }
            bottom.setCurrentPage(Constants.Page.Notice.ordinal)
            idle { title.text == "Notifications" }
            bottom.setCurrentPage(page.ordinal)
            // Lets the page switch settle before back is pressed.
            shadowOf(Looper.getMainLooper()).idle()
            act.onBackPressed()
            idle { act.isFinishing }
        }
    }

    @Test
    fun pageShownAtStartAsksForItsAds() {
        save("com.example.mail", "Ann", 1000)
        // The rules JSON lists the google module for the lv0 level. A logged load failure is
        // enough to show an ad was requested.
        PrefManager.getInstance(context).saveStringValue("ad_rules_2", """{"lv0":{"moduleTypes":["google"]}}""")
        PrefManager.getInstance(context).saveStringValue("inapp_public_key", "key")
        unreadPage(launch())
        idle { ShadowLog.getLogs().any { it.msg.startsWith("onAdFailedToLoad") } } // the stand-in SDK's answer
    }

    @Test
    fun readAllPageGetsTheCloseCallbackOfTheFullPageItOpened() {
        // With this flag set, the unread page's web view is checked for its JavaScript interface.
        PrefManager.getInstance(context).saveBoolean("SHOULD_SHOW_NEWS", true)
        val act = launch()
        // The web view exposes a WebRouter under JS_INTERFACE_NAME, and goFullWebview starts a
        // full page for a result.
        val web = unreadPage(act).requireView().findViewById<WebView>(R.id.web_view)
        (shadowOf(web).getJavascriptInterface(JS_INTERFACE_NAME) as WebRouter)
            .goFullWebview("""{"url":"http://127.0.0.1:8000/readAll/article.html","closeCallback":"onArticleClosed"}""")
        // The read-all page's request is matched by FULL_PAGE_REQUEST.
        val page = idle0 { shadowOf(act).nextStartedActivityForResult?.takeIf { it.requestCode == FULL_PAGE_REQUEST } }
        // the article opens a nested page and gets that page's callback; its own still goes to the read-all page
        val article = Robolectric.buildActivity(FullPageActivity::class.java, page.intent).setup().get()
        val articleWeb = article.findViewById<WebView>(R.id.full_page_web_view)
        (shadowOf(articleWeb).getJavascriptInterface(JS_INTERFACE_NAME) as WebRouter)
            .goFullWebview("""{"url":"http://127.0.0.1:8000/readAll/more.html","closeCallback":"onNestedClosed"}""")
        val nested = idle0 { shadowOf(article).nextStartedActivityForResult }
        // The nested page's result names its callback in BACK_KEY_ARG, and the article calls it
        // through `javascript:`.
        shadowOf(article).receiveResult(nested.intent, FULL_PAGE_REQUEST, Intent().putExtra(BACK_KEY_ARG, "onNestedClosed"))
        assertEquals("javascript:window.notisaveWebView.onNestedClosed();", shadowOf(articleWeb).lastLoadedUrl)
        // Back on the article sets its result, which is then handed to the main activity so the
        // read-all page calls its own callback.
        article.onBackPressed()
        shadowOf(act).receiveResult(page.intent, shadowOf(article).resultCode, shadowOf(article).resultIntent)
        assertEquals("javascript:window.notisaveWebView.onArticleClosed();", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun backLeavesEditModeThenShowsTheEndNoticeUntilDismissedForItsVersion() {
        save("com.example.mail", "Ann", 1000)
        // The end notice carries version 3 and the do-not-show-again flag.
        PrefManager.getInstance(context).saveStringValue("popup_notice_end", """{"title":"Bye","version":3,"isDoNotShowAgainFlag":true}""")
        val act = launch()
        val main = act.find<MainFragment>()
        val page = unreadPage(act)
        idle { page.apps().size == 1 }

        page.list.row(0).performLongClick()
        // While rows are selected, the first back only leaves edit mode.
        main.onCustomBackPressed()
        assertFalse(page.presenter.isEditMode)
        // Outside edit mode, back shows the end notice and does not finish the activity.
        main.onCustomBackPressed()
        idle { act.supportFragmentManager.findFragmentByTag(NoticeEndDialogFragment.TAG) != null }

        assertFalse(act.isFinishing)

        // Once version 3 is stored as dismissed, back finishes the activity.
        PrefManager.getInstance(context).saveIntValue("POPUP_NOTICE_DO_NOT_SHOW_AGAIN_VERSION", 3)
        main.onCustomBackPressed()
        assertTrue(act.isFinishing)
    }

    @Test
    fun storePagesAppsAfterTheLastOneShown() {
        // 25 apps with one notification each, timed 1000 to 1024, so app24 is newest.
        val ids = (0 until 25).map { save("com.example.app$it", "T$it", 1000L + it) }
        val store = NotiStore(Robolectric.buildActivity(Activity::class.java).get())
        val first = store.loadNotis(0, 0, -1, 20)
        assertEquals(20, first.size)
        assertEquals("app24", first[0].appName)
        // Passing the last app shown on the first page as the second argument returns the
        // remaining 25 - 20 = 5 apps.
        assertEquals(5, store.loadNotis(0, first.last().appId, -1, 20).size)
        // An app id as the third argument narrows the result to that app's single notification.
        assertEquals(listOf(ids[3]), store.loadNotis(0, 0, db.getAppId("com.example.app3"), 20).map { it.notiId })
        val group = db.addCategory("G", 0)
        db.setCategoryApp(group, db.getAppId("com.example.app7"), true)
        db.markRead(db.getAppId("com.example.app7"), null, -1)
        // The group still lists app7 after it was marked read.
        assertEquals(listOf("app7"), store.loadNotis(group, 0, -1, 20).map { it.appName })
        // Group 0 returns 24 of 25 apps with a limit of 30, leaving out the now-read app7.
        assertEquals(24, store.loadNotis(0, 0, -1, 30).size)
    }

    @Test
    fun messagesTabListsConversationsEditsDeletesAndReadsAll() {
        // Two WhatsApp notifications of kind 1 with different titles show as two conversations,
        // both unread.
        save("com.whatsapp", "Ann", 1000, kind = 1)
        save("com.whatsapp", "Bob", 2000, kind = 1)
        val act = launch()
        val tab = act.find<MessageFragment>()
        val page = act.find<MessagePageFragment>()
        val adapter = idle0 { page.view?.let { page.list.adapter }?.takeIf { it.itemCount == 2 } }
        val shared = ViewModelProvider(act, tab.getVmFactory()).get(SharedViewModel::class.java)
        assertEquals(2, ViewModelProvider(act, tab.getVmFactory()).get(ParentViewModel::class.java).unReadCnt.value)

        // Long press enters selection, and after the following tap the title reports one selected.
        page.list.row(0).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        page.list.row(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1 selected", shared.title.value)
        tab.onClickDelete()
        idle { adapter.itemCount == 1 }
        // Bob's conversation was row 0 and is gone, while Ann's remains.
        assertEquals(listOf("Ann"), db.getLatestByTitle(1, 0, 0, 0).map { it.title })

        // The FAB reads all messages, leaving no unread notifications of kind 1.
        tab.onClickFab()
        idle { db.getUnreadCount(0, 1) == 0 }
        page.list.row(0).performClick()
        // Peeking waits for the start without consuming it, so `started()` can pop it next.
        idle { shadowOf(act).peekNextStartedActivity()?.component?.className == Lv2Activity::class.java.name }
        assertEquals("Ann", (act.started().getSerializableExtra("ARG") as TitleArgs).noti.title)
    }

    @Test
    fun emptyMessagesPageGoesToTheGroupScreenThenReloads() {
        val act = launch()
        val page = act.find<MessagePageFragment>()
        // With no messages the page shows the add-to-group box.
        val box = idle0 { page.view?.findViewById<View>(R.id.add_to_group)?.takeIf { it.visibility == View.VISIBLE } }
        box.findViewById<View>(R.id.go_to_group).performClick()
        val request = shadowOf(act).nextStartedActivityForResult.intent
        // The args carry the message kind's ordinal as the tab number.
        assertEquals(Constants.NotiKind.message.ordinal, (request.getSerializableExtra("ARG") as AddAppArgs).tabNum)

        save("com.whatsapp", "Ann", 1000, kind = 1)
        shadowOf(act).receiveResult(request, Activity.RESULT_OK, null)
        // After the result, the saved message loads and the box is hidden.
        idle { page.list.adapter!!.itemCount == 1 && box.visibility == View.GONE }
    }
}
