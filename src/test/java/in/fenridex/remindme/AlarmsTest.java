/*
 * Runs the reminder alarm path under Robolectric. Reminders are saved through ReminderRepository
 * and their alarms fired from the shadow AlarmManager. The results are checked on media players,
 * the vibrator, notifications, toasts and the database. Each test starts from a fresh process
 * state and a stopped ReminderAlerter, so no ringing or saved rows carry over. fire and ringOut
 * drive the main looper by hand because the receivers and the ring timer run there. The tests
 * cover scheduling, ringing rules, repeat roll-forward, snooze and done, and setting alarms again
 * after boot.
 */
package in.fenridex.remindme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.service.ReminderAlerter;
import in.fenridex.remindme.service.ReminderReceiver;
import in.fenridex.remindme.ui.reminder.ActivityDisplayReminder;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * One hour in milliseconds; every reminder is due one or two hours ahead, so none is already
     * past when saved.
     */
    private static final long HOUR = 3_600_000L;
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    /**
     * Filled by the create listener in setUp, so ringing() can inspect every player the alert code
     * makes.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        // Stops the shared alerter instance so a ringtone or vibration left from an earlier test
        // cannot make ringing() or vibrating() true.
        ReminderAlerter.getInstance().stop();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Every sound opens as a ten-minute clip; the players the ringtones make are kept.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives the alarm stream a volume of 5, so every test runs with an audible alarm stream.
        audio().setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Every saved reminder rings for 20 seconds with vibration on. As the tests show, an empty
     * ringtone URI plays a sound, while the none string turns sound off.
     */
    private Reminder save(String text, long time, String repeat, String ringtoneUri) {
        Reminder reminder = new Reminder();
        reminder.setText(text);
        reminder.setReminderDateTime(time);
        reminder.setRepeatType(repeat);
        reminder.setRingtoneUri(ringtoneUri);
        reminder.setRingDuration(20);
        reminder.setVibrationEnabled(true);
        ReminderRepository.saveReminder(reminder);
        return reminder;
    }

    /**
     * Finds the alarm whose PendingIntent request code equals the reminder key, and returns null
     * when no such alarm is set.
     */
    private ScheduledAlarm alarmOf(int id) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) return alarm;
        }
        return null;
    }

    /**
     * fireAlarm only sends the PendingIntent; idling the main looper runs the receiver that the
     * intent reaches.
     */
    private void fire(int id) {
        alarms.fireAlarm(alarmOf(id));
        ShadowLooper.idleMainLooper();
    }

    /** A ringtone player is started on the alarm stream. */
    private boolean ringing() {
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED
                    && shadow.getAudioAttributes().getUsage() == AudioAttributes.USAGE_ALARM) return true;
        }
        return false;
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * Advances 20 seconds, the ring duration every save uses, so the alert has ended before the
     * next step.
     */
    private void ringOut() {
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
    }

    @Test
    public void savingEditingAndDeletingSetTheOneExactAlarm() {
        long time = System.currentTimeMillis() + HOUR;
        Reminder reminder = save("Call mum", time, "", "");
        // Saving sets exactly one exact RTC_WAKEUP alarm at the due time.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarmOf(reminder.getId());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(time, alarm.triggerAtTime);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());

        reminder.setReminderDateTime(time + HOUR);
        ReminderRepository.saveReminder(reminder);
        // Saving the same reminder again moves its one alarm instead of adding a second, since
        // both use the same request code.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(time + HOUR, alarmOf(reminder.getId()).triggerAtTime);

        ReminderRepository.deleteById(reminder.getId());
        // Deleting the reminder also cancels its alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedAlarmRingsCompletesRollsForwardAndNotifies() {
        long time = System.currentTimeMillis() + HOUR;
        // Hourly: firing completes this row and saves a new one due one hour later.
        int id = save("Water plants", time, "Hourly", "").getId();
        fire(id);

        assertTrue(ringing());
        assertTrue(vibrating());
        assertTrue(ReminderRepository.findById(id).isCompleted());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The only alarm left belongs to the new row, so its request code gives the new key.
        int nextId = shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode();
        Reminder next = ReminderRepository.findById(nextId);
        assertEquals("Water plants", next.getText());
        assertEquals(time + HOUR, next.getTime());
        assertEquals(time + HOUR, alarmOf(nextId).triggerAtTime);
        assertFalse(next.isCompleted());

        Notification notification = notifications.getNotification(id);
        assertEquals("Water plants", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Snooze is at index 0 and Done at index 1; the snooze test sends the actions by these
        // indexes.
        assertEquals("SNOOZE", notification.actions[0].title.toString());
        assertEquals("DONE", notification.actions[1].title.toString());

        // At 19 seconds into the 20-second ring the sound still plays; one more second ends sound
        // and vibration together.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertTrue(ringing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ringing());
        assertFalse(vibrating());
    }

    @Test
    public void alertFollowsRingtoneAndRingerModeAndSkipsDoneOrMissingReminders() {
        long time = System.currentTimeMillis() + HOUR;
        // The none ringtone gives vibration alone, which stops when the ring time runs out.
        fire(save("Quiet", time, "", app.getString(R.string.none)).getId());
        assertFalse(ringing());
        assertTrue(vibrating());
        ringOut();
        assertFalse(vibrating());

        // Silent ringer mode: no sound, but vibration still runs.
        audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
        fire(save("Silent", time, "", "").getId());
        assertFalse(ringing());
        assertTrue(vibrating());
        ringOut();
        assertFalse(vibrating());

        // Vibrate ringer mode with ringInSilentMode set: the sound plays anyway.
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Reminder loud = save("Loud anyway", time, "", "");
        loud.setRingInSilentMode(true);
        ReminderRepository.saveReminder(loud);
        fire(loud.getId());
        assertTrue(ringing());
        ringOut();

        // Already completed (its alarm came again), and no such reminder: nothing happens.
        Intent again = new Intent(app, ReminderReceiver.class).putExtra("reminder_key", loud.getId());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // onReceive is called directly, so no looper idling is needed. The notifications were
        // cleared first, so the size check below counts only what these two calls make.
        new ReminderReceiver().onReceive(app, again);
        new ReminderReceiver().onReceive(app, again.putExtra("reminder_key", 999));
        assertFalse(ringing());
        assertEquals(0, notifications.size());

        // Before Android 10 the display screen opens instead. Only the app's reading of the
        // version changes: the framework under Robolectric stays on API 35 (no older one is served).
        int id = save("Old phone", time, "", app.getString(R.string.none)).getId();
        // The real value is kept so the finally block can put it back.
        int sdk = Build.VERSION.SDK_INT;
        // Restored in finally, so a failing fire cannot leave later tests reading the faked
        // version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            fire(id);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Before Android 10 there is no notification; the display screen starts with the same
        // reminder_key.
        Intent display = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDisplayReminder.class.getName(), display.getComponent().getClassName());
        assertEquals(id, display.getIntExtra("reminder_key", 0));
        assertEquals(0, notifications.size());
    }

    @Test
    public void snoozeMakesItDueAgainAndDoneDismisses() throws Exception {
        // Sets the snooze length to 10 minutes; the toast text below comes from this value.
        Prefs.putInt("key_snooze_duration", 10);
        int id = save("Stretch", System.currentTimeMillis() + HOUR, "Daily", "").getId();
        fire(id);
        // Taken before the Snooze action, so the due time can be bounded from both sides: 10
        // minutes after the moment before and after the action.
        long now = System.currentTimeMillis();
        notifications.getNotification(id).actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();

        assertFalse(ringing());
        assertFalse(vibrating());
        assertNull(notifications.getNotification(id));
        assertEquals("Reminding in 10 minutes", ShadowToast.getTextOfLatestToast());
        Reminder snoozed = ReminderRepository.findById(id);
        assertFalse(snoozed.isCompleted());
        // Snoozing keeps the key, clears the Daily repeat and moves this row's own time forward.
        // The next daily copy was already saved when the alarm fired.
        assertEquals("", snoozed.getRepeatType());
        long due = alarmOf(id).triggerAtTime;
        assertEquals(snoozed.getTime(), due);
        assertTrue(due >= now + 10 * 60_000 && due <= System.currentTimeMillis() + 10 * 60_000);

        // Firing the snoozed alarm uses it up: one fewer alarm, and because the row is now a
        // one-off, no successor is added.
        int alarmsBefore = alarms.getScheduledAlarms().size();
        fire(id);
        assertTrue(ringing());
        assertEquals(alarmsBefore - 1, alarms.getScheduledAlarms().size());
        Notification notification = notifications.getNotification(id);
        // Done clears the notification and stops the sound, and the row is marked complete.
        notification.actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertFalse(ringing());
        assertNull(notifications.getNotification(id));
        assertTrue(ReminderRepository.findById(id).isCompleted());

        // Snooze sent from the kept notification after Done still works; with 1 minute the toast
        // uses the singular.
        Prefs.putInt("key_snooze_duration", 1);
        notification.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals("Reminding in 1 minute", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootSetsTheAlarmsOfUnfinishedRemindersAgain() {
        // Three reminders: one upcoming, one silenced, and one completed. All alarms are then
        // cancelled, as a reboot would leave them.
        long time = System.currentTimeMillis() + HOUR;
        int upcoming = save("Upcoming", time, "", "").getId();
        int silenced = save("Silenced", time + HOUR, "", "").getId();
        ReminderRepository.silenceById(silenced);
        Reminder done = save("Done", time, "", "");
        ReminderRepository.completeReminder(done, true);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();

        // The boot broadcast goes through the application, so the receiver runs only once the
        // looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        // Only the upcoming and silenced reminders get alarms again, each at its own due time; the
        // completed one gets none.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(time, alarmOf(upcoming).triggerAtTime);
        assertEquals(time + HOUR, alarmOf(silenced).triggerAtTime);
    }
}
