/*
 * Exercises ReminderRepository directly against the app database: saving and reading reminders,
 * paging and searching, category counts, and the repeat and snooze rules applied when a reminder
 * completes or fires. Times are offsets from one captured now, so expected values can be computed
 * exactly, and the at helper uses Calendar for steps of uneven length. The next helper completes a
 * fresh reminder and reads back the single upcoming copy it leaves. It then deletes that copy, so
 * it can be called many times in one test. Scheduled alarms are counted through the shadow
 * AlarmManager.
 */
package in.fenridex.remindme;

import static org.junit.Assert.*;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import in.fenridex.remindme.data.database.Category;
import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.data.helpers.ReminderRepository;

@RunWith(RobolectricTestRunner.class)
public class ReminderRepositoryTest {
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /**
     * Captured once per test instance, so every offset below shares the same base.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        TestSupport.freshProcess();
    }

    private static Reminder save(String text, long time, String repeat, String category, boolean completed) {
        // A null category is expected to read back as default, as the tests below check.
        Reminder r = new Reminder();
        r.setSubtitle(text);
        r.setReminderDateTime(time);
        r.setRepeatType(repeat);
        r.setCategoryId(category);
        r.setReminderComplete(completed);
        ReminderRepository.saveReminder(r);
        return r;
    }

    private static List<String> texts(List<Reminder> reminders) {
        List<String> texts = new ArrayList<>();
        for (Reminder r : reminders) texts.add(r.getSubtitle());
        return texts;
    }

    private static long at(long time, int field, int amount) {
        // Uses Calendar in the default time zone, so month and year steps follow real month
        // lengths instead of fixed millisecond amounts.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(field, amount);
        return c.getTimeInMillis();
    }

    private static int alarms() {
        Context app = RuntimeEnvironment.getApplication();
        // Saving an upcoming reminder schedules one alarm and deleting it cancels that alarm, as
        // the tests below assert.
        return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    /** Completes a new reminder and returns the time of the upcoming copy it leaves (the only one). */
    private static long next(long time, String repeat, String exclude, boolean triggered) {
        Reminder r = save("r", time, repeat, null, false);
        // The exclusion is set on the in-memory object only, after saving, and completeReminder
        // reads it from there.
        r.setRepeatExclude(exclude);
        ReminderRepository.completeReminder(r, triggered);
        List<Reminder> upcoming = ReminderRepository.listReminders(true, 0, null);
        // Fails if completion left no upcoming copy or more than one.
        assertEquals(1, upcoming.size());
        // Deleting the copy means the next call again finds exactly one upcoming reminder.
        ReminderRepository.deleteById(upcoming.get(0).getId());
        return upcoming.get(0).getReminderDateTime();
    }

    @Test
    public void savesNewUpdatesEditedAndReadsBackWhole() {
        Reminder r = new Reminder();
        r.setSubtitle("Pay rent");
        r.setReminderDateTime(now + DAY);
        r.setRepeatType("Daily");
        r.setRepeatExclude("0,6");
        r.setRingToneName("Bell");
        r.setRingToneUri("content://bell");
        r.setRingDuration(30);
        r.setSnoozeDuration(10);
        r.setVibration(true);
        r.setRingInSilentMode(true);
        r.setShowFullScreen(true);
        r.setDisabled(true);
        // Saving a new reminder inserts it and sets its id.
        ReminderRepository.saveReminder(r);
        int id = r.getId();
        assertTrue(id > 0);
        // The second save gets a different id, and each upcoming reminder scheduled one alarm, so
        // there are two.
        assertNotEquals(id, save("other", now + DAY, "", "work", false).getId());
        assertEquals(2, alarms());

        Reminder read = ReminderRepository.findById(id);
        // A reminder saved without a category reads back as default.
        assertEquals(Arrays.asList("Pay rent", "Daily", "0,6", "default", "Bell", "content://bell"),
                Arrays.asList(read.getSubtitle(), read.getRepeatType(), read.getRepeatExclude(),
                        read.getCategoryId(), read.getRingToneName(), read.getRingToneUri()));
        assertEquals(now + DAY, read.getReminderDateTime());
        assertEquals(30, read.getRingDuration());
        assertEquals(10, read.getSnoozeDuration());
        assertTrue(read.isVibration() && read.isRingInSilentMode() && read.isShowFullScreen() && read.isDisabled());
        // New reminders start neither complete nor triggered.
        assertFalse(read.isReminderComplete() || read.isAlarmTriggered());

        read.setSubtitle("Pay the rent");
        read.setDisabled(false);
        // Saving a reminder that already has an id updates its row in place instead of inserting a
        // new one.
        ReminderRepository.saveReminder(read);
        assertEquals(id, read.getId());
        Reminder again = ReminderRepository.findById(id);
        assertEquals("Pay the rent", again.getSubtitle());
        assertFalse(again.isDisabled());
        assertTrue(again.isVibration());
        // There are still two upcoming rows, so the update added none.
        assertEquals(2, ReminderRepository.countByState(true));
    }

