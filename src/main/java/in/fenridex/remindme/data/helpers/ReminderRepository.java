/*
 * Static data layer over DBFlow for reminders and categories: paged listing and search, lookups by
 * id, state changes, counts and category bookkeeping. The isReminderComplete column splits
 * reminders into active (false) and past (true) in the list, count and bulk queries, and
 * categoryId "default" stands for no category. saveReminder inserts or updates by getId() and
 * keeps AlarmScheduler in step. completeReminder marks an occurrence done and, for a repeating
 * reminder, saves a copy at the next time computed by the compute*Count helpers; fireDueReminders
 * drives it for every overdue active reminder.
 */
package in.fenridex.remindme.data.helpers;

import android.text.format.DateUtils;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import in.fenridex.remindme.data.database.Category;
import in.fenridex.remindme.data.database.CategoryAdapterModel;
import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.data.database.ReminderAdapter;
import in.fenridex.remindme.service.AlarmScheduler;
import in.fenridex.remindme.utils.AppUtils;

public class ReminderRepository {

    // REMINDER QUERIES

    public static List<Reminder> listReminders(boolean isActive, int offset, String categoryId) {
        // Returns pages of 20 rows, from the row offset: pass the number of rows already loaded.
        // A null, empty or "default" categoryId lists every category.
        // Active rows sort ascending by time and past rows descending. Only the selected columns
        // are filled in.
        List<Reminder> reminderList;
        // The categoryId filter applies only to a real category id, and only that branch selects
        // categoryId. Example: offset 40 with isActive true returns the 41st to 60th active rows,
        // soonest first.
        if (AppUtils.isNotEmpty(categoryId) && !categoryId.equals("default")) {
            reminderList = SQLite.select(ReminderAdapter.tableKey, ReminderAdapter.subtitle,
                    ReminderAdapter.repeatType, ReminderAdapter.disabled, ReminderAdapter.categoryId,
                    ReminderAdapter.isReminderComplete, ReminderAdapter.reminderDateTimeMillis)
                    .from(Reminder.class)
                    .where(ReminderAdapter.isReminderComplete.eq(!isActive))
                    .and(ReminderAdapter.categoryId.eq(categoryId))
                    .orderBy(ReminderAdapter.reminderDateTimeMillis, isActive)
                    .limit(20)
                    .offset(offset)
                    .queryList();
        } else {
            reminderList = SQLite.select(ReminderAdapter.tableKey, ReminderAdapter.subtitle,
                    ReminderAdapter.repeatType, ReminderAdapter.disabled, ReminderAdapter.isReminderComplete,
                    ReminderAdapter.reminderDateTimeMillis)
                    .from(Reminder.class)
                    .where(ReminderAdapter.isReminderComplete.eq(!isActive))
                    .orderBy(ReminderAdapter.reminderDateTimeMillis, isActive)
                    .limit(20)
                    .offset(offset)
                    .queryList();
        }
        return reminderList;
    }

    /**
     * Uses the same paging and columns as listReminders, but both branches sort ascending by time,
     * even for past rows. An empty or null query lists everything in the chosen state; otherwise
     * the subtitle must contain the query, and a % or _ in it acts as a LIKE wildcard.
     */
    public static List<Reminder> searchReminders(String query, int offset, boolean isActive) {
        List<Reminder> reminderList;
        if (!AppUtils.isNotEmpty(query)) {
            reminderList = SQLite.select(ReminderAdapter.tableKey, ReminderAdapter.subtitle,
                    ReminderAdapter.repeatType, ReminderAdapter.disabled, ReminderAdapter.isReminderComplete,
                    ReminderAdapter.reminderDateTimeMillis)
                    .from(Reminder.class)
                    .where(ReminderAdapter.isReminderComplete.eq(!isActive))
                    .orderBy(ReminderAdapter.reminderDateTimeMillis, true)
                    .limit(20)
                    .offset(offset)
                    .queryList();
        } else {
            reminderList = SQLite.select(ReminderAdapter.tableKey, ReminderAdapter.subtitle,
                    ReminderAdapter.repeatType, ReminderAdapter.disabled, ReminderAdapter.isReminderComplete,
                    ReminderAdapter.reminderDateTimeMillis)
                    .from(Reminder.class)
                    .where(ReminderAdapter.isReminderComplete.eq(!isActive))
                    .and(ReminderAdapter.subtitle.like("%" + query + "%"))
                    .orderBy(ReminderAdapter.reminderDateTimeMillis, true)
                    .limit(20)
                    .offset(offset)
                    .queryList();
        }
        return reminderList;
    }

