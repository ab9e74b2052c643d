/*
 * Re-registers alarms for all active reminders when its broadcast arrives, since AlarmManager
 * alarms do not survive a device reboot.
 */
package in.fenridex.remindme.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.fenridex.remindme.data.helpers.ReminderRepository;

public class BootCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ReminderRepository.rescheduleActive();
    }
}