    @Test
    public void deletesOneByIdAndAllCompleted() {
        Reminder a = save("a", now + DAY, "", null, false);
        Reminder b = save("b", now + DAY, "", null, false);
        Reminder done = save("done", now - DAY, "", null, true);
        ReminderRepository.deleteById(a.getId());
        assertNull(ReminderRepository.findById(a.getId()));
        // Of the three saved, only one alarm remains once a is deleted.
        assertEquals(1, alarms());
        // deleteAllPast removes completed reminders and keeps upcoming ones.
        ReminderRepository.deleteAllPast();
        assertNull(ReminderRepository.findById(done.getId()));
        assertNotNull(ReminderRepository.findById(b.getId()));
    }

    @Test
    public void listsPagesOfTwentyOrderedByStateAndSearches() {
        // The reminders are saved in reverse, so list order must come from the times, not from
        // insertion order.
        for (int i = 21; i >= 1; i--) save("up" + i, now + i * HOUR, "", "work", false);
        save("home", now + 30 * HOUR, "", "home", false);
        save("old1", now - 2 * DAY, "", "work", true);
        save("old2", now - DAY, "", "work", true);

        // Upcoming reminders come soonest first, 20 per page; offset 20 returns the 21st.
        List<Reminder> page = ReminderRepository.listReminders(true, 0, "work");
        assertEquals(20, page.size());
        assertEquals("up1", page.get(0).getSubtitle());
        assertEquals("up20", page.get(19).getSubtitle());
        assertEquals(Arrays.asList("up21"), texts(ReminderRepository.listReminders(true, 20, "work")));
        // Completed reminders are listed newest first.
        assertEquals(Arrays.asList("old2", "old1"), texts(ReminderRepository.listReminders(false, 0, "work")));
        // default, null and empty all mean every category, so page two holds up21 and then the
        // home reminder at 30 hours.
        for (String all : new String[]{"default", null, ""}) {
            assertEquals(Arrays.asList("up21", "home"), texts(ReminderRepository.listReminders(true, 20, all)));
        }
        // Search matches substrings, so up1 also finds up10 to up19; results come in time order
        // (1, 10 and 11 hours).
        assertEquals(Arrays.asList("up1", "up10", "up11"),
                texts(ReminderRepository.searchReminders("up1", 0, true)).subList(0, 3));
        // Searching completed reminders returns them oldest first, the reverse of listReminders
        // for the same state.
        assertEquals(Arrays.asList("old1", "old2"), texts(ReminderRepository.searchReminders("old", 0, false)));
    }

    @Test
    public void countsAndCategories() {
        String work = ReminderRepository.createCategory("Work");
        assertTrue(ReminderRepository.categoryExists("Work"));
        assertFalse(ReminderRepository.categoryExists("Home"));
        assertEquals("Work", ReminderRepository.getCategoryName(work));
        // Unknown category ids are named All.
        assertEquals("All", ReminderRepository.getCategoryName("missing"));
        save("w1", now + DAY, "", work, false);
        save("w2", now + DAY, "", work, false);
        save("w3", now - DAY, "", work, true);
        save("d", now + DAY, "", null, false);

        // countByState spans all categories: w1, w2 and d are upcoming, and w3 is completed.
        assertEquals(3, ReminderRepository.countByState(true));
        assertEquals(1, ReminderRepository.countByState(false));
        assertEquals(2, ReminderRepository.countByCategory(work, true));
        List<Category> categories = ReminderRepository.getCategoriesWithCounts(true);
        assertEquals(2, categories.size());
        // The built-in default entry comes first, named All, and counts every upcoming reminder.
        assertEquals(Arrays.asList("default", "All", "3"), Arrays.asList(categories.get(0).getId(),
                categories.get(0).getName(), "" + categories.get(0).getCount()));
        assertEquals(Arrays.asList(work, "Work", "2"), Arrays.asList(categories.get(1).getId(),
                categories.get(1).getName(), "" + categories.get(1).getCount()));

        // Deleting a category moves its reminders in both states to default, giving 3 upcoming and
        // 1 completed.
        ReminderRepository.deleteCategory(work);
        assertFalse(ReminderRepository.categoryExists("Work"));
        assertEquals(0, ReminderRepository.countByCategory(work, true));
        assertEquals(3, ReminderRepository.countByCategory("default", true));
        assertEquals(1, ReminderRepository.countByCategory("default", false));
    }

