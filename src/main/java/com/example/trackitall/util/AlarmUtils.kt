/*
 * Schedules one weekly repeating wake-up alarm for each given weekday. Each alarm sends a
 * broadcast to ReminderReceiver carrying the message and an id. Scheduling again with the same
 * request code replaces the earlier alarms.
 */
package com.example.trackitall.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar

fun scheduleAlarm(context: Context, hour: Int, minute: Int, daysOfWeek: List<Int>, message: String, requestCode: Int) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    daysOfWeek.forEach { day ->
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            putExtra("message", message)
            // The weekday (1..7) is added to requestCode, so requestCode 100 gives ids 101..107,
            // which ReminderReceiver reads as Start.
            putExtra("id", requestCode + day)
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode + day,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val calendar = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            set(Calendar.DAY_OF_WEEK, day)
            // Setting the weekday stays within the current week, so a time already past is pushed
            // one week ahead.
            if (before(Calendar.getInstance())) {
                add(Calendar.WEEK_OF_YEAR, 1)
            }
        }

        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY * 7,
            pendingIntent
        )
    }
}
