/*
 * Registers and removes exact wake-up alarms that deliver a reminder's id to ReminderReceiver.
 * Each alarm's PendingIntent uses the reminder id as its request code. Cancelling rebuilds an
 * equal intent without extras, and it still matches because PendingIntent matching ignores extras.
 * reschedule relies on cancelAlarm and scheduleAlarm building the same intent.
 */
package in.fenridex.remindme.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import in.fenridex.remindme.LApplication;
import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.utils.AppUtils;

public class AlarmScheduler {
  private static final String TAG = "AlarmScheduler";

  /**
   * Works from the id alone, so a reminder can be unscheduled without loading it. The request code
   * must equal the id used when scheduling, or nothing is cancelled.
   */
  public static void cancelAlarmById(int reminderId) {
    AlarmManager alarmManager =
      (AlarmManager) LApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(LApplication.getAppContext(), ReminderReceiver.class);
    PendingIntent pendingIntent =
      PendingIntent.getBroadcast(
        LApplication.getAppContext(), reminderId, intent, AppUtils.getPendingIntentFlags());
    alarmManager.cancel(pendingIntent);
  }

  public static void scheduleAlarm(Reminder reminder) {
    AlarmManager alarmManager =
      (AlarmManager) LApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(LApplication.getAppContext(), ReminderReceiver.class);
    intent.putExtra("reminder_key", reminder.getId());
    PendingIntent pendingIntent =
      PendingIntent.getBroadcast(
        LApplication.getAppContext(), reminder.getId(), intent, AppUtils.getPendingIntentFlags());
    // Fires at a wall-clock time in milliseconds and wakes the device. ReminderReceiver reads the
    // id back from the "reminder_key" extra.
    alarmManager.setExact(AlarmManager.RTC_WAKEUP, reminder.getTimeMillis(), pendingIntent);
  }

  public static void reschedule(Reminder reminder) {
    cancelAlarm(reminder);
    scheduleAlarm(reminder);
  }

  public static void cancelAlarm(Reminder reminder) {
    AlarmManager alarmManager =
      (AlarmManager) LApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(LApplication.getAppContext(), ReminderReceiver.class);
    PendingIntent pendingIntent =
      PendingIntent.getBroadcast(
        LApplication.getAppContext(), reminder.getId(), intent, AppUtils.getPendingIntentFlags());
    alarmManager.cancel(pendingIntent);
  }
}