    @Test
    public void completingKeepsOneShotDoneAndRepeatsTriggeredOneStep() {
        Reminder once = save("once", now - 60000, "", null, false);
        // A one-shot reminder is only marked complete and leaves no upcoming copy.
        ReminderRepository.completeReminder(once, true);
        assertTrue(ReminderRepository.findById(once.getId()).isReminderComplete());
        assertEquals(0, ReminderRepository.countByState(true));

        Reminder hourly = save("water", now - 60000, "Hourly", "home", false);
        // A triggered repeating reminder is kept as complete and triggered, and a new row one step
        // later carries its text, repeat type and category.
        ReminderRepository.completeReminder(hourly, true);
        Reminder past = ReminderRepository.findById(hourly.getId());
        assertTrue(past.isReminderComplete() && past.isAlarmTriggered());
        Reminder copy = ReminderRepository.listReminders(true, 0, null).get(0);
        assertNotEquals(hourly.getId(), copy.getId());
        // The copy falls one hour after the original time, not one hour after now.
        assertEquals(now - 60000 + HOUR, copy.getReminderDateTime());
        copy = ReminderRepository.findById(copy.getId());
        assertEquals(Arrays.asList("water", "Hourly", "home"),
                Arrays.asList(copy.getSubtitle(), copy.getRepeatType(), copy.getCategoryId()));
    }

    @Test
    public void firingOverdueSkipsMissedStepsAndDeletesOriginal() {
        Reminder water = save("water", now - 5 * HOUR / 2, "Hourly", null, false);
        Reminder off = save("off", now - HOUR, "", null, false);
        // silenceById marks the reminder disabled.
        ReminderRepository.silenceById(off.getId());
        save("later", now + DAY, "", null, false);

        // Returns true here because the hourly reminder is overdue; the second call below returns
        // false once nothing is left to fire.
        assertTrue(ReminderRepository.fireDueReminders());
        // The overdue repeating original is deleted rather than kept as completed.
        assertNull(ReminderRepository.findById(water.getId()));
        List<Reminder> upcoming = ReminderRepository.listReminders(true, 0, null);
        // The silenced reminder stays untouched in the upcoming list, first by its past time.
        assertEquals(Arrays.asList("off", "water", "later"), texts(upcoming));
        // Missed steps are skipped: minus 2.5 hours plus 3 hours is the first hourly step after
        // now, half an hour ahead.
        assertEquals(now - 5 * HOUR / 2 + 3 * HOUR, upcoming.get(1).getReminderDateTime());
        assertFalse(ReminderRepository.fireDueReminders());
    }

    @Test
    public void snoozesSilencesDisablesAndReenables() {
        Prefs.putInt("key_snooze_duration", 15);
        Reminder r = save("nap", now - HOUR, "Daily", null, true);
        // Snoozing moves the time to now plus the stored 15 minutes and clears both the repeat and
        // the completed flag.
        ReminderRepository.snoozeById(r.getId());
        Reminder s = ReminderRepository.findById(r.getId());
        assertEquals("", s.getRepeatType());
        assertFalse(s.isReminderComplete());
        long delay = s.getReminderDateTime() - System.currentTimeMillis();
        // The delay is measured after the call, which is why the window ends just at 15 minutes.
        assertTrue(delay > 14 * 60000 && delay <= 15 * 60000);

        ReminderRepository.silenceById(r.getId());
        assertTrue(ReminderRepository.findById(r.getId()).isDisabled());
        ReminderRepository.unsilenceById(r.getId());
        assertFalse(ReminderRepository.findById(r.getId()).isDisabled());

        Reminder due = save("due", now - HOUR, "", null, false);
        Reminder done = save("done", now - HOUR, "", null, true);
        // disableActive disables every reminder that is not completed, including overdue ones.
        ReminderRepository.disableActive();
        assertTrue(ReminderRepository.findById(r.getId()).isDisabled());
        assertTrue(ReminderRepository.findById(due.getId()).isDisabled());
        assertFalse(ReminderRepository.findById(done.getId()).isDisabled());
        // reenableScheduled enables again only the reminders still in the future: r, snoozed 15
        // minutes ahead, is enabled, while due, an hour past, stays disabled.
        ReminderRepository.reenableScheduled();
        assertFalse(ReminderRepository.findById(r.getId()).isDisabled());
        assertTrue(ReminderRepository.findById(due.getId()).isDisabled());
    }

