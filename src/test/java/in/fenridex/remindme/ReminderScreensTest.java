/*
 * Drives the reminder editor, the search list and the fired-reminder screen under Robolectric by
 * acting on the views a user would touch. Each test then checks the stored Reminder, toasts,
 * scheduled alarms and notifications. Small helpers open an activity, find option rows by a
 * numeric code, tap views, answer the latest dialog, and seed or reload reminders through
 * ReminderRepository. Every test starts from TestSupport.freshProcess. Every helper that acts
 * idles the main looper afterwards, so posted work, dialogs and fragment transactions have run
 * before the next assertion reads them.
 */
package in.fenridex.remindme;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.service.ReminderReceiver;
import in.fenridex.remindme.ui.reminder.ActivityAddEditReminder;
import in.fenridex.remindme.ui.reminder.ActivityDisplayReminder;
import in.fenridex.remindme.ui.search.ActivitySearch;

@RunWith(RobolectricTestRunner.class)
public class ReminderScreensTest {

    /**
     * Id of the OK button inside the material date and time picker dialogs; pickTime and pickDate
     * tap it to confirm a choice.
     */
    private static final int OK = com.wdullaer.materialdatetimepicker.R.id.ok;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshProcess();
    }

    /**
     * setup runs create, start, resume and visible. Draining the main looper afterwards lets work
     * posted during startup finish before the caller inspects views.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ActivityAddEditReminder editor(int key) {
        // The tests pass key 0 to open the editor for a new reminder, and a stored id to open that
        // reminder.
        return open(ActivityAddEditReminder.class, new Intent().putExtra("reminder_key", key));
    }

    private static ActivitySearch search(boolean upcoming) {
        return open(ActivitySearch.class, new Intent().putExtra("is_upcoming", upcoming));
    }

    private static View[] rows(Activity in, int id) {
        // A null activity means the list sits in the latest dialog rather than in the activity
        // layout; the result of StartApp.rows is indexed as that list's rows.
        return StartApp.rows(in == null ? dialog().findViewById(id) : in.findViewById(id));
    }

    /** Option rows: 101-102 in the main list, 103-108 and 110 in the advanced one. */
    private static View row(Activity a, int id) {
        // Worked mapping: 102 gives index 102 - 101 = 1 in the main list, 106 gives 106 - 103 = 3
        // in the advanced list, and 110 jumps straight to index 6.
        return id < 103 ? rows(a, R.id.rv_reminder_options)[id - 101]
                : rows(a, R.id.rv_reminder_options_advanced)[id == 110 ? 6 : id - 103];
    }

    private static String value(Activity a, int id) {
        // The subtitle of an option row is where the screen shows that option's current value, so
        // assertions compare against it.
        return ((TextView) row(a, id).findViewById(R.id.tv_subtitle)).getText().toString();
    }

    private static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The time picker is a framework fragment, so it is found through getFragmentManager and not
     * the support manager. The radial layout is set directly instead of being dragged.
     */
    private static void pickTime(Activity a, int hour, int minute) {
        tap(row(a, 101));
        View picker = a.getFragmentManager().findFragmentByTag("TimePickerDialog").getView();
        ((RadialPickerLayout) picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(hour, minute);
        tap(picker.findViewById(OK));
    }

    private static void pickDate(Activity a, Calendar day) {
        tap(row(a, 102));
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // The day is set through the dialog's day callback, so the calendar grid is never touched.
        // The zero-based Calendar month is passed through unchanged.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(picker.getView().findViewById(OK));
    }

    /** The save/edit button ignores a tap within 500 ms of the one before. */
    private static void saveEdit(Activity a) throws InterruptedException {
        // Sleeping just past the 500 ms window makes every call count, even back to back; the
        // first test saves six times in a row.
        Thread.sleep(510);
        tap(a.findViewById(R.id.iv_save_edit));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(int index) {
        // Clicks the list item at index in the latest dialog, with the position doubling as the
        // item id.
        dialog().getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    private static void button(int which) {
        tap(dialog().getButton(which));
    }

    private void assertToast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a local time daysAhead days from today at hour:minute. Seconds and milliseconds are
     * zeroed so the value can equal a stored time exactly. Calendar rolls an overflowing day, so
     * daysAhead 1 on the 31st gives the 1st of next month, and -1 steps back a day.
     */
    private static Calendar day(int daysAhead, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + daysAhead, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Reminder store(String text, long time, boolean complete, boolean disabled) {
        Reminder r = new Reminder();
        r.setText(text);
        r.setDateTime(time);
        r.setReminderComplete(complete);
        r.setDisabled(disabled);
        // Saving through the repository skips the editor's checks, so tests can seed past,
        // completed or disabled reminders.
        ReminderRepository.saveReminder(r);
        return r;
    }

    private static Reminder find(Reminder r) {
        return ReminderRepository.findById(r.getId());
    }

    private static Reminder stored() {
        // Takes the first reminder that listReminders returns for these arguments and looks it up
        // again by id; callers have exactly one stored reminder.
        return ReminderRepository.findById(ReminderRepository.listReminders(true, 0, null).get(0).getId());
    }

    private ScheduledAlarm alarm() {
        // Null when nothing is scheduled, which the delete test relies on.
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    @Test
    public void addRefusesBadInputThenStoresAndSchedules() throws Exception {
        // Saves are refused in a fixed order: empty text, then no time, then no date, then a time
        // already past; only after that is valid input accepted.
        ActivityAddEditReminder a = editor(0);
        saveEdit(a);
        assertToast(R.string.enter_subtitle);
        ((EditText) a.findViewById(R.id.et_reminder)).setText(" Call mom ");
        saveEdit(a);
        assertToast(R.string.enter_time);
        pickTime(a, 0, 0);
        saveEdit(a);
        assertToast(R.string.enter_date);
        // Midnight today has already passed whenever the test runs, so this exercises the
        // past-time refusal.
        pickDate(a, day(0, 0, 0));
        assertEquals("Today", value(a, 102));
        saveEdit(a);
        assertToast(R.string.enter_future_date_time);

        pickTime(a, 9, 30);
        pickDate(a, day(1, 0, 0));
        assertEquals("9:30 AM", value(a, 101));
        assertEquals("Tomorrow", value(a, 102));
        saveEdit(a);
        assertToast(R.string.reminder_set);
        assertTrue(a.isFinishing());
        Reminder r = stored();
        assertEquals("Call mom", r.getText());
        // Picked time and picked date combine into one epoch-millis value: tomorrow at 9:30 with
        // zero seconds.
        assertEquals(day(1, 9, 30).getTimeInMillis(), r.getDateTime());
        ScheduledAlarm alarm = alarm();
        assertEquals(r.getDateTime(), alarm.triggerAtTime);
        // The alarm's pending intent carries the reminder id under reminder_key, the same extra
        // the editor is opened with.
        assertEquals(r.getId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("reminder_key", 0));
    }

    @Test
    public void addOptionsAreStoredAndBecomeDefaults() throws Exception {
        ReminderRepository.createCategory("Work");
        ActivityAddEditReminder a = editor(0);
        ((EditText) a.findViewById(R.id.et_reminder)).setText("Pay rent");
        pickTime(a, 8, 0);
        Calendar jan31 = day(0, 8, 0);
        // January 31 of next year, so the date is in the future whatever today is, and it has a
        // day that February lacks.
        jan31.set(jan31.get(Calendar.YEAR) + 1, Calendar.JANUARY, 31);
        pickDate(a, jan31);
        tap(a.findViewById(R.id.iv_advanced));
        tap(row(a, 103));
        // Index 3 of the repeat list is Monthly. Its day checkboxes disable the second entry
        // because that month cannot reach day 31.
        choose(3);
        assertFalse(rows(null, R.id.rv_checkboxes)[1].findViewById(R.id.cb_options).isEnabled()); // no 31 February
        button(BUTTON_POSITIVE);
        assertEquals("Monthly", value(a, 103));
        tap(row(a, 103));
        choose(1);
        // The Daily weekday checkboxes start at Sunday, so unchecking index 0 is stored as the
        // exclusion "0".
        tap(rows(null, R.id.rv_checkboxes)[0].findViewById(R.id.cb_options)); // Sunday off
        button(BUTTON_POSITIVE);
        assertEquals("Daily", value(a, 103));

        tap(row(a, 104));
        // Row 1 of the category list holds the Work category created above.
        tap(rows(null, R.id.rv_categories)[1]);
        assertEquals("Work", value(a, 104));
        tap(row(a, 104));
        // The positive button opens the new-category form; its done icon creates Home and selects
        // it.
        button(BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.et_category_name)).setText("Home");
        tap(dialog().findViewById(R.id.iv_done));
        assertEquals("Home", value(a, 104));

        tap(row(a, 105));
        // The ringtone choices, judged by what each leads to below: 0 opens the system ringtone
        // picker, 1 opens a file picker, 2 is Default and 3 is None.
        choose(3);
        assertEquals("None", value(a, 105));
        tap(row(a, 105));
        choose(2);
        assertEquals("Default", value(a, 105));
        Uri song = Uri.parse("content://files/song");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{"song.mp3"}});
        // The content resolver answers the song URI with a one-row cursor holding its display
        // name, so the row shows the file name rather than the raw URI.
        shadowOf(a.getContentResolver()).setCursor(song, cursor);
        tap(row(a, 105));
        choose(1);
        // The file result carries a read-permission grant flag, as a document picker result would.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(song).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertEquals("song.mp3", value(a, 105));
        tap(row(a, 105));
        choose(0);
        // The ringtone picker returns its choice in EXTRA_RINGTONE_PICKED_URI rather than as the
        // intent data; the same song yields the same label.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, song));
        assertEquals("song.mp3", value(a, 105));

        tap(row(a, 106));
        ((NumberPicker) dialog().findViewById(R.id.np_duration)).setValue(45);
        button(BUTTON_POSITIVE);
        assertEquals("45 seconds", value(a, 106));
        // The vibration label is captured first, so the toggle is checked as a change without
        // assuming which state is the default.
        String vibration = value(a, 107);
        tap(row(a, 107));
        tap(row(a, 108));
        // Tapping 108 and 110 each flips a switch; the saved record must then have both
        // ring-in-silent-mode and disabled set.
        tap(row(a, 110));
        assertNotEquals(vibration, value(a, 107));
        assertEquals(app.getString(R.string.on), value(a, 108));
        saveEdit(a);
        Reminder r = stored();
        assertEquals("Daily", r.getRepeatType());
        assertEquals("0", r.getRepeatExclude());
        assertEquals("Home", ReminderRepository.getCategoryName(r.getCategoryId()));
        assertEquals(song.toString(), r.getRingtoneUri());
        assertEquals(45, r.getRingDuration());
        assertTrue(r.isRingInSilentMode() && r.isDisabled());

        // A second new editor must show the last saved values in rows 105 to 108, compared row by
        // row against the first editor.
        ActivityAddEditReminder next = editor(0);
        tap(next.findViewById(R.id.iv_advanced));
        for (int id : new int[]{105, 106, 107, 108}) assertEquals(value(a, id), value(next, id));
    }

    @Test
    public void rowTapViewsThenEditsAndMenuDeletes() throws Exception {
        Reminder r = store("Buy milk", day(1, 18, 0).getTimeInMillis(), false, false);
        ActivitySearch s = search(true);
        tap(rows(s, R.id.rv_reminders)[0]);
        // The row tap only starts an intent; opening that intent here shows the editor as the app
        // would.
        ActivityAddEditReminder a = open(ActivityAddEditReminder.class, shadowOf(s).getNextStartedActivity());
        Toolbar bar = a.findViewById(R.id.toolbar);
        EditText text = a.findViewById(R.id.et_reminder);
        assertEquals(app.getString(R.string.view_reminder), bar.getTitle());
        assertEquals("Buy milk", text.getText().toString());

        // In view mode, the save/edit button switches the screen to editing instead of saving.
        saveEdit(a);
        assertEquals(app.getString(R.string.edit_reminder), bar.getTitle());
        bar.getMenu().performIdentifierAction(R.id.action_speech_to_text, 0);
        Intent speech = shadowOf(a).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // Recognised speech is appended to the existing text after a space.
        shadowOf(a).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("and eggs"))));
        assertEquals("Buy milk and eggs", text.getText().toString());
        tap(a.findViewById(R.id.iv_advanced));
        tap(row(a, 105));
        choose(0);
        // An empty ringtone result means silence, which is stored as the none string.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()); // silent
        // Leaving with unsaved changes asks for confirmation; the negative button keeps the editor
        // open.
        a.onBackPressed();
        assertEquals(app.getString(R.string.confirm_go_back_edit), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        button(BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        saveEdit(a);
        assertToast(R.string.reminder_updated);
        assertEquals("Buy milk and eggs", find(r).getText());
        assertEquals(app.getString(R.string.none), find(r).getRingtoneUri());

        ActivityAddEditReminder view = editor(r.getId());
        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertToast(R.string.reminder_deleted);
        assertTrue(view.isFinishing());
        assertNull(find(r));
        // Deleting also cancels the reminder's alarm, so none stays scheduled.
        assertNull(alarm());
    }

    /**
     * Long-presses a row and checks that the context dialog lists exactly these items, in this
     * order.
     */
    private static void longPress(ActivitySearch s, int index, String... items) {
        rows(s, R.id.rv_reminders)[index].performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(items.length, dialog().getListView().getCount());
        for (int i = 0; i < items.length; i++) assertEquals(items[i], dialog().getListView().getItemAtPosition(i));
    }

    @Test
    public void rowLongPressActions() {
        // Soon is 5 s ahead and disabled, Later is tomorrow, and Done is yesterday and complete.
        // The upcoming list shows Soon at index 0 and Later at index 1.
        Reminder soon = store("Soon", System.currentTimeMillis() + 5000, false, true);
        Reminder later = store("Later", day(1, 10, 0).getTimeInMillis(), false, false);
        Reminder done = store("Done", day(-1, 10, 0).getTimeInMillis(), true, false);
        ActivitySearch s = search(true);
        longPress(s, 1, "Edit", "Disable", "Delete");
        choose(1);
        assertToast(R.string.reminder_disabled);
        assertTrue(find(later).isDisabled());
        longPress(s, 1, "Edit", "Enable", "Delete");
        choose(1);
        assertToast(R.string.reminder_enabled);
        assertFalse(find(later).isDisabled());
        // less than 10 s ahead: the editor opens instead
        longPress(s, 0, "Edit", "Enable", "Delete");
        choose(1);
        assertToast(R.string.select_future_date_time);
        Intent edit = shadowOf(s).getNextStartedActivity();
        // is_edit together with reminder_key opens the editor on that reminder for changes.
        assertTrue(edit.getBooleanExtra("is_edit", false) && soon.getId() == edit.getIntExtra("reminder_key", 0));
        // The enable request was refused, so Soon keeps its disabled flag.
        assertTrue(find(soon).isDisabled());

        longPress(s, 1, "Edit", "Disable", "Delete");
        choose(0);
        edit = shadowOf(s).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("is_edit", false) && later.getId() == edit.getIntExtra("reminder_key", 0));
        longPress(s, 1, "Edit", "Disable", "Delete");
        choose(2);
        assertToast(R.string.reminder_deleted);
        assertNull(find(later));
        // After Later is deleted, only Soon is left in the upcoming list.
        assertEquals(1, rows(s, R.id.rv_reminders).length);

        // The list of past reminders offers no enable or disable item, only Edit and Delete.
        longPress(search(false), 0, "Edit", "Delete");
        choose(1);
        assertNull(find(done));
    }

    @Test
    public void firedReminderScreenSnoozesOrDismisses() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Reminder r = store("Take pills", day(0, 0, 0).getTimeInMillis(), false, false);
        // Calling the receiver directly posts the reminder notification; its full-screen intent is
        // what opens the display screen.
        new ReminderReceiver().onReceive(app, new Intent().putExtra("reminder_key", r.getId()));
        Intent shown = shadowOf(shadowOf(nm).getAllNotifications().get(0).fullScreenIntent).getSavedIntent();

        ActivityDisplayReminder d = open(ActivityDisplayReminder.class, shown);
        assertEquals("Take pills", ((TextView) d.findViewById(R.id.tv_sub_title)).getText().toString());
        // Midnight today is shown as Today on a 12-hour clock.
        assertEquals("Today, 12:00 AM", ((TextView) d.findViewById(R.id.tv_time)).getText().toString());
        tap(d.findViewById(R.id.btn_done));
        assertTrue(d.isFinishing());
        // Done also removes the notification as the screen closes.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        d = open(ActivityDisplayReminder.class, shown);
        // Snooze is five minutes. start is taken before the tap, so the new time must fall within
        // 10 s after it, and the alarm must match it exactly.
        long start = System.currentTimeMillis() + 300000;
        tap(d.findViewById(R.id.btn_snooze));
        assertTrue(d.isFinishing());
        assertEquals("Reminding in 5 minutes", ShadowToast.getTextOfLatestToast());
        Reminder snoozed = find(r);
        assertFalse(snoozed.isCompleted());
        assertTrue(snoozed.getDateTime() >= start && snoozed.getDateTime() < start + 10000);
        assertEquals(snoozed.getDateTime(), alarm().triggerAtTime);
    }
}
