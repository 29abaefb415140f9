/*
 * Listens to notifications posted on the device, keeps the ones with a title or text, and turns
 * each into a NotificationEntity on the main callback. Saving then runs on the single worker
 * thread. After each save, the screens get a broadcast, and every chat rule of the package that
 * takes the message for a file schedules a delayed search that attaches the first media file it
 * finds. Removal only drops the stored reply action and announces the saved row. The worker,
 * replyActions and the lazily read rules are the shared state, and the receivers are registered
 * only between onListenerConnected and onListenerDisconnected.
 */
package com.galveno.notisave.service

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.graphics.drawable.toBitmap
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galveno.notisave.data.NotificationEntity
import com.galveno.notisave.data.source.repository.NotiCatchRepo
import com.galveno.notisave.data.toNotiModel
import com.galveno.notisave.receiver.AppReceiver
import com.galveno.notisave.third_party.chat.data.FileMatcherRule
import com.galveno.notisave.third_party.chat.data.SBNInfo
import com.galveno.notisave.third_party.chat.module.ChatFileFactory
import com.galveno.notisave.third_party.chat.utils.FuncRuleParser
import com.galveno.notisave.third_party.chat.utils.MessageChecker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import data.NotiRepository
import logging.Logger
import manager.AppPackageManager
import pref.PrefManager
import presenter.NotiPresenter
import util.Constants
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The notification listener: saves what other apps post (FileManager through NotiRepository),
 * finds the media file a chat app's message announces, and tells the screens.
 */
class NotiCatchService : NotificationListenerService() {

    companion object {
        /** Asset with the chat-media rules: package name → list of FileMatcherRule. */
        const val RULES_ASSET = "chat_rules.json"

        /** The values of NotiSaveActivity.ACTION_BROADCAST_NEW_NOTI and ACTION_BROADCAST_REMOVE_NOTI. */
        const val ACTION_NEW_NOTI = "notisave_new_noti"
        const val ACTION_REMOVE_NOTI = "notisave_remove_noti"

        /** All saving and file searching runs here, in order; chat searches wait for their rule's delay. */
        @JvmField
        val worker = Executors.newSingleThreadScheduledExecutor()

        /** Reply action (one with a RemoteInput) of each posted notification by key, for Lv2's reply bar. */
        @JvmField
        val replyActions = java.util.concurrent.ConcurrentHashMap<String, Notification.Action>()

        /**
         * Any failure, such as a missing asset or bad JSON, yields an empty map, so notifications
         * are still saved but no media search runs.
         */
        @JvmStatic
        fun loadRules(context: Context): Map<String, List<FileMatcherRule>> = try {
            context.assets.open(RULES_ASSET).reader().use {
                Gson().fromJson(it, object : TypeToken<Map<String, List<FileMatcherRule>>>() {}.type)
            }
        } catch (e: Exception) {
            Logger.LOGW("NotiCatchService", "no chat rules: $e")
            emptyMap()
        }
    }

    /**
     * The asset is read once per service instance, on the first notification that needs it.
     */
    private val rules by lazy { loadRules(this) }

