/*
 * Handles a fired reminder alarm by loading the reminder from the id extra. If the reminder exists
 * and is not completed, it starts sound and vibration, posts a CountEvent, marks the reminder
 * completed and shows it to the user. On Android 10 and newer it posts a full-screen notification
 * with SNOOZE and DONE buttons and briefly wakes the screen. On older versions it opens the
 * display activity directly.
 */
package in.fenridex.remindme.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import in.fenridex.remindme.R;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.data.events.CountEvent;
import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.ui.reminder.ActivityDisplayReminder;
import in.fenridex.remindme.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class ReminderReceiver extends BroadcastReceiver {
    private static final String TAG = "ReminderReceiver";

    private void showNotification(Context context, Reminder reminder) {
        Intent resultIntent = new Intent(context, ActivityDisplayReminder.class);
        resultIntent.putExtra("reminder_key", reminder.getId());
        resultIntent.putExtra("is_from_notifications", true);
        // Request codes are offset from the id: +101 here and +102 for the buttons. This keeps
        // them apart from the alarm's PendingIntent, which uses the bare id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (reminder.getId() + 101), resultIntent, AppUtils.getPendingIntentFlags());

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("remind_me_notifications_v4", "Remind Me Notifications", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            // The channel plays no sound of its own; the audio comes from ReminderAlerter, which
            // is started before this notification is built.
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
        }

        Intent snoozeIntent = new Intent(context, NotificationActionReceiver.class);
        snoozeIntent.putExtra("reminder_key", reminder.getId());
        snoozeIntent.setAction("snooze");
        PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context, (reminder.getId() + 102), snoozeIntent, AppUtils.getPendingIntentFlags());

        Intent doneIntent = new Intent(context, NotificationActionReceiver.class);
        doneIntent.putExtra("reminder_key", reminder.getId());
        doneIntent.setAction("done");
        // This shares request code id+102 with the snooze intent. The different actions make the
        // two PendingIntents distinct, so each button delivers its own action.
        PendingIntent doneReminderPendingIntent = PendingIntent.getBroadcast(context, (reminder.getId() + 102), doneIntent, AppUtils.getPendingIntentFlags());

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "remind_me_notifications_v4")
                        .setSmallIcon(R.drawable.alarm_check)
                        .setContentTitle(reminder.getText())
                        .setFullScreenIntent(resultPendingIntent, true)
                        .addAction(R.drawable.app_icon, Html.fromHtml("SNOOZE"), snoozePendingIntent)
                        .addAction(R.drawable.app_icon, Html.fromHtml("<b><font color=\"#4CAF50\">DONE</font></b>"), doneReminderPendingIntent)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setOngoing(false)
                        .setAutoCancel(true);

        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Posted under the reminder id, which is the same id NotificationActionReceiver cancels
        // when a button is tapped.
        mNotificationManager.notify(reminder.getId(), mBuilder.build());
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn;
            // isInteractive exists from API 20; below that the older isScreenOn is used.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOn = pm.isInteractive();
            } else {
                isScreenOn = pm.isScreenOn();
            }

            // Briefly turn the screen on when it is off.
            if (!isScreenOn) {
                @SuppressWarnings("deprecation")
                final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myApp:notificationLock");
                // The timeout releases the lock by itself after 3 seconds, so no release call
                // follows.
                wl.acquire(3000);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int reminderKey = intent.getIntExtra("reminder_key", 0);

        Reminder reminder = ReminderRepository.findById(reminderKey);
        // The reminder is marked completed right after alerting. Because of that, this check stops
        // a repeated delivery for the same reminder from alerting twice.
        if (reminder != null && !reminder.isCompleted()) {
            ReminderAlerter.getInstance().alert(context, reminder);
            EventBus.getDefault().post(new CountEvent(reminderKey));
            ReminderRepository.completeReminder(reminder, true);

            // From Android 10, starting an activity from the background is restricted, so the
            // full-screen notification is used instead. The NEW_TASK flag below is required
            // because a receiver's context is not an activity.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                showNotification(context, reminder);
            } else {
                Intent activityIntent = new Intent(context, ActivityDisplayReminder.class);
                activityIntent.putExtra("reminder_key", reminderKey);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(activityIntent);
            }
        }
    }
}
