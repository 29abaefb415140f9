/*
 * Drives the More tab and the settings, group, lock, guide and billing screens it reaches, under
 * Robolectric on a tall 400 by 1600 dp screen so list rows stay laid out. Each test builds real
 * activities, clicks views by id and reads back the shared database (FileManager) and preferences
 * (PrefManager). Both are singletons that outlive a test, so tearDown releases the one and clears
 * the other. A click does not start the next screen by itself: the helpers take the intent the
 * shadow recorded and build the matching activity from it. Background work is awaited by stepping
 * the paused main looper until a condition holds.
 */
package com.galveno.notisave.presentation

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import args.EtcArg
import billing.BillingService
import billing.SkuInfo
import com.galveno.notisave.Notisave
import com.galveno.notisave.R
import com.galveno.notisave.data.NotificationEntity
import com.galveno.notisave.data.model.SkuRowData
import com.galveno.notisave.presentation.add_app.AddAppActivity
import com.galveno.notisave.presentation.etc.EtcActivity
import com.galveno.notisave.presentation.etc.billing.BillingFragment
import com.galveno.notisave.presentation.etc.edit_tab.EditGroupFragment
import com.galveno.notisave.presentation.etc.help.HelpPageFragment
import com.galveno.notisave.presentation.etc.policy.PolicyFragment
import com.galveno.notisave.presentation.etc.save.SettingsSaveFragment
import com.galveno.notisave.presentation.etc.settings.SettingsFragment
import com.galveno.notisave.presentation.etc.show.SettingsShowFragment
import com.galveno.notisave.presentation.intro.IntroActivity
import com.galveno.notisave.presentation.lock.LockActivity
import com.galveno.notisave.presentation.lock.pin.PinLockView
import com.galveno.notisave.presentation.lv0.NotiSaveActivity
import com.galveno.notisave.presentation.lv0.more.MoreFragment
import com.google.gson.Gson
import config.InviteUrlConfig
import n8.FileManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import pref.PrefManager
import pref.clearPrefs
import java.time.Duration

