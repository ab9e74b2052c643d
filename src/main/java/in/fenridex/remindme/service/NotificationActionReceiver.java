/*
 * Handles the SNOOZE and DONE buttons of a reminder notification. Both buttons dismiss the
 * notification and silence the shared alerter; only snooze also reschedules the reminder and
 * confirms with a toast.
 */
package in.fenridex.remindme.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.utils.Toaster;

public class NotificationActionReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null) {
      int reminderId = intent.getIntExtra("reminder_key", -1);
      // -1 means the extra is missing, and ids of zero or below are ignored too. The notification
      // was posted under the reminder id, so the same id cancels it.
      if (reminderId > 0) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(reminderId);
        ReminderAlerter.getInstance().stop();
        String action = intent.getAction();
        if (action != null) {
          if (action.equals("snooze")) {
            ReminderRepository.snoozeById(reminderId);
            // The duration is read from preferences only to word the toast, with 5 as the default.
            // A value of 1 gives "Reminding in 1 minute"; any other value uses "minutes".
            int snoozeDuration = Prefs.getInt("key_snooze_duration", 5);
            if (1 == snoozeDuration) {
              Toaster.showToastMessage("Reminding in " + snoozeDuration + " minute");
            } else {
              Toaster.showToastMessage("Reminding in " + snoozeDuration + " minutes");
            }
          }
        }
      }
    }
  }
}
