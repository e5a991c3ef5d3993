/*
 * Turns an alarm broadcast into a status-bar notification that opens MainActivity when tapped. On
 * Android O and later, onReceive registers its notification channel, builds an immutable
 * PendingIntent for MainActivity and posts a notification whose text is the intent's "name" extra.
 * Below O it does nothing. Every post uses notification id 0, so a new alarm replaces the previous
 * notification.
 */
package com.chad.mexicocalendario.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.chad.mexicocalendario.R
import com.chad.mexicocalendario.feature.main.MainActivity

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name:CharSequence = "Channel Name"

            // Re-creating a channel that already exists does not duplicate it, so running this on
            // every broadcast is allowed.
            val channel = NotificationChannel( "5467", name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = "Channel Description"

            var notificationManager:NotificationManager? = null
            if (context != null) {
                notificationManager = context.getSystemService( NotificationManager::class.java)
            }
            notificationManager?.createNotificationChannel(channel)

            val resultIntent = Intent(context, MainActivity::class.java)
            // NEW_TASK is required to start an activity from a receiver context, and CLEAR_TASK
            // drops the existing task so MainActivity starts fresh.
            resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            val pendingIntent:PendingIntent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //setting for api level 31 or higher
                pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                    PendingIntent.FLAG_IMMUTABLE)
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }

            // Uses the same channel id registered above; on O and later, a notification posted to
            // an unregistered channel is not shown.
            val builder = NotificationCompat.Builder(context!!, "5467")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent?.getStringExtra("name"))
                .setStyle( NotificationCompat.BigTextStyle().bigText(intent?.getStringExtra("name")))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

            notificationManager!!.notify(0, builder.build())
        }
    }
    companion object{
    }
}
