/*
 * Tests the one-time import of reminders from the older database into the current store when the
 * app starts. Rows are written straight into that database's two tables through
 * ReminderDatabaseHelper. The application's onCreate is then run again with the migrated flag in
 * Prefs cleared, as on the first start after an update. The tests check how each old column maps
 * onto a Reminder, and that the flag lets the import run only once.
 */
package in.fenridex.remindme;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.data.helpers.ReminderDatabaseHelper;
import in.fenridex.remindme.data.helpers.ReminderRepository;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    /**
     * A single captured now, so stored times and expected times match exactly.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        TestSupport.freshProcess();
    }

    /**
     * Writes a row in the old column layout: time, text, a numeric repeat code and a 0/1 disabled
     * flag.
     */
    private static void oldRow(SQLiteDatabase db, String table, String text, long time, int repeat, int disabled) {
        ContentValues row = new ContentValues();
        row.put("_date_time", time);
        row.put("_description", text);
        row.put("_repeat_type", repeat);
        row.put("_disabled", disabled);
        db.insert(table, null, row);
    }

    /** Starts the app again as a first start after the update from v1. */
    private static void firstStartAfterUpdate() {
        // Clearing the flag makes the next onCreate treat the app as not yet migrated.
        Prefs.putBoolean("key_is_migrated_from_v1", false);
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void firstStartImportsOldRemindersOnce() {
        // Opening the helper's writable database creates the old database file and its tables.
        SQLiteDatabase old = new ReminderDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        oldRow(old, "Reminders", "dentist", now + 86400000L, 1, 1);
        oldRow(old, "Reminders", "missed", now - 3600000L, 0, 0);
        oldRow(old, "Past_Reminders", "gym", now - 86400000L, 2, 0);
        oldRow(old, "Past_Reminders", "odd", now - 2 * 86400000L, 7, 0);

        firstStartAfterUpdate();
        // Only the future row stays upcoming; the overdue row from Reminders joins the
        // Past_Reminders rows in the past list.
        List<Reminder> upcoming = ReminderRepository.listReminders(true, 0, null);
        assertEquals(1, upcoming.size());
        Reminder dentist = ReminderRepository.findById(upcoming.get(0).getId());
        assertEquals("dentist", dentist.getSubtitle());
        assertEquals(now + 86400000L, dentist.getReminderDateTime());
        // Repeat code 1 becomes Daily; below, code 0 is expected as Hourly, 2 as Weekly, and an
        // unknown code such as 7 as no repeat.
        assertEquals("Daily", dentist.getRepeatType());
        assertTrue(dentist.isDisabled());
        assertEquals("default", dentist.getCategoryId());
        // The imported reminder keeps its key from the old table.
        assertEquals(1, dentist.getTableKeyOld());

        List<Reminder> past = ReminderRepository.listReminders(false, 0, null);
        assertEquals(3, past.size());
        // Past reminders are listed newest first: missed (an hour ago), then gym (a day ago), then
        // odd (two days ago).
        Reminder missed = past.get(0);
        assertEquals("missed", missed.getSubtitle());
        assertEquals("Hourly", missed.getRepeatType());
        assertFalse(missed.isDisabled());
        assertEquals("Weekly", past.get(1).getRepeatType());
        assertEquals("", past.get(2).getRepeatType());

        oldRow(old, "Reminders", "late", now + 3600000L, 1, 0);
        // The flag is now set, so this start imports nothing and the row added above is ignored,
        // leaving the count at 4.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(4, ReminderRepository.countByState(true) + ReminderRepository.countByState(false));
    }

    @Test
    public void withoutOldDatabaseNothingIsImported() {
        Application app = RuntimeEnvironment.getApplication();
        firstStartAfterUpdate();
        // With no old database, the import creates no database file, yet it still sets the flag.
        assertFalse(app.getDatabasePath("Reminders_Database").exists());
        assertTrue(Prefs.getBoolean("key_is_migrated_from_v1", false));
        assertEquals(0, ReminderRepository.countByState(true) + ReminderRepository.countByState(false));
    }
}
