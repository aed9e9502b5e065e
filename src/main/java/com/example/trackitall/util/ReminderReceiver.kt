/*
 * Turns an alarm broadcast into a notification unless today's log already has the matching entry.
 * The id decides whether the reminder is for Start or Stop, and the log check reads azb_log.txt.
 * The notification opens MainActivity when tapped and is posted only if notification permission is
 * held.
 */
package com.example.trackitall.util

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.trackitall.MainActivity
import com.example.trackitall.R
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts without a message are ignored. A missing id defaults to 0, which counts as
        // Stop.
        val message = intent.getStringExtra("message") ?: return
        val notificationId = intent.getIntExtra("id", 0)
        val type = if (notificationId in 100..199) "Start" else "Stop"

        if (hasEntryForToday(context, type)) {
            Log.i("ReminderReceiver", "\u23e9 Keine Benachrichtigung n\u00f6tig: $type bereits eingetragen.")
            return
        }


        val intentActivity = Intent(context, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intentActivity,
            PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, "zeamex_channel")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Zeamex")
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        if (hasNotificationPermission(context)) {
            try {
                // The id is the scheduling code plus the weekday, so each weekday's reminder
                // replaces only its own earlier notification.
                NotificationManagerCompat.from(context)
                    .notify(notificationId, builder.build())
            } catch (e: SecurityException) {
                // A SecurityException is caught and shown as a short toast rather than propagated.
                Toast.makeText(context, "Benachrichtigung fehlgeschlagen", Toast.LENGTH_SHORT).show()
            }
        }
    }



    private fun hasEntryForToday(context: Context, type: String): Boolean {
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        if (!file.exists()) return false

        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        // A line counts when it starts with the type and contains today's date as dd.MM.yyyy
        // anywhere in it.
        return file.readLines().any { line ->
            line.contains(today) && line.startsWith(type)
        }
    }

    private fun hasNotificationPermission(context: Context): Boolean {
        // Below API 33 posting needs no runtime permission, so only newer versions check
        // POST_NOTIFICATIONS.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

}