/** The More tab and the screens it opens, as the app opens them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MoreScreensTest {
    /**
     * Read once per instance; JUnit makes a new instance for each test, so this is the application
     * Robolectric built for that test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Getters, so each use asks getInstance again instead of keeping one reference across the
     * release in tearDown.
     */
    private val db get() = FileManager.getInstance(app)
    private val prefs get() = PrefManager.getInstance(app)
    /**
     * Shadow of the paused main looper: idleFor advances its clock and runs every task posted for
     * up to that time.
     */
    private val main get() = shadowOf(Looper.getMainLooper())

    @After
    fun tearDown() {
        // Without the release and the clear, apps, groups, the PIN and flags written by one test
        // would show up in the next.
        FileManager.release()
        clearPrefs(app)
    }

    /**
     * Polls check. Between polls it advances the looper clock by 20 ms and sleeps 5 ms of real
     * time, so AsyncTask threads can finish and post their results. A load that takes about 100 ms
     * of real time is seen after roughly 20 rounds.
     */
    private fun waitUntil(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!check()) {
            // Checked before each idle step, so a condition that never holds fails with its label
            // after 8 s of wall time instead of looping forever.
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            main.idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /**
     * Opens EtcActivity straight at the screen named by dest, passed as an EtcArg under "ARG";
     * setup runs create, start and resume.
     */
    private fun etc(dest: String) = Robolectric.buildActivity(EtcActivity::class.java,
        Intent(app, EtcActivity::class.java).putExtra("ARG", EtcArg(dest))).setup().get()
    /**
     * The default argument consumes the next recorded start, so each click must be followed by
     * exactly one start. Only a component ending in AddAppActivity builds that class; any other
     * target is built as EtcActivity. An intent with no component throws at the !!.
     */
    private fun Activity.start(intent: Intent = shadowOf(this).nextStartedActivity) =
        Robolectric.buildActivity(if (intent.component!!.className.endsWith("AddAppActivity")) AddAppActivity::class.java
            else EtcActivity::class.java, intent).setup().get()
    /**
     * The fragment EtcActivity is currently showing in its container.
     */
    private fun FragmentActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.container_fragment)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)
    /**
     * Idles 50 ms first so the RecyclerView lays out after adapter changes.
     * findViewHolderForAdapterPosition is null for a position that is not laid out, and the !!
     * turns that into a failure.
     */
    private fun RecyclerView.row(i: Int): View {
        main.idleFor(Duration.ofMillis(50))
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * The per-row switch, found by the same id in the save, show and add-app lists.
     */
    private fun View.switch() = findViewById<Switch>(R.id.app_check)

    @Test
    fun moreTabCardsOpenTheirScreens() {
        // A bare FragmentActivity hosts MoreFragment, so the card clicks only record intents. Each
        // intent is then built into a screen to see which fragment it shows.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MoreFragment.newInstance()).commitNow()
        // Each click is consumed by start before the next card is clicked, so every recorded
        // intent pairs with its own card.
        mapOf(R.id.settings_layout to SettingsFragment::class.java, R.id.block_notifications_layout to SettingsShowFragment::class.java,
            R.id.edit_group_layout to EditGroupFragment::class.java, R.id.help_btn to HelpPageFragment::class.java,
            R.id.ad_free_btn to BillingFragment::class.java).forEach { (card, screen) ->
            host.click(card)
            assertEquals(screen, host.start().screen()!!.javaClass)
        }
        host.click(R.id.facebook_page_btn)
        // The page button opens a view intent whose data is the URL string resource.
        assertEquals(Uri.parse(host.getString(R.string.facebook_url)), shadowOf(host).nextStartedActivity.data)
        host.click(R.id.tell_friends_btn) // no KakaoTalk on the device: the system chooser
        // Without a matching package the chooser is started, and it wraps the real send intent in
        // EXTRA_INTENT.
        val send = shadowOf(host).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(host.getString(R.string.kakao_string)))
        assertEquals(host.getString(R.string.kakao_link), // the link string parses as its JSON
            Gson().fromJson(host.getString(R.string.tell_frients_url_json), InviteUrlConfig::class.java).defaultUrl)
        // With both prefs set, the title becomes the subject. The text is the description, a blank
        // line, then the URL from the entry for "en", which matches Robolectric's default English
        // locale, rather than defaultUrl.
        prefs.saveStringValue("invite_friends", """{"title":"T","description":"D"}""")
        prefs.saveStringValue("tell_friends_url", """{"defaultUrl":"https://x.example","urls":[{"lang":"en","url":"https://en.example"}]}""")
        host.click(R.id.tell_friends_btn)
        val configured = shadowOf(host).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("T", configured.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("D\n\nhttps://en.example\n", configured.getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(app.packageManager).addResolveInfoForIntent( // KakaoTalk installed: the invite goes there
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.kakao.talk"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.kakao.talk"; name = "Main" } })
        host.click(R.id.tell_friends_btn)
        // Once the package resolves, the send intent targets it directly, with no chooser. Its
        // text has no trailing newline, unlike the chooser text asserted above.
        val kakao = shadowOf(host).nextStartedActivity
        assertEquals("com.kakao.talk", kakao.`package`)
        assertEquals("D\n\nhttps://en.example", kakao.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rewardGivesTwelveHoursWithoutAdsThenTheRefreshBroadcast() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val more = MoreFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, more).commitNow()
        // Counts broadcasts on this action. The receiver is registered after the fragment is
        // added, so only broadcasts caused by the reward and its expiry are counted.
        var refreshes = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { refreshes++ }
        }, IntentFilter("notisave_updated_subscription"))
        host.click(R.id.progress_container) // no ad loaded: nothing is given
        assertFalse(prefs.isEnabled("is_ad_block", false))
        // Called directly, as the rewarded-ad callback would call it.
        more.presenter.onUserEarnedReward()
        // After 2 s of countdown the label shows 12 h minus the elapsed time, which starts with
        // "11h 59m".
        main.idleFor(Duration.ofSeconds(2))
        assertTrue(prefs.isEnabled("is_ad_block", false))
        assertTrue(host.text(R.id.time).startsWith("11h 59m"))
        // Moves the reward time back so that 43,200,000 − 1,500 = 43,198,500 ms have passed,
        // leaving 1.5 s.
        prefs.saveLongValue("ad_free_reward_at", System.currentTimeMillis() - 12 * 3600_000L + 1500)
        more.presenter.onResume() // back on the tab with 1.5 s left
        // 3 s covers the remaining 1.5 s. At zero the flag clears and the label returns to the
        // rewarded-ad prompt.
        main.idleFor(Duration.ofSeconds(3))
        assertFalse(prefs.isEnabled("is_ad_block", false))
        assertEquals(host.getString(R.string.rewarded_ad_content), host.text(R.id.time))
        // One broadcast when the reward turned ads off and one when it ran out.
        assertEquals(2, refreshes)
    }

    @Test
    fun settingsChangeWhatTheySay() {
        // Alpha saves by default and Beta is set not to, which gives "1 of 2 apps". Alpha's
        // notification gives the reset at the end something to delete.
        db.addApp("com.a", "Alpha")
        db.setAppSave(db.addApp("com.b", "Beta"), false)
        db.insertNoti(NotificationEntity(appId = db.getAppId("com.a"), packageName = "com.a", title = "t", content = "c", notiAt = 1))
        val settings = etc("SettingsFragment")
        assertEquals("1 of 2 apps", settings.text(R.id.saved_count_text_view))
        settings.click(R.id.noti_layout)
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(settings).nextStartedActivity.action)
        // The intro guide is started from a posted task, so it shows up only after idling, with
        // INTRO_1 under "WHERE".
        main.idleFor(Duration.ofMillis(600))
        assertEquals(IntroActivity.INTRO_1, shadowOf(settings).nextStartedActivity.getIntExtra("WHERE", 0))

        // the main screen that the restart opens takes the theme chosen, and back again
        fun mainBackground() = (Robolectric.buildActivity(NotiSaveActivity::class.java).setup().get()
            .findViewById<View>(R.id.root).background as ColorDrawable).color
        // The switch sets the theme flags the app reads when it rebuilds. A freshly built
        // NotiSaveActivity then has the dark root background, and toggling again restores white.
        settings.click(R.id.is_theme_switch)
        assertTrue(prefs.isEnabled("is_dark_theme", false) && Notisave.isChangedTheme && Notisave.shouldThemeRefresh)
        assertEquals(0xFF121212.toInt(), mainBackground())
        settings.click(R.id.is_theme_switch)
        assertEquals(Color.WHITE, mainBackground())
        settings.click(R.id.is_widget_theme_switch)
        settings.click(R.id.is_show_lock_screen_switch)
        // single() also asserts that exactly one notification is posted. The lock-screen switch
        // gives it secret visibility, which hides it on the lock screen.
        val bar = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(0xFF212121.toInt(), bar.color)
        assertEquals(android.app.Notification.VISIBILITY_SECRET, bar.visibility)

        // Turning the lock on starts LockActivity in change mode to set a PIN.
        settings.click(R.id.is_lock_switch)
        val lock = shadowOf(settings).nextStartedActivity
        assertTrue(lock.component!!.className.endsWith("LockActivity") && lock.getBooleanExtra("isChange", false))
        shadowOf(settings).receiveResult(lock, Activity.RESULT_CANCELED, null) // no PIN set: the app stays
        assertFalse(settings.isFinishing)
        settings.click(R.id.policy_layout)
        assertEquals(PolicyFragment::class.java, settings.start().screen()!!.javaClass)

        // The reset asks for confirmation; after the positive button the notifications are deleted
        // in the background, so the count is polled.
        settings.click(R.id.initialization_layout)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("all deleted") { db.getNotiCount() == 0 }
    }

    @Test
    fun appsToSaveAndShowAreSavedOnBack() {
        db.addApp("com.a", "Alpha")
        db.addApp("com.b", "Beta")
        val settings = etc("SettingsFragment")
        // The save list is reached from settings through the recorded intent.
        settings.click(R.id.setting_save_layout)
        val save = settings.start()
        val list = save.list(R.id.app_recyclerview)
        // The list is filled by a background load, so the test polls until both apps are there.
        waitUntil("apps") { list.adapter!!.itemCount == 2 }
        // The all switch is on while every app saves, and unchecking any row turns it off.
        assertTrue(save.findViewById<Switch>(R.id.all_switch).isChecked)
        list.row(1).switch().performClick()
        assertFalse(save.findViewById<Switch>(R.id.all_switch).isChecked)
        (save.screen() as SettingsSaveFragment).onTextChange("alp")
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(db.isAppSave("com.b"))
        // Back writes the held changes and closes the screen.
        save.onBackPressed()
        assertFalse(db.isAppSave("com.b"))
        assertTrue(save.isFinishing)

        val show = etc("SettingsShowFragment")
        waitUntil("apps") { show.list(R.id.app_recyclerview).adapter!!.itemCount == 2 }
        // The all container turns every app off; back writes that, leaving no app with IS_SHOW.
        show.click(R.id.all_container)
        assertFalse(show.findViewById<Switch>(R.id.all_switch).isChecked)
        show.onBackPressed()
        assertEquals(0, db.getAppCount(FileManager.IS_SHOW))
    }

    @Test
    fun addAnAppToAGroupAndSeeItListed() {
        db.addApp("com.a", "Alpha")
        val edit = etc("EditGroupFragment")
        // Flushes the pending fragment transactions so the name dialog exists before it is looked
        // up.
        edit.click(R.id.edit_fab)
        edit.fragmentManager.executePendingTransactions()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(android.R.id.edit).setText("Work")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the group list refresh after the insert.
        main.idle()
        val groups = edit.list(R.id.recycler_view)
        // single() also checks that exactly one group was written.
        val work = db.getCategories(0).single()
        assertEquals("Work", groups.row(0).findViewById<TextView>(R.id.group_name).text)
        assertNotEquals(Color.WHITE, groups.row(0).findViewById<TextView>(R.id.group_add_apps).currentTextColor)

        // Add-apps starts for a result. The same request intent builds AddAppActivity and later
        // carries the result back.
        groups.row(0).findViewById<View>(R.id.group_add_apps).performClick()
        val request = shadowOf(edit).nextStartedActivityForResult.intent
        val addApp = edit.start(request)
        val apps = addApp.list(R.id.add_app_list)
        waitUntil("apps") { apps.adapter!!.itemCount == 1 }
        // Switching Alpha on writes the membership at once, before any result is returned.
        apps.row(0).switch().performClick()
        assertEquals("Alpha", db.getCategoryApps(work.categoryId).single().appName)
        // RESULT_OK makes the group screen reload, so the count text names Alpha.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, null)
        waitUntil("listed") { groups.row(0).findViewById<TextView>(R.id.group_count).text.contains("Alpha") }

        // Delete removes the row from the adapter at once and offers a snackbar. Idling shows the
        // snackbar, and undo puts the row back.
        groups.row(0).findViewById<View>(R.id.group_delete).performClick()
        assertEquals(0, groups.adapter!!.itemCount)
        main.idle()
        edit.click(com.google.android.material.R.id.snackbar_action) // undo
        assertEquals(1, groups.adapter!!.itemCount)
        groups.row(0).findViewById<View>(R.id.group_delete).performClick()
        edit.onBackPressed() // the delete is written when the screen goes
        assertTrue(db.getCategories(0).isEmpty())

        // left while its first load runs, the screen loads the groups again when it comes back
        db.addCategory("Home", 0)
        ShadowPausedAsyncTask.overrideExecutor { } // the load is held: it runs and gets no further
        // Paused right after setup, so the screen is left while its first load is still held.
        val back = Robolectric.buildActivity(EtcActivity::class.java, edit.intent).setup().pause()
        // From here tasks run at once on the calling thread, so the load that resume starts
        // completes. "Home" is listed only if that reload happens.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        back.resume()
        waitUntil("reloaded") { back.get().list(R.id.recycler_view).adapter!!.itemCount == 1 }
    }

    @Test
    fun pinSetThenUnlockAndTheGuides() {
        // Opens the lock screen; true sets a PIN, false asks for the stored one.
        fun lock(change: Boolean) = Robolectric.buildActivity(LockActivity::class.java,
            Intent(app, LockActivity::class.java).putExtra("isChange", change)).setup().get()
        // Taps the pad's digit buttons by their text, one per character.
        fun Activity.type(pin: String) = pin.forEach { d ->
            val pad = findViewById<PinLockView>(R.id.pin_lock_view)
            // Idles between taps so the pad has handled the previous digit before the next is
            // found.
            main.idleFor(Duration.ofMillis(50))
            (0 until pad.childCount).map { pad.getChildAt(it) as TextView }.first { it.text == d.toString() }.performClick()
        }
        // Four digits bring the confirm prompt. A mismatch shows the wrong-confirm text and starts
        // over, so "12341234" is a fresh entry followed by its confirmation.
        val set = lock(true)
        set.type("1234")
        assertEquals(set.getString(R.string.lock_setting_info_text_confirm), set.text(R.id.info_text))
        set.type("5678")
        assertEquals(set.getString(R.string.lock_setting_info_text_confirm_wrong), set.text(R.id.info_text))
        set.type("12341234")
        assertEquals(Activity.RESULT_OK, shadowOf(set).resultCode)
        // The confirmed PIN is what the pref holds.
        assertEquals("1234", prefs.loadStringValue("LockFragment", ""))

        val unlock = lock(false)
        // A wrong PIN shows the wrong text and leaves the screen open; the right one finishes it
        // with OK.
        unlock.type("0000")
        assertEquals(unlock.getString(R.string.lock_setting_info_text_wrong), unlock.text(R.id.info_text))
        unlock.type("1234")
        assertTrue(unlock.isFinishing && shadowOf(unlock).resultCode == Activity.RESULT_OK)

        val settings = etc("SettingsFragment")
        // With a PIN stored, the switch shows on and the lock options are visible; clicking it
        // clears the stored PIN.
        assertTrue(settings.findViewById<Switch>(R.id.is_lock_switch).isChecked)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.lock_bottom_linear).visibility)
        settings.click(R.id.is_lock_switch)
        assertEquals("", prefs.loadStringValue("LockFragment", ""))

        val guideRun = Robolectric.buildActivity(IntroActivity::class.java,
            Intent(app, IntroActivity::class.java).putExtra("WHERE", IntroActivity.INTRO_1)).setup()
        // The guide's demo switch is animated, and within 600 ms it has flipped.
        val demo = guideRun.get().findViewById<Switch>(R.id.switch_1)
        val before = demo.isChecked
        main.idleFor(Duration.ofMillis(600))
        assertTrue(demo.isChecked != before)
        guideRun.pause().stop().destroy() // as on a rotation: destroyed, not finishing
        val stopped = demo.isChecked
        // 16 × 250 ms = 4 s with no change shows the animation stopped when the activity was
        // destroyed.
        repeat(16) { main.idleFor(Duration.ofMillis(250)); assertEquals(stopped, demo.isChecked) }
        val recent = Robolectric.buildActivity(IntroActivity::class.java,
            Intent(app, IntroActivity::class.java).putExtra("WHERE", IntroActivity.RECENT_APP)).setup().get()
        // The RECENT_APP guide stays open after two next clicks and finishes on the third.
        repeat(2) { recent.click(R.id.next) }
        assertFalse(recent.isFinishing)
        recent.click(R.id.next)
        assertTrue(recent.isFinishing)
    }

    @Test
    fun billingShowsUnpaidAndNoPurchasePasses() {
        val screen = etc("BillingFragment")
        val billing = screen.screen() as BillingFragment
        // Before the store answers, the subscribed layout and the first product are hidden and the
        // default subtitle shows.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.subscribe_after_layout).visibility)
        assertEquals(screen.getString(R.string.billing_sub_title_origin), screen.text(R.id.subTitle_textView))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.billing_first_item).visibility)

        // the store's answers, given by the test
        val store = billing.billingPresenter as BillingService.Listener
        // One monthly product priced "$1", of type "subs", fills and shows the first item.
        store.onProductsLoaded(hashMapOf(BillingService.MONTHLY to SkuRowData(SkuInfo(BillingService.MONTHLY, "m", "$1", "", 1), "subs")))
        assertEquals("$1", screen.text(R.id.price))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.billing_first_item).visibility)
        screen.click(R.id.billing_first_item) // no store: the purchase fails and the screen closes
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertFalse(prefs.isEnabled("is_ad_block", false))

        // A monthly subscription shows the subscribed layout and the monthly subtitle, even though
        // the screen is already finishing.
        store.onPurchasesChecked(BillingService.SUB_MONTHLY)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.subscribe_after_layout).visibility)
        assertEquals(screen.getString(R.string.billing_subscribe_monthly), screen.text(R.id.subTitle_textView))
    }
}
