/*
 * Walks the app's start paths under Robolectric: first run through the permission request,
 * tutorial and listener-access dialog; later runs straight to the three-tab main screen, with or
 * without a PIN; notice popups; push messages; and billing. Tests set preconditions by writing
 * preferences and the secure setting that lists enabled notification listeners. They then build
 * each activity from the intent the previous one started, as the system would. The app's
 * AsyncTasks finish on other threads, so waitFor alternates main-looper idling with short sleeps
 * until a condition holds.
 */
package com.galveno.notisave.presentation

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import billing.BillingService
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galveno.notisave.R
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galveno.notisave.data.NotificationEntity
import com.galveno.notisave.data.adapter.billing.GoogleBillingService
import com.galveno.notisave.data.model.SkuRowData
import com.galveno.notisave.data.source.repository.NotiSaveRepo
import com.galveno.notisave.manager.fcm.NotisaveFirebaseMessagingService
import com.galveno.notisave.presentation.dialog.NoticeDialogFragment
import com.galveno.notisave.presentation.dialog.NoticeEndDialogFragment
import com.galveno.notisave.presentation.lv0.NotiSaveActivity
import com.galveno.notisave.presentation.lv0.bottom.BottomNavigationFragment
import com.galveno.notisave.presentation.lock.LockActivity
import com.galveno.notisave.presentation.lock.pin.PinLockView
import com.galveno.notisave.presentation.splash.SplashActivity
import com.galveno.notisave.presentation.tutorial.TutorialActivity
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import model.NoticeEndInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import data.NotiRepository
import presenter.NotiPresenter
import n8.FileManager
import pref.PrefManager
import shared.FragmentSharedManager
import java.security.KeyPairGenerator
import java.security.Signature
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    /**
     * A getter, so each use reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PrefManager.getInstance(app)

    /** PrefManager and the database are process-wide singletons that outlive each test's application: start empty. */
    @Before
    fun clearPrefs() {
        pref.clearPrefs(app)
        FileManager.release()
    }

    /**
     * Runs every task already due on the paused main looper, without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the app's AsyncTasks run and hand their results to the main thread. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Up to 300 rounds of idling and a 10 ms sleep, about 3 s of real time. It returns at the
        // first round where done holds, and fails after the last.
        repeat(300) { idle(); if (done()) return; Thread.sleep(10) }
        fail("timed out: $what")
    }

    private fun setNotiAccess(on: Boolean) {
        // Access counts as granted when this secure setting names the app's listener component;
        // for off it is set empty.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            if (on) "${app.packageName}/com.galveno.notisave.service.NotiCatchService" else "")
    }

    private fun startMain(intent: Intent? = null): NotiSaveActivity {
        val main = Robolectric.buildActivity(NotiSaveActivity::class.java, intent).setup().get()
        // The main screen loads the installed-app list in the background and sets this flag when
        // done; the test waits for it before using the screen.
        waitFor("app list") { prefs.isEnabled("IS_APP_LIST_LOADED", false) }
        return main
    }

    /**
     * Null when the notice is not shown or has been dismissed.
     */
    private fun noticeDialog(main: NotiSaveActivity) =
        main.supportFragmentManager.findFragmentByTag(NoticeDialogFragment.TAG) as DialogFragment?

    @Test
    fun firstRun_permissionAnswer_tutorial_thenAccessOpensMainScreen() {
        // Access off, so the splash takes the first-run path.
        setNotiAccess(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(splash).lastRequestedPermission
        // Only the notification permission is requested. A denial still finishes the splash and
        // moves on to the tutorial.
        assertEquals(POST_NOTIFICATIONS, request.requestedPermissions.single())
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(splash.isFinishing)
        val toTutorial = shadowOf(app).nextStartedActivity
        assertEquals(TutorialActivity::class.java.name, toTutorial.component?.className)

        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, toTutorial).setup().get()
        val pager = tutorial.findViewById<ViewPager>(R.id.pager)
        // The pages are loaded asynchronously, so the count is polled.
        waitFor("tutorial pages") { pager.adapter?.count == 3 }
        val prev = tutorial.findViewById<View>(R.id.prev_button)
        val next = tutorial.findViewById<View>(R.id.next_button)
        assertEquals(3, tutorial.findViewById<ViewGroup>(R.id.indicator).childCount)
        // Previous is hidden on the first page, and two nexts reach index 2, the last page.
        assertEquals(View.INVISIBLE, prev.visibility)
        next.performClick(); next.performClick(); idle()
        assertEquals(2, pager.currentItem)
        assertEquals(View.VISIBLE, prev.visibility)
        prev.performClick(); idle()
        assertEquals(1, pager.currentItem)
        next.performClick(); next.performClick(); idle()
        assertEquals(2, pager.currentItem)

        // Past the last page: the access dialog, then the system listener settings for result 201.
        (tutorial.permissionFirstDialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Drains every start-for-result until the listener settings one; first() throws if none
        // was recorded.
        val settings = generateSequence { shadowOf(tutorial).nextStartedActivityForResult }
            .first { it.intent.action == Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS }
        assertEquals(201, settings.requestCode)
        // The result code is ignored and the setting is checked again. With access still off the
        // tutorial stays; once it is on, the same return finishes it and opens the main screen.
        shadowOf(tutorial).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertFalse(tutorial.isFinishing)
        setNotiAccess(true)
        shadowOf(tutorial).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertTrue(tutorial.isFinishing)
        val toMain = shadowOf(app).nextStartedActivity
        assertEquals(NotiSaveActivity::class.java.name, toMain.component?.className)

        startMain(toMain)
        // Reaching the main screen with access granted records that the user allowed
        // notifications.
        assertTrue(prefs.isEnabled("IS_USER_NOTI_ALLOWED", false))
    }

    @Test
    fun laterRun_mainScreenWithThreeTabs_badgesAndFab() {
        // Preferences, access and the permission mark setup as done, so the splash goes straight
        // to the main screen.
        prefs.saveBoolean("IS_USER_NOTI_ALLOWED", true)
        setNotiAccess(true)
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val toMain = shadowOf(app).nextStartedActivity
        assertEquals(NotiSaveActivity::class.java.name, toMain.component?.className)
        val flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        // Masked so other flags on the intent do not fail the check.
        assertEquals(flags, toMain.flags and flags)

        val main = startMain(toMain)
        val bottom = main.supportFragmentManager.findFragmentById(R.id.container_fragment) as BottomNavigationFragment
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        fun tabText(i: Int, id: Int) = tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(id)
        assertEquals(listOf("Messages", "Notifications", "More"), (0..2).map { tabText(it, R.id.tab_title).text.toString() })
        // The Notifications tab, index 1, is selected first.
        assertEquals(1, main.findViewById<ViewPager>(R.id.pager).currentItem)
        // No device-settings step on this device: the guide is done at once.
        assertTrue(prefs.isEnabled("PROTECTED_APPS", false))
        // The badge is hidden while nothing is unread.
        assertEquals(View.GONE, tabText(1, R.id.tab_badge).visibility)

        // The listener saves a notification and says so: the pages reload and the tab shows the unread count.
        val noti = NotificationEntity(packageName = "com.chat", title = "Ann", content = "Hi", notiAt = 1L)
        val notiId = NotiRepository.getInstance(app).save(noti, "Chat")
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(NotiSaveActivity.ACTION_BROADCAST_NEW_NOTI)
            .putExtra(NotiPresenter.EXTRA_APP_ID, noti.appId).putExtra(NotiPresenter.EXTRA_NOTI_ID, notiId)
            .putExtra(NotiPresenter.EXTRA_TITLE, "Ann"))
        waitFor("badge") { tabText(1, R.id.tab_badge).text.toString() == "1" }
        // The tab's tag holds the unread count as an Int.
        assertEquals(1, tabs.getTabAt(1)!!.tag)
        // Wraps the first child page of the bottom navigation. Its setters drive the activity's
        // FAB and options menu.
        val shared = FragmentSharedManager(bottom.childFragmentManager.fragments.first())
        // The FAB shows where a page asks for it, but not in edit mode, which swaps search for delete.
        val fab = main.findViewById<View>(R.id.fab)
        shared.setShouldShowFab(true); idle()
        assertEquals(View.VISIBLE, fab.visibility)
        shared.setEditMode(true); idle()
        assertEquals(View.GONE, fab.visibility)
        val menu = shadowOf(main).optionsMenu
        // In edit mode the delete action shows and search is hidden.
        assertTrue(menu.findItem(R.id.action_delete_complete_mode).isVisible)
        assertFalse(menu.findItem(R.id.main_action_search).isVisible)
    }

    @Test
    fun laterRun_savedPinIsAskedBeforeTheMainScreen() {
        // A stored PIN makes the main screen ask for the lock before use.
        prefs.saveBoolean("IS_USER_NOTI_ALLOWED", true)
        prefs.saveStringValue("LockFragment", "1234")
        setNotiAccess(true)
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val main = startMain(shadowOf(app).nextStartedActivity)
        // Drains the recorded requests until the lock request code.
        val ask = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.requestCode == BaseActivity.LOCK_REQUEST_CODE }
        val lock = Robolectric.buildActivity(LockActivity::class.java, ask.intent).setup().get()
        fun type(pin: String) = pin.forEach { d ->
            val pad = lock.findViewById<PinLockView>(R.id.pin_lock_view)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            (0 until pad.childCount).map { pad.getChildAt(it) as TextView }.first { it.text == d.toString() }.performClick()
        }
        // A wrong PIN leaves the lock open; the right one finishes it.
        type("0000")
        assertFalse(lock.isFinishing)
        type("1234")
        assertTrue(lock.isFinishing)
        // Passes on whatever code the lock set. After the correct PIN the main screen stays open.
        shadowOf(main).receiveResult(ask.intent, shadowOf(lock).resultCode, null)
        assertFalse(main.isFinishing)
    }

    @Test
    fun noticeDialogs_doNotShowAgain() {
        prefs.saveBoolean("IS_USER_NOTI_ALLOWED", true)
        // PROTECTED_APPS marks the device guide done; START_NOTICE holds the notice JSON with its
        // link.
        prefs.saveBoolean("PROTECTED_APPS", true)
        prefs.saveStringValue(NotiSaveRepo.START_NOTICE, """{"imageUrl":"","linkUrl":"https://example.com/n"}""")
        setNotiAccess(true)

        var main = startMain()
        var notice = noticeDialog(main)!!
        // Tapping the image opens the notice link and dismisses the popup, but does not stop it
        // showing next time.
        notice.dialog!!.findViewById<View>(R.id.notice_image).performClick()
        assertEquals("https://example.com/n", shadowOf(app).nextStartedActivity.dataString)
        idle()
        assertNull(noticeDialog(main))

        main = startMain()
        // Cancel text is colored, not white.
        assertNotEquals(Color.WHITE, noticeDialog(main)!!.dialog!!.findViewById<TextView>(R.id.cancel_btn).currentTextColor)
        // Cancel sets the do-not-show flag, so the third start shows no notice.
        noticeDialog(main)!!.dialog!!.findViewById<View>(R.id.cancel_btn).performClick()
        idle()
        assertTrue(prefs.isEnabled("START_POPUP_DO_NOT_SHOW_AGAIN", false))
        assertNull(noticeDialog(main))
        assertNull(noticeDialog(startMain()))

        // End notice: "don't show again" is stored with the version only when ticked, and OK closes the screen.
        fun endNotice(flag: Boolean): Pair<NotiSaveActivity, DialogFragment> {
            // The end notice is shown by hand on a fresh main screen.
            val host = startMain()
            // The sixth argument shows or hides the checkbox row; 7 is the version stored when it
            // is ticked.
            val f = NoticeEndDialogFragment.newInstance(NoticeEndInfo(null, "T", "C", "Go", "", flag, 7))
            f.show(host.supportFragmentManager, NoticeEndDialogFragment.TAG)
            idle()
            return host to f
        }
        // var, so the second call can reassign both through the let below.
        var (host, end) = endNotice(false)
        assertNotEquals(Color.WHITE, end.dialog!!.findViewById<TextView>(R.id.ok_btn).currentTextColor)
        assertEquals(View.GONE, end.dialog!!.findViewById<View>(R.id.do_not_show_again_layout).visibility)
        end.dialog!!.findViewById<View>(R.id.ok_btn).performClick()
        assertTrue(host.isFinishing)
        // -1 is the default: nothing was stored because the box was not shown.
        assertEquals(-1, prefs.loadIntValue("POPUP_NOTICE_DO_NOT_SHOW_AGAIN_VERSION", -1))
        endNotice(true).let { (h, e) -> host = h; end = e }
        end.dialog!!.findViewById<View>(R.id.checkbox).performClick()
        end.dialog!!.findViewById<View>(R.id.ok_btn).performClick()
        assertTrue(host.isFinishing)
        assertEquals(7, prefs.loadIntValue("POPUP_NOTICE_DO_NOT_SHOW_AGAIN_VERSION", -1))
    }

    @Test
    fun fcmMessage_postsNotificationThatOpensItsLink() {
        val service = Robolectric.buildService(NotisaveFirebaseMessagingService::class.java).create().get()
        // "gcm.n.e" set to 1 marks a notification message with this title and body; link is an
        // optional data key.
        fun message(link: String?) = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Hello")
            putString("gcm.n.body", "World")
            link?.let { putString("link", it) }
        })
        val system = app.getSystemService(NotificationManager::class.java)
        val manager = shadowOf(system)
        service.onMessageReceived(message(null))
        // Posted under id 0 on the app's channel. Without a link, the immutable content intent
        // opens the app's launcher URI.
        val posted = manager.getNotification(0)
        assertEquals("Notisave_channel", posted.channelId)
        assertEquals("Hello", shadowOf(posted).contentTitle)
        val pending = shadowOf(posted.contentIntent)
        assertTrue(pending.isImmutable)
        assertEquals("notisave://launcher", pending.savedIntent.dataString)
        service.onMessageReceived(message("https://example.com/p"))
        // A second message reuses the same id, so it replaces the first, and its intent carries
        // the link.
        assertEquals(1, manager.size())
        assertEquals("https://example.com/p", shadowOf(manager.getNotification(0).contentIntent).savedIntent.dataString)
        // A data-only message shows nothing new.
        system.cancelAll()
        // With no notification keys the bundle is data only, and nothing is posted.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("link", "x") }))
        assertEquals(0, manager.size())
    }

    @Test
    fun billing_withoutStoreUnpaid_andOnlySignedPurchasesCount() {
        // Turned on first, so the last check proves that a lapsed purchase clears it.
        prefs.saveBoolean("is_ad_block", true)
        val answers = mutableListOf<String>()
        val service = GoogleBillingService(app, prefs)
        service.startConnection(object : BillingService.Listener {
            override fun onProductsLoaded(items: HashMap<String, SkuRowData>) { answers += "products" }
            override fun onPurchasesChecked(subscription: Int) { answers += "checked $subscription" }
            override fun onBillingError(responseCode: Int) { answers += "error $responseCode" }
        })
        idle()
        // No store exists under Robolectric, so the only answer is BILLING_UNAVAILABLE. A purchase
        // then leaves the service unpaid.
        assertEquals(listOf("error ${BillingResponseCode.BILLING_UNAVAILABLE}"), answers)
        assertFalse(service.isAdFree())
        service.purchase(Activity(), BillingService.FOREVER)
        assertFalse(service.isAdFree())

        // A throwaway RSA pair signs the purchase JSON with SHA1withRSA; the Base64 signature is
        // what Purchase carries.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val json = """{"orderId":"o","packageName":"${app.packageName}","productId":"ad_free","purchaseState":0,"purchaseToken":"t","acknowledged":true}"""
        val sig = Signature.getInstance("SHA1withRSA").run { initSign(keys.private); update(json.toByteArray()); Base64.encodeToString(sign(), Base64.NO_WRAP) }
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        // No public key stored: even a signed purchase does not count.
        service.onPurchasesUpdated(ok, mutableListOf(Purchase(json, sig)))
        assertFalse(service.isAdFree())
        prefs.saveStringValue("inapp_public_key", Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP))
        // With the key stored, a corrupted signature is still rejected.
        service.onPurchasesUpdated(ok, mutableListOf(Purchase(json, "bad" + sig)))
        assertFalse(service.isAdFree())
        service.onPurchasesUpdated(ok, mutableListOf(Purchase(json, sig)))
        // A valid signature on ad_free turns ad-free on and stores SUB_FOREVER.
        assertTrue(service.isAdFree())
        assertEquals(BillingService.SUB_FOREVER, prefs.loadIntValue("in_app_subscription_value", 0))
        // A paid state that lapses turns the ad block off again.
        service.onPurchasesUpdated(ok, mutableListOf())
        // The default passed is true, so only a stored false passes this check.
        assertFalse(prefs.isEnabled("is_ad_block", true))
    }
}