    /**
     * Selects all columns, unlike the list queries; returns null when no row has this tableKey.
     */
    public static Reminder findById(int id) {
        return SQLite.select()
                .from(Reminder.class)
                .where(ReminderAdapter.tableKey.eq(id))
                .querySingle();
    }

    /**
     * Does nothing for an unknown id. The first update() stores the cleared recurrence and active
     * state; saveReminder then stores the new time and sets the alarm through AlarmScheduler.
     */
    public static void snoozeById(int id) {
        Reminder reminder = findById(id);
        if (reminder == null) return;
        // Clean recurrence so this snooze becomes a one-shot reminder at the snoozed time.
        reminder.setRepeatType("");
        reminder.setRepeatExclude("");
        reminder.setReminderComplete(false);
        reminder.setAlarmTriggered(false);
        reminder.update();

        int snoozeDuration = Prefs.getInt("key_snooze_duration", 5);
        // Minutes come from preferences, default 5: 5 * 60 * 1000 = 300000 ms, so the reminder
        // fires five minutes after now. The product is int arithmetic, exact up to 35791 minutes.
        long snoozeTimeInMillis = snoozeDuration * 60 * 1000;
        long now = System.currentTimeMillis();
        reminder.setLastFiredTime(now);
        reminder.setReminderDateTime(now + snoozeTimeInMillis);
        saveReminder(reminder);
    }

