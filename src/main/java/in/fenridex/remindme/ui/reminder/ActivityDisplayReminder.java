/*
 * Opens for the reminder key passed in the intent, shows that reminder's text and due time, and
 * offers Snooze and Done. Both buttons hand the choice to NotificationActionReceiver by broadcast
 * and then close the screen, so they take the same path as the notification's actions. AlarmsTest
 * shows this screen starting instead of a notification before Android 10.
 */
package in.fenridex.remindme.ui.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import in.fenridex.remindme.R;
import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.service.NotificationActionReceiver;
import in.fenridex.remindme.ui.ActivityBase;
import in.fenridex.remindme.utils.AppUtils;

/**
 * Shows a fired reminder. Snooze and Done act as the notification's actions do.
 */
public class ActivityDisplayReminder extends ActivityBase {

    private int reminderId;

    /**
     * Sends the same reminder_key extra the activity was opened with, then finishes, so a button
     * press always leaves the screen.
     */
    private void sendAction(String action) {
        Intent intent = new Intent(this, NotificationActionReceiver.class);
        intent.setAction(action);
        intent.putExtra("reminder_key", reminderId);
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_reminder);
        setupToolbar(getString(R.string.app_name), false);

        reminderId = getIntent().getIntExtra("reminder_key", 0);
        Reminder reminder = ReminderRepository.findById(reminderId);
        // A missing or deleted reminder ends the activity before any view is filled or any button
        // is wired.
        if (reminder == null) {
            finish();
            return;
        }
        long time = reminder.getTimeInMillis();
        ((TextView) findViewById(R.id.tv_sub_title)).setText(reminder.getText());
        ((TextView) findViewById(R.id.tv_time)).setText(AppUtils.getRelativeDate(time).getText() + ", " + AppUtils.formatTime(time));

        // The action strings must match what NotificationActionReceiver checks for.
        findViewById(R.id.btn_snooze).setOnClickListener(v -> sendAction("snooze"));
        findViewById(R.id.btn_done).setOnClickListener(v -> sendAction("done"));

        loadBannerAd(findViewById(R.id.ll_ad_holder_bottom), "banner_ad_reminder_bottom", "v3_banner_ad_reminder_bottom");
    }
}
