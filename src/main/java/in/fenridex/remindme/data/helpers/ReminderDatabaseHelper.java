/*
 * Opens the SQLite database "Reminders_Database" at version 1, creates two identically shaped
 * tables on first open, and reads whole tables back as Reminder objects for handing to the newer
 * store. onUpgrade does nothing, so the schema stays as onCreate made it.
 */
package in.fenridex.remindme.data.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.utils.AppUtils;

public class ReminderDatabaseHelper extends SQLiteOpenHelper {

    private Context context;

    public ReminderDatabaseHelper(Context context) {
        super(context, "Reminders_Database", null, 1);
        this.context = context;
    }

    /**
     * Returns every row of the named table in cursor order, or an empty list for an empty table.
     * The name is concatenated into the SQL, so it must be Reminders or Past_Reminders or the
     * query fails.
     */
    public List<Reminder> queryReminders(String tableName) {
        List<Reminder> reminders = new ArrayList<>(16);

        SQLiteDatabase reminderDB = getReadableDatabase();
        String query = "SELECT * FROM " + tableName;
        Cursor cursor = reminderDB.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Reminder reminder = new Reminder();
                // Indices follow the CREATE TABLE column order: 0 _id, 1 _date_time, 8
                // _description, 9 _repeat_type, 10 _disabled. The old id is kept apart, so the
                // new store inserts the reminder under a key of its own.
                reminder.setTableKeyOld(cursor.getInt(0));
                reminder.setSubtitle(cursor.getString(8));
                reminder.setReminderDateTime(cursor.getLong(1));
                reminder.setDisabled(AppUtils.isPositive(cursor.getInt(10)));
                // Codes 0, 1 and 2 map to Hourly, Daily and Weekly; any other code leaves
                // repeatType at the new Reminder's default.
                int repeatType = cursor.getInt(9);
                if (0 == repeatType) {
                    reminder.setRepeatType("Hourly");
                } else if (1 == repeatType) {
                    reminder.setRepeatType("Daily");
                } else if (2 == repeatType) {
                    reminder.setRepeatType("Weekly");
                }
                reminders.add(reminder);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return reminders;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables share one column order, which lets queryReminders read either one with the
        // same fixed indices.
        db.execSQL("CREATE TABLE Reminders(_id INTEGER PRIMARY KEY AUTOINCREMENT, _date_time INTEGER, _day TEXT, _date INTEGER, _month TEXT, _month_number " +
                "INTEGER, _year INTEGER, _short_description TEXT, _description TEXT, _repeat_type INTEGER, _disabled INTEGER, _snooze INTEGER )");

        db.execSQL("CREATE TABLE Past_Reminders(_id INTEGER PRIMARY KEY AUTOINCREMENT, _date_time INTEGER, _day TEXT, _date INTEGER, _month TEXT, _month_number " +
                "INTEGER, _year INTEGER, _short_description TEXT, _description TEXT, _repeat_type INTEGER, _disabled INTEGER, _snooze INTEGER )");
    }

    /**
     * Called only when a version above 1 is passed to the constructor, which this class never
     * does.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