    @Test
    public void triggeredRepeatsStepOnceAndSkipExclusions() {
        long t = now + HOUR;
        // A triggered completion steps exactly one unit from the reminder's own time.
        assertEquals(at(t, Calendar.HOUR, 1), next(t, "Hourly", "", true));
        assertEquals(at(t, Calendar.DAY_OF_MONTH, 1), next(t, "Daily", "", true));
        assertEquals(at(t, Calendar.DAY_OF_MONTH, 7), next(t, "Weekly", "", true));
        assertEquals(at(t, Calendar.MONTH, 1), next(t, "Monthly", "", true));
        assertEquals(at(t, Calendar.YEAR, 1), next(t, "Yearly", "", true));

        // Sunday is 0: all but Wednesday excluded lands on the next Wednesday, same time of day.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        Calendar wed = Calendar.getInstance();
        // With six weekdays excluded, the daily step keeps moving forward until it reaches a
        // Wednesday.
        wed.setTimeInMillis(next(t, "Daily", "0,1,2,4,5,6", true));
        assertEquals(Calendar.WEDNESDAY, wed.get(Calendar.DAY_OF_WEEK));
        // The result lands within the next seven days.
        assertTrue(wed.getTimeInMillis() > t && wed.getTimeInMillis() < at(t, Calendar.DAY_OF_MONTH, 8));
        assertEquals(c.get(Calendar.HOUR_OF_DAY), wed.get(Calendar.HOUR_OF_DAY));

        // January is 0: every month but the reminder's own excluded: a year later.
        StringBuilder others = new StringBuilder();
        // Builds a comma list of the other 11 month indices; a trailing comma is left in place.
        for (int m = 0; m < 12; m++) if (m != c.get(Calendar.MONTH)) others.append(m).append(',');
        // Each monthly step into an excluded month is skipped, until the same month a year later,
        // 12 months on.
        assertEquals(at(t, Calendar.MONTH, 12), next(t, "Monthly", others.toString(), true));
    }

    @Test
    public void overdueRepeatsLandOnTheFirstStepAfterNow() {
        long d = now - 2 * DAY - 2 * HOUR;
        // Not triggered, 2 days 2 hours overdue: steps of 1 and 2 days are still past, so the copy
        // lands 3 days after the original.
        assertEquals(at(d, Calendar.DAY_OF_MONTH, 3), next(d, "Daily", "", false));
        long w = now - 10 * DAY;
        // 10 days overdue with a weekly repeat: 7 days is still past, so 14 days is the first step
        // after now.
        assertEquals(at(w, Calendar.DAY_OF_MONTH, 14), next(w, "Weekly", "", false));
        long m = next(now - 40 * DAY, "Monthly", "", false);
        // Month lengths vary, so only bounds are checked: the result is after now, and one month
        // earlier is before now.
        assertTrue(m > now && at(m, Calendar.MONTH, -1) < now);
        long y = now - HOUR;
        // An hour overdue with a yearly repeat moves one year ahead.
        assertEquals(at(y, Calendar.YEAR, 1), next(y, "Yearly", "", false));
        // Without a trigger, no original is left as completed.
        assertEquals(0, ReminderRepository.countByState(false));
    }

    @Test
    public void missingIdsChangeNothing() {
        assertNull(ReminderRepository.findById(999));
        // Every by-id operation ignores an unknown id, without throwing and without creating rows.
        ReminderRepository.snoozeById(999);
        ReminderRepository.silenceById(999);
        ReminderRepository.unsilenceById(999);
        ReminderRepository.deleteById(999);
        assertEquals(0, ReminderRepository.countByState(true) + ReminderRepository.countByState(false));
    }
}
