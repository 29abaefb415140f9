/*
 * Turns incoming Firebase Cloud Messaging pushes into local notifications. onMessageReceived logs
 * the sender and the data payload. Only when the message carries a notification block does it call
 * sendNotification, passing the payload's "link" value. sendNotification wraps that link in a view
 * intent, builds a notification on the "Notisave_channel" channel, creates that channel on Android
 * O and later, and posts it. onNewToken only logs the new registration token.
 */
package com.galveno.notisave.manager.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galveno.notisave.R
import logging.Logger

class NotisaveFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Tapping the notification opens whatever activity handles link as a view URI; a null title or
     * body simply leaves that line empty.
     */
    private fun sendNotification(notification: RemoteMessage.Notification, link: String) {
        Logger.d("FCM sendNotification link: $link")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once.
        // Android 12+ requires a mutability flag; nothing fills this intent in, so it is immutable.
        val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        val messageTitle: String? = notification.title
        val messageBody: String? = notification.body

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(
                this,
                "Notisave_channel"
        )
                .setSmallIcon(R.drawable.ic_status)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel ID must equal the builder's "Notisave_channel" or the notification is
            // not shown on these versions; creating an existing channel again does not reset
            // changes the user made to it.
            val channel = NotificationChannel(
                    "Notisave_channel",
                    "Notisave Notification",
                    NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed ID 0 makes each new push replace the previous notification instead of stacking
        // beside it.
        notificationManager.notify(0, notificationBuilder.build())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.d("FCM From: " + remoteMessage.from)

        // FCM 메시지 확인부분입니다.
        // 여기서는 Log로 메시지를 확인할수 있습니다.
        Logger.d("FCM Message data payload: ${remoteMessage.data}")

        val data = remoteMessage.data
        // push notification 이 있는경우 Notification 에 표시한다.
        val notification = remoteMessage.notification
        if (notification != null) {
            val link = data.get("link")

            sendNotification(notification, link ?: "notisave://launcher")
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger.d("onNewToken: $token")
    }
}