    /** NotiSaveActivity.clearNotiAll: clear the status bar. */
    private val clearReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // A refused cancel only logs a warning instead of crashing the receiver.
                cancelAllNotifications()
            } catch (e: SecurityException) {
                Logger.LOGW("NotiCatchService", "clear: $e")
            }
        }
    }

    /** Package changes reach a manifest receiver no more (target SDK 26+); registered while connected. */
    private val appReceiver = AppReceiver()

    override fun onListenerConnected() {
        // Paired with the unregister calls in onListenerDisconnected; the two must stay in step or
        // unregistering throws.
        LocalBroadcastManager.getInstance(this).registerReceiver(clearReceiver, IntentFilter("Msg_service"))
        registerReceiver(appReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addAction(Intent.ACTION_PACKAGE_REPLACED)
            // Package broadcasts carry a package: data URI, and the filter matches them only with
            // this scheme.
            addDataScheme("package")
        })
    }

    override fun onListenerDisconnected() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearReceiver)
        unregisterReceiver(appReceiver)
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val n = sbn.notification
        // This app's own notification, group summaries (they repeat their children) and ongoing
        // ones (players, downloads, which update all the time) are not saved.
        if (sbn.packageName == packageName || n.flags and (Notification.FLAG_GROUP_SUMMARY or Notification.FLAG_ONGOING_EVENT) != 0) return
        val e = n.extras
        val title = e.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: ""
        // The expanded big text is preferred, so long messages are kept whole rather than cut to
        // the one-line text.
        val content = (e.getCharSequence(Notification.EXTRA_BIG_TEXT) ?: e.getCharSequence(Notification.EXTRA_TEXT))?.toString() ?: ""
        // A notification with neither a title nor text has nothing to save.
        if (title.isBlank() && content.isBlank()) return
        val subTitle = (e.getCharSequence(Notification.EXTRA_SUB_TEXT) ?: e.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE))?.toString() ?: ""
        // The rules are keyed by package name; with none, the kind depends only on the category
        // and no file search is scheduled.
        val chatRules = rules[sbn.packageName].orEmpty()
        val largeIcon = if (Build.VERSION.SDK_INT >= 23) n.getLargeIcon() else null
        // notiAt falls back to the post time when the notification gives no time of its own (when
        // ≤ 0). devTitle is the subtitle, or the title when the subtitle is empty.
        val entity = NotificationEntity(
            packageName = sbn.packageName, title = title, subTitle = subTitle,
            devTitle = subTitle.ifEmpty { title }, content = content,
            notiAt = if (n.`when` > 0) n.`when` else sbn.postTime, key = sbn.key, tag = sbn.tag, sbnId = sbn.id,
            kind = (if (chatRules.isNotEmpty() || n.category == Notification.CATEGORY_MESSAGE) Constants.NotiKind.message else Constants.NotiKind.notification).ordinal,
            isLargeIcon = largeIcon != null, bgColor = n.color
        )
        // Only the first action that accepts typed input is kept for the reply bar.
        n.actions?.firstOrNull { !it.remoteInputs.isNullOrEmpty() }?.let { replyActions[sbn.key] = it }
        val info = SBNInfo.from(sbn)
        // The icon prefers the large one and falls back to the small icon; before API 23 neither
        // can be read.
        val icon = if (Build.VERSION.SDK_INT >= 23) largeIcon ?: n.smallIcon else null
        // The single-thread worker keeps saves in arrival order and off the main thread.
        worker.execute { save(entity, icon, info, chatRules) }
    }

    private fun save(entity: NotificationEntity, icon: Icon?, info: SBNInfo, chatRules: List<FileMatcherRule>) {
        val repo = NotiRepository.getInstance(this)
        val id = repo.save(entity, AppPackageManager.getInstance(this).getAppName(entity.packageName))
        // A negative id stops here: no icon, no broadcast and no file search.
        if (id < 0) return
        try {
            // A failing icon load is only logged, so the notification is still announced.
            icon?.loadDrawable(this)?.let { NotiCatchRepo(this).saveIcon(id, it.toBitmap()) }
        } catch (ex: RuntimeException) {
            Logger.LOGW("NotiCatchService", "icon: $ex")
        }
        tell(ACTION_NEW_NOTI, entity)
        val noti = entity.toNotiModel()
        // One parser is shared by the message check and the delayed search of every rule.
        val parser = FuncRuleParser()
        for (rule in chatRules) {
            // A rule that throws counts as "not a file message".
            val isFile = try { MessageChecker(parser).isFileMsg(info, noti, rule.messageRule) } catch (ex: RuntimeException) { false }
            // The delay is in milliseconds; for example, 1500 runs the search 1.5 s later, on the
            // same worker, behind every save already queued.
            if (isFile) worker.schedule({ attachFile(entity, info, rule, parser) }, rule.delay.toLong(), TimeUnit.MILLISECONDS)
        }
    }

    /** Attaches the first file the rule's chat module finds for the notification. */
    private fun attachFile(entity: NotificationEntity, info: SBNInfo, rule: FileMatcherRule, parser: FuncRuleParser) {
        // When several rules scheduled searches, the first one to attach a file wins and the rest
        // stop here.
        if (NotiRepository.getInstance(this).getNoti(entity.notiId)?.filePath != null) return
        val file = try {
            // The factory may return null for a module it does not build, which ends in the same
            // return as finding no file.
            ChatFileFactory.create(rule.moduleType, rule.mediaType, rule.pathRule, parser, PrefManager.getInstance(this))
                ?.getFiles(info, entity.toNotiModel())?.firstOrNull()
        } catch (ex: Exception) {
            Logger.LOGW("NotiCatchService", "chat files: $ex")
            null
        } ?: return
        NotiRepository.getInstance(this).attachFile(entity.notiId, file.file.path, file.mediaType.name)
        // Announced a second time so open lists reload and show the attached file.
        tell(ACTION_NEW_NOTI, entity)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        val key = sbn.key
        // The reply action goes at once; the lookup runs on the worker, behind any save of the
        // same key still queued.
        replyActions.remove(key)
        worker.execute {
            NotiRepository.getInstance(this).getNotiByKey(key)?.let { tell(ACTION_REMOVE_NOTI, it) }
        }
    }

    /** Sets the lists' refresh flags and sends the local broadcast the main screen passes on as a RefreshEvent. */
    private fun tell(action: String, noti: NotificationEntity) {
        // All list flags are raised before the broadcast, so any list opened later also reloads.
        Constants.AppFlags.lv0 = true
        Constants.AppFlags.lv1 = true
        Constants.AppFlags.lv2 = true
        Constants.AppFlags.unread = true
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(action)
            .putExtra(NotiPresenter.EXTRA_APP_ID, noti.appId)
            .putExtra(NotiPresenter.EXTRA_NOTI_ID, noti.notiId)
            .putExtra(NotiPresenter.EXTRA_TITLE, noti.devTitle))
    }
}