    /**
     * An unknown id makes findById return null; the resulting exception, like any failure in
     * update(), is caught and ignored, so the call has no effect.
     */
    public static void silenceById(int id) {
        try {
            Reminder reminder = findById(id);
            reminder.setDisabled(true);
            reminder.update();
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the disabled flag set by silenceById or disableActive, handling an unknown id or a
     * failed update the same silent way.
     */
    public static void unsilenceById(int id) {
        try {
            Reminder reminder = findById(id);
            reminder.setDisabled(false);
            reminder.update();
        } catch (Exception ignored) {
        }
    }

    /**
     * Any exception ends the method silently, so if cancelling the alarm throws, the row is not
     * deleted. Past reminders skip the cancel step.
     */
    public static void deleteById(int id) {
        try {
            Reminder reminder = findById(id);
            if (!reminder.isReminderComplete()) {
                // Cancel the pending alarm before deleting an active reminder.
                AlarmScheduler.cancelAlarm(reminder);
            }
            reminder.delete();
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes each completed reminder row one by one; no AlarmScheduler call is made.
     */
    public static void deleteAllPast() {
        List<Reminder> reminderList = SQLite.select()
                .from(Reminder.class)
                .where(ReminderAdapter.isReminderComplete.eq(true))
                .queryList();
        for (Reminder reminder : reminderList) {
            reminder.delete();
        }
    }

    /**
     * A getId() of 0 marks an unstored reminder: a null or empty category becomes "default", the
     * row is inserted, and an alarm is scheduled only if it is still active. A stored reminder is
     * updated and passed to reschedule, whether active or past.
     */
    public static void saveReminder(Reminder reminder) {
        if (reminder.getId() == 0) {
            if (!AppUtils.isNotEmpty(reminder.getCategoryId())) {
                reminder.setCategoryId("default");
            }
            reminder.save();
            // Schedule the alarm for new active reminders.
            if (!reminder.isReminderComplete()) {
                AlarmScheduler.scheduleAlarm(reminder);
            }
        } else {
            reminder.update();
            // Re-sync the alarm for the updated reminder.
            AlarmScheduler.reschedule(reminder);
        }
    }

    /**
     * Counts matching rows through the cursor's size. Any failure returns 0, which reads the same
     * as no rows; getCategoriesWithCounts uses this as the total for its All entry.
     */
    public static int countByState(boolean isActive) {
        try (FlowCursor cursor = SQLite.select(ReminderAdapter.tableKey)
                    .from(Reminder.class)
                    .where(ReminderAdapter.isReminderComplete.eq(!isActive))
                    .and(ReminderAdapter.isReminderComplete.eq(!isActive))
                    .query()) {
            return cursor.getCount();
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Counts rows of one state in one category, with the same 0-on-failure rule as countByState.
     */
    public static int countByCategory(String categoryId, boolean isActive) {
        try (FlowCursor cursor = SQLite.select(ReminderAdapter.tableKey)
                    .from(Reminder.class)
                    .where(ReminderAdapter.isReminderComplete.eq(!isActive))
                    .and(ReminderAdapter.categoryId.eq(categoryId))
                    .query()) {
            return cursor.getCount();
        } catch (Exception ignored) {
            return 0;
        }
    }

    // ALARM STATE

    public static void completeReminder(Reminder reminder, boolean alarmTriggered) {
        // Mark as done and record whether the alarm was triggered.
        reminder.setReminderComplete(true);
        reminder.setAlarmTriggered(alarmTriggered);
        reminder.update();

        // Only a null or empty repeat type stops here, leaving the completed row. Otherwise a
        // fresh Reminder copies the settings below, gets lastFiredTime set to now, and is moved by
        // the interval count from this reminder's scheduled time, not from now.
        if (!AppUtils.isNotEmpty(reminder.getRepeatType()))
            return;

        // Disabled, completion and alarm-triggered state are not copied, so the successor starts
        // with a new Reminder's values for them.
        Reminder nextReminder = new Reminder();
        nextReminder.setTitle(reminder.getTitle());
        nextReminder.setSubtitle(reminder.getSubtitle());
        nextReminder.setRepeatType(reminder.getRepeatType());
        nextReminder.setRepeatExclude(reminder.getRepeatExclude());
        nextReminder.setCategoryId(reminder.getCategoryId());
        nextReminder.setRingToneName(reminder.getRingToneName());
        nextReminder.setRingToneUri(reminder.getRingToneUri());
        nextReminder.setRingDuration(reminder.getRingDuration());
        nextReminder.setSnoozeDuration(reminder.getSnoozeDuration());
        nextReminder.setVibration(reminder.isVibration());
        nextReminder.setRingInSilentMode(reminder.isRingInSilentMode());
        nextReminder.setLastFiredTime(System.currentTimeMillis());

        String repeatType = reminder.getRepeatType();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminder.getReminderDateTime());
        // A repeat type other than these five leaves the calendar untouched, so the successor gets
        // the same scheduled time. Weekly adds days because computeWeeklyCount already returns a
        // multiple of 7.
        switch (repeatType) {
            case "Hourly":
                int count = computeHourlyCount(reminder, alarmTriggered);
                calendar.add(Calendar.HOUR, count);
                break;
            case "Daily":
                count = computeDailyCount(reminder, alarmTriggered);
                calendar.add(Calendar.DAY_OF_MONTH, count);
                break;
            case "Weekly":
                count = computeWeeklyCount(reminder, alarmTriggered);
                calendar.add(Calendar.DAY_OF_MONTH, count);
                break;
            case "Monthly":
                count = computeMonthlyCount(reminder, alarmTriggered);
                calendar.add(Calendar.MONTH, count);
                break;
            case "Yearly":
                count = computeYearlyCount(reminder, alarmTriggered);
                calendar.add(Calendar.YEAR, count);
                break;
        }
        nextReminder.setReminderDateTime(calendar.getTimeInMillis());

        saveReminder(nextReminder);
        // A missed occurrence's row is removed once its successor is saved; a triggered one stays
        // as a past reminder.
        if (!alarmTriggered) {
            reminder.delete();
        }
    }

    /**
     * Sets disabled on every active, enabled reminder, one update() per row; reenableScheduled
     * reverses this only for those still in the future.
     */
    public static void disableActive() {
        List<Reminder> reminders = SQLite.select()
                .from(Reminder.class)
                .where(ReminderAdapter.isReminderComplete.eq(false))
                .and(ReminderAdapter.disabled.eq(false))
                .queryList();
        for (Reminder reminder : reminders) {
            reminder.setDisabled(true);
            reminder.update();
        }
    }

    /**
     * Re-enables disabled reminders that are not yet complete and still in the future.
     */
    public static void reenableScheduled() {
        // The 1000 ms margin leaves reminders due within the next second disabled.
        List<Reminder> reminders = SQLite.select()
                .from(Reminder.class)
                .where(ReminderAdapter.isReminderComplete.eq(false))
                .and(ReminderAdapter.disabled.eq(true))
                .and(ReminderAdapter.reminderDateTimeMillis.greaterThan(System.currentTimeMillis() + 1000L))
                .queryList();
        for (Reminder reminder : reminders) {
            reminder.setDisabled(false);
            reminder.update();
        }
    }

    /**
     * Completes any active, non-disabled reminder whose scheduled time has already passed.
     * Returns true if at least one reminder was completed.
     */
    public static boolean fireDueReminders() {
        // Overdue reminders are completed as missed, so each repeating one gets a successor moved
        // forward from its scheduled time and loses its old row. Disabled reminders are skipped
        // even when overdue.
        long now = System.currentTimeMillis();
        boolean fired = false;
        List<Reminder> due = SQLite.select()
                .from(Reminder.class)
                .where(ReminderAdapter.isReminderComplete.eq(false))
                .and(ReminderAdapter.disabled.eq(false))
                .and(ReminderAdapter.reminderDateTimeMillis.lessThan(now))
                .queryList();
        for (Reminder reminder : due) {
            completeReminder(reminder, false);
            fired = true;
        }
        return fired;
    }

    // Repeat interval helpers

    private static int computeHourlyCount(Reminder reminder, boolean alarmTriggered) {
        // Triggered gives one hour. Missed gives whole hours elapsed plus one: due 10:00 with now
        // 12:30 gives 2 + 1 = 3, so the successor is at 13:00.
        if (alarmTriggered)
            return 1;
        else {
            return (int) ((System.currentTimeMillis() - reminder.getReminderDateTime()) / DateUtils.HOUR_IN_MILLIS) + 1;
        }
    }

    /**
     * Days are counted like the hourly case, then one more day is added while the landing weekday,
     * numbered Sunday 0 to Saturday 6, is in the comma-separated repeatExclude. Example: due
     * Friday and triggered lands on Saturday; with "6,0", Saturday and Sunday are skipped, so
     * count becomes 3 and the successor falls on Monday.
     */
    private static int computeDailyCount(Reminder reminder, boolean alarmTriggered) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminder.getReminderDateTime());
        int count = alarmTriggered ? 1 : (int) ((System.currentTimeMillis() - reminder.getReminderDateTime()) / DateUtils.DAY_IN_MILLIS) + 1;
        calendar.add(Calendar.DAY_OF_MONTH, count);
        List<String> exclusion = Arrays.asList(reminder.getRepeatExclude().split(","));
        // subtract 1 because in Calendar Sunday starts at 1.
        while (exclusion.contains((calendar.get(Calendar.DAY_OF_WEEK) - 1) + "")) {
            count += 1;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return count;
    }

    /**
     * Returns days in multiples of 7 and ignores repeatExclude. Missed example: due 10 days ago
     * gives 10 / 7 = 1, plus 1, times 7 = 14 days, four days after now.
     */
    private static int computeWeeklyCount(Reminder reminder, boolean alarmTriggered) {
        return alarmTriggered ? 7 : (((int) ((System.currentTimeMillis() - reminder.getReminderDateTime()) / DateUtils.WEEK_IN_MILLIS) + 1) * 7);
    }

    /**
     * Triggered adds one month; missed adds months until the date is no longer before now. Months
     * are then skipped while their Calendar.MONTH value, with January as 0, is in repeatExclude.
     * Example: due in March and triggered, with "3,4", April and May are skipped, so count is 3
     * and the successor falls in June. Calendar.add clamps the day, so a 31st moves to a shorter
     * month's last day.
     */
    private static int computeMonthlyCount(Reminder reminder, boolean alarmTriggered) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminder.getReminderDateTime());
        int count = 0;
        if (alarmTriggered) {
            count += 1;
            calendar.add(Calendar.MONTH, 1);
        } else {
            while (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                count += 1;
                calendar.add(Calendar.MONTH, 1);
            }
        }
        List<String> exclusion = Arrays.asList(reminder.getRepeatExclude().split(","));
        while (exclusion.contains("" + calendar.get(Calendar.MONTH))) {
            count += 1;
            calendar.add(Calendar.MONTH, 1);
        }
        return count;
    }

    /**
     * A triggered reminder moves one year ahead. A missed one moves by the difference in calendar
     * years between now and its scheduled time, plus one when that date this year is already past.
     */
    private static int computeYearlyCount(Reminder reminder, boolean alarmTriggered) {
        if (alarmTriggered)
            return 1;
        Calendar thisYearCal = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminder.getReminderDateTime());
        int count = thisYearCal.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
        calendar.add(Calendar.YEAR, count);
        // Example: a reminder scheduled three calendar years back, on a date already past this
        // year, gives 3; the shifted date is before now, so the count becomes 4 and the successor
        // lands next year.
        return calendar.before(thisYearCal) ? count + 1 : count;
    }

    // CATEGORY QUERIES

    public static boolean categoryExists(String name) {
        // True when at least one category's name equals this one under SQL equality.
        Category existing = SQLite.select()
                .from(Category.class)
                .where(CategoryAdapterModel.name.eq(name))
                .querySingle();
        return existing != null;
    }

    /**
     * The id is 16 random alphanumeric characters from AppUtils. Duplicate names are not checked
     * here; categoryExists is the separate check. Returns the new id.
     */
    public static String createCategory(String name) {
        Category category = new Category();
        category.setId(AppUtils.randomAlphanumeric(16));
        category.setName(name);
        category.save();
        return category.getId();
    }

    /**
     * The category row is deleted if found, then every reminder tagged with the id, active or
     * past, moves to "default"; that reassignment runs even when no category matched.
     */
    public static void deleteCategory(String categoryId) {
        Category category = SQLite.select()
                .from(Category.class)
                .where(CategoryAdapterModel.id.eq(categoryId))
                .querySingle();
        if (category != null) {
            category.delete();
        }
        List<Reminder> linked = SQLite.select()
                .from(Reminder.class)
                .where(ReminderAdapter.categoryId.eq(categoryId))
                .queryList();
        for (Reminder reminder : linked) {
            reminder.setCategoryId("default");
            reminder.update();
        }
    }

    /**
     * Puts a synthetic, unsaved "All" entry at index 0, with id "default", counting every reminder
     * in the state. The loop starts at 1 so that total is not replaced by a count of only the rows
     * literally tagged "default".
     */
    public static List<Category> getCategoriesWithCounts(boolean isActive) {
        List<Category> categories = SQLite.select().from(Category.class).queryList();
        Category allCategory = new Category();
        allCategory.setId("default");
        allCategory.setName("All");
        allCategory.setCount(countByState(isActive));
        categories.add(0, allCategory);
        for (int i = 1; i < categories.size(); i++) {
            Category category = categories.get(i);
            category.setCount(countByCategory(category.getId(), isActive));
        }
        return categories;
    }

    /**
     * An unknown id gives null, whose getName throws, so the catch returns "All"; "default"
     * resolves to "All" this way unless a stored category has that id.
     */
    public static String getCategoryName(String id) {
        try {
            Category category = SQLite.select(CategoryAdapterModel.name)
                    .from(Category.class)
                    .where(CategoryAdapterModel.id.eq(id))
                    .querySingle();
            return category.getName();
        } catch (Exception ignored) {
            return "All";
        }
    }

    /**
     * Passes every active reminder, disabled ones included, to AlarmScheduler.reschedule one at a
     * time.
     */
    public static void rescheduleActive() {
        List<Reminder> reminders = SQLite.select()
                .from(Reminder.class)
                .where(ReminderAdapter.isReminderComplete.eq(false))
                .queryList();
        for (Reminder reminder : reminders) {
            AlarmScheduler.reschedule(reminder);
        }
    }
}
