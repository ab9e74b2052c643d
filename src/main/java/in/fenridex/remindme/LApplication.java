/*
 * Sets up the app process. onCreate first stores a static reference to the application, then
 * initialises DBFlow and copies reminders out of the older database once. Only after that does it
 * start the Mobile Ads SDK, register test devices and create the app-open ad manager. The order
 * matters: the migration builds its helper from getAppContext(), which only returns non-null after
 * instance is assigned.
 */
package in.fenridex.remindme;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import in.fenridex.remindme.data.helpers.ReminderDatabaseHelper;
import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.service.AlarmScheduler;
import in.fenridex.remindme.utils.AppOpenManager;
import in.fenridex.remindme.utils.DeviceHashes;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class LApplication extends Application {

    private static final String TAG = "LApplication";

    /**
     * This stays null until onCreate runs, so getInstance() and getAppContext() return null if
     * they are called before that.
     */
    private static LApplication instance;
    private AppOpenManager appOpenManager;

    public static LApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    private void migrateLegacyDataIfNeeded() {
        // The flag is written even when no old database file exists, so the check runs only until
        // one launch completes. If migrateLegacyData throws, the flag is not set and the migration
        // is tried again on the next launch.
        if (!Prefs.getBoolean("key_is_migrated_from_v1", false)) {
            File db = getApplicationContext().getDatabasePath("Reminders_Database");
            if (db.exists()) {
                migrateLegacyData();
            }

            Prefs.putBoolean("key_is_migrated_from_v1", true);
        }
    }

    private static void migrateLegacyData() {
        ReminderDatabaseHelper databaseHelper = new ReminderDatabaseHelper(getAppContext());

        List<Reminder> activeReminders = databaseHelper.queryReminders("Reminders");
        List<Reminder> pastReminders = databaseHelper.queryReminders("Past_Reminders");

        /* Migrate the active reminders from prev version to the new version */
        for (Reminder reminder: activeReminders) {
            // The alarm registered under the reminder's old key is cancelled before the reminder
            // is saved again.
            AlarmScheduler.cancelAlarmById(reminder.getTableKeyOld());
            // An active reminder whose time has already passed is saved as completed. For example,
            // a reminder due an hour ago comes across as done instead of pending.
            if (reminder.getTime() < System.currentTimeMillis()) {
                reminder.setCompleted(true);
            }
            ReminderRepository.saveReminder(reminder);
        }

        /* Mark past reminders as completed when migrating */
        for (Reminder reminder: pastReminders) {
            // Every row from Past_Reminders is marked completed, whatever its time.
            reminder.setCompleted(true);
            ReminderRepository.saveReminder(reminder);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        /* Initialize DBFlow */
        FlowManager.init(new FlowConfig.Builder(this).build());

        /* Migrate v1 DB data to v2 (if not migrated already) */
        migrateLegacyDataIfNeeded();

        MobileAds.initialize(this);

        /* Register test devices for ad requests */
        com.google.android.gms.ads.RequestConfiguration configuration =
                new com.google.android.gms.ads.RequestConfiguration
                        .Builder()
                        .setTestDeviceIds(Arrays.asList(DeviceHashes.hashes))
                        .build();
        // Ad requests from the devices in DeviceHashes.hashes are treated as test requests.
        MobileAds.setRequestConfiguration(configuration);

        /* Initialize objects to manage ad display */
        this.appOpenManager = new AppOpenManager();
    }
}
