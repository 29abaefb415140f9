/*
 * Tests how the notification listener service saves posted notifications, skips the ones it should
 * not keep, attaches chat media files and keeps the app list current through its package receiver.
 * Each test runs under Robolectric with its own service instance created in a field, while
 * `FileManager` gives the stored data and `tearDown` releases it so the next test starts from a
 * new store. The `post` helper drives the real entry point, `onNotificationPosted`, and then waits
 * twice: first on the service's `worker` executor, then on the main looper. Only after both waits
 * are the database and broadcast assertions meaningful.
 */
package com.galveno.notisave.service

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.robolectric.RuntimeEnvironment
import com.galveno.notisave.receiver.AppReceiver
import com.galveno.notisave.third_party.chat.module.ChatFileFactory
import com.galveno.notisave.third_party.chat.utils.FuncRuleParser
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
import org.robolectric.Shadows.shadowOf
import pref.PrefManager
import presenter.NotiPresenter
import util.Constants
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotiCatchServiceTest {
    init { // screens of earlier tests in this JVM still listen for the listener's broadcasts
        // Setting the static instance field to null makes the next `getInstance` build a new
        // manager with no receivers registered.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each access calls `getInstance` again and picks up
     * the store created after `release` in `tearDown`.
     */
    private val db get() = FileManager.getInstance(context)
    /**
     * JUnit makes a new test-class instance per test, so every test gets a freshly created
     * service.
     */
    private val service = Robolectric.buildService(NotiCatchService::class.java).create().get()

    @After
    fun tearDown() = FileManager.release()

    /**
     * Builds a notification titled "Ann" whose `when` and post time are both `at`, so two calls
     * with the same package, id and `at` give the same key.
     */
    private fun sbn(pkg: String, id: Int, text: String, flags: Int = 0, at: Long = System.currentTimeMillis()): StatusBarNotification {
        val n = Notification.Builder(context, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Ann").setContentText(text).setWhen(at).build()
        // Extra flags such as ongoing or group summary are ORed onto the built flags and not put
        // in their place.
        n.flags = n.flags or flags
        @Suppress("DEPRECATION")
        return StatusBarNotification(pkg, pkg, id, null, 0, 0, 0, n, Process.myUserHandle(), at)
    }

    /** Posts as Android does and waits for the listener's work (and chat searches due within waitMs). */
    private fun post(sbn: StatusBarNotification, waitMs: Long = 0) {
        service.onNotificationPosted(sbn)
        // Blocks until an empty task scheduled `waitMs` later has run on `worker`, so the posting
        // work queued before it, and chat searches due within that delay, have had their turn.
        NotiCatchService.worker.schedule({}, waitMs, TimeUnit.MILLISECONDS).get()
        // Delivers main-thread work, such as the local broadcast the test receiver listens for.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun postedNotificationIsSavedCountedUnreadAndAnnounced() {
        val got = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { got.add(i) }
        }, IntentFilter(NotiCatchService.ACTION_NEW_NOTI))
        // Cleared first, so the `assertTrue` after the post shows that saving the notification set
        // the flag.
        Constants.AppFlags.lv0 = false

        post(sbn("com.example.mail", 1, "Lunch at noon?"))

        // `single()` fails on zero or on several rows, so this also checks that exactly one
        // notification was stored.
        val saved = db.getAppNotis(db.getAppId("com.example.mail"), 0, 0).single()
        assertEquals("Ann", saved.title)
        assertEquals("Lunch at noon?", saved.content)
        assertEquals("Ann", saved.devTitle)
        assertEquals(1, db.getUnreadCount(0, -1))
        assertTrue(Constants.AppFlags.lv0)
        // Both extras default to -1, so a missing extra cannot match the saved ids.
        assertEquals(saved.notiId, got.single().getIntExtra(NotiPresenter.EXTRA_NOTI_ID, -1))
        assertEquals(saved.appId, got.single().getIntExtra(NotiPresenter.EXTRA_APP_ID, -1))
    }

    @Test
    fun appNotToSaveIsNotSaved() {
        // `addApp` returns the new app id, which is then marked as not to be saved.
        db.setAppSave(db.addApp("com.example.games", "Games"), false)

        post(sbn("com.example.games", 1, "Your energy is full"))

        // The count covers all apps, so 0 means nothing was stored anywhere.
        assertEquals(0, db.getNotiCount())
    }

    @Test
    fun chatFileMessageGetsItsFile() {
        val dir = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images").apply { mkdirs() }
        // The file exists before the post, so the delayed file search can find it.
        val photo = File(dir, "IMG-20240101-WA0001.jpg").apply { writeBytes(ByteArray(10)) }

        // 3500 ms of waiting lets the delayed chat file search run before the assertions.
        post(sbn("com.whatsapp", 7, "📷 Photo"), waitMs = 3500)

        val saved = db.getAppNotis(db.getAppId("com.whatsapp"), 0, 0).single()
        // The kind is stored as the enum ordinal.
        assertEquals(Constants.NotiKind.message.ordinal, saved.kind)
        assertEquals(photo.path, saved.filePath)
        assertEquals("IMAGE", saved.mediaType)
    }

    @Test
    fun appReceiverKeepsTheAppList() {
        val pkg = "com.example.notes"
        // Installs the package in the shadow package manager, so the receiver can look up its
        // label "Notes".
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "Notes" }
        })
        fun receive(action: String) = context.sendBroadcast(Intent(action, Uri.parse("package:$pkg"))).also { shadowOf(Looper.getMainLooper()).idle() }
        // Counts only `AppReceiver` registrations, whether from the manifest or made at runtime.
        fun listening() = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.count { it.broadcastReceiver is AppReceiver }
        // Baseline before connecting, so the later checks measure only the receiver the listener
        // adds.
        val manifestOnly = listening()
        service.onListenerConnected() // the listener registers its AppReceiver while it is connected
        assertEquals(manifestOnly + 1, listening())
        // Polls every 20 ms for up to 5 s because the receiver stores its change off the calling
        // thread; on timeout the assertion that follows fails.
        fun waitFor(check: () -> Boolean) {
            val end = System.currentTimeMillis() + 5000
            while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        }

        receive(Intent.ACTION_PACKAGE_ADDED)
        waitFor { db.getApps().any { it.packageName == pkg } }
        assertEquals("Notes", db.getApps().single { it.packageName == pkg }.appName)

        receive(Intent.ACTION_PACKAGE_REMOVED)
        waitFor { db.getApps().none { it.packageName == pkg } }
        assertTrue(db.getApps().none { it.packageName == pkg })
        // After removal the app leaves `getApps` but still has a positive id, so its saved
        // notifications keep their owner.
        assertTrue(db.getAppId(pkg) > 0)
        service.onListenerDisconnected()
        // Disconnecting removes exactly the receiver that connecting added.
        assertEquals(manifestOnly, listening())
    }

    @Test
    fun listenerRules() {
        // own, ongoing and summary notifications, and a repost of a saved one, are not saved again
        post(sbn(context.packageName, 1, "own"))
        post(sbn("com.example.player", 2, "Playing", Notification.FLAG_ONGOING_EVENT))
        post(sbn("com.example.chat", 3, "2 new messages", Notification.FLAG_GROUP_SUMMARY))
        // A fixed post time of 1000 makes the repost below carry the same key.
        val first = sbn("com.example.chat", 4, "hi", at = 1_000L)
        post(first)
        post(first)
        // Of the five posts above, only the first post of `first` is stored.
        assertEquals(1, db.getNotiCount())

        // delete waits for undo; undo brings it back; purge removes it
        val id = db.getNotiByKey(first.key)!!.notiId
        db.setNotisDeleted(intArrayOf(id), true)
        assertNull(db.getNoti(id))
        db.setNotisDeleted(intArrayOf(id), false)
        assertNotNull(db.getNoti(id))
        db.markRead(0, null, -1)
        assertEquals(0, db.getUnreadCount(0, -1))
        db.setNotisDeleted(intArrayOf(id), true)
        // Purging removes rows marked deleted for good, so the undo that follows has nothing to
        // bring back.
        db.purgeDeleted()
        db.setNotisDeleted(intArrayOf(id), false)
        assertNull(db.getNoti(id))

        // a file message whose folder is missing saves the message without a file
        post(sbn("org.telegram.messenger", 5, "Video"), waitMs = 3500)
        assertNull(db.getAppNotis(db.getAppId("org.telegram.messenger"), 0, 0).single().filePath)

        // every shipped rule names a chat module
        val rules = NotiCatchService.loadRules(context)
        assertEquals(setOf("com.kakao.talk", "jp.naver.line.android", "org.telegram.messenger", "com.whatsapp"), rules.keys)
        rules.values.flatten().forEach {
            // Each shipped rule must give a module from the factory, and its path base must not be
            // empty.
            assertNotNull(ChatFileFactory.create(it.moduleType, it.mediaType, it.pathRule, FuncRuleParser(), PrefManager.getInstance(context)))
            assertFalse(it.pathRule.base.isEmpty())
        }
    }
}
