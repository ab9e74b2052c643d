/*
 * Drives the home, search and settings screens as a user would, after storing reminders and
 * categories straight through ReminderRepository. Small helpers open an activity and drain the
 * main looper, click views, and press buttons or list items of the latest AlertDialog. Other
 * helpers read the intent an activity started last, so each assertion sees the state after every
 * posted task has run. Reminder rows are compared as comma-joined subtitles and category rows as
 * comma-joined names. Every test starts from a fresh process, with both AppFlags reload flags
 * cleared and battery optimisation reported as off for the app.
 */
package in.fenridex.remindme;

import static android.content.DialogInterface.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static in.fenridex.remindme.data.helpers.ReminderRepository.*;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Calendar;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.data.helpers.*;
import in.fenridex.remindme.ui.home.ActivityHome;
import in.fenridex.remindme.ui.reminder.ActivityAddEditReminder;
import in.fenridex.remindme.ui.search.ActivitySearch;
import in.fenridex.remindme.ui.settings.*;
import in.fenridex.remindme.utils.recycler.RefreshListener;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * This is the action expected whenever the app sends the user to battery optimisation
     * settings, whether from the dialog or from the banner.
     */
    private static final String BATTERY = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        // These flags are static and outlive any one activity, so they are cleared here to keep
        // one test's leftovers out of the next.
        AppFlags.reloadHomeTab = AppFlags.reloadSelectedTab = false;
        // The app is reported as exempt by default; only the battery test turns optimisation on.
        optimised(false);
    }

    private static void optimised(boolean on) {
        // The shadow stores whether the package ignores optimisation, so "on" is passed negated:
        // optimised(true) means not ignoring.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations("in.fenridex.remindme", !on);
    }

    /** Upcoming in 2030, completed in 2020, at 13:05. */
    private static int store(String text, int month, int day, boolean done, String category) {
        Calendar c = Calendar.getInstance();
        // Month is zero-based, so month 2 is the third month, and seconds are zeroed so every row
        // shows 13:05. The year depends on done, so upcoming and completed reminders fall in
        // different years.
        c.set(done ? 2020 : 2030, month, day, 13, 5, 0);
        Reminder r = new Reminder();
        r.setText(text);
        r.setDateTime(c.getTimeInMillis());
        r.setReminderComplete(done);
        r.setCategoryId(category);
        // saveReminder assigns the id that is read back on the next line.
        saveReminder(r);
        return r.getId();
    }

    /**
     * Shorthand for an upcoming reminder with no category.
     */
    private static int up(String text, int month, int day) { return store(text, month, day, false, null); }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; idling afterwards lets
        // posted list loads finish before the activity is returned.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() { ShadowLooper.idleMainLooper(); }

    private static ActivityHome home() { return open(ActivityHome.class, null); }

    private static String s(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /**
     * Reads a text view inside the window of the latest dialog.
     */
    private static String text(int id) { return text(dialog().getWindow().getDecorView(), id); }

    private static View[] rows(Activity a, int id) { return StartApp.rows(a.findViewById(id)); }

    private static String listed(Activity a, int list) {
        StringBuilder texts = new StringBuilder();
        for (View row : rows(a, list)) {
            // Category rows give their name and reminder rows their subtitle view, joined with ",
            // " (for example "Pay rent, Call mum").
            texts.append(texts.length() > 0 ? ", " : "")
                    .append(text(row, list == R.id.rv_categories ? R.id.tv_category_name : R.id.tv_sub_title));
        }
        return texts.toString();
    }

    private static void click(View view) {
        // Every click is followed by idling, so handlers that post their work have finished before
        // the next assertion.
        view.performClick();
        idle();
    }

    /**
     * Returns the latest dialog shown anywhere in the process, so tests that open several dialogs
     * call it again after each step.
     */
    private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    private static void button(int which) { click(dialog().getButton(which)); }

    private static void item(int index) {
        // Clicks the item of the latest dialog's list at index, passing the index as both position
        // and id.
        dialog().getListView().performItemClick(null, index, index);
        idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next started
     * activity, or null once none are left.
     */
    private static Intent started(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    private static Intent menu(ActivityHome home, int id) {
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Runs the toolbar menu item as if the user chose it, then returns the intent it started.
        return started(home);
    }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    @Test
    public void tabsListStoredRemindersByMonth() {
        up("Pay rent", 2, 5);
        up("Call mum", 2, 20);
        up("Dentist", 3, 2);
        // The repeat type is set after the first save and written with update.
        Reminder daily = findById(up("Gym", 3, 3));
        daily.setRepeatType("Daily");
        daily.update();
        // A completed reminder belongs only to the completed tab.
        store("Old bill", 0, 10, true, null);

        ActivityHome home = home();
        // Home opens on the upcoming tab in time order, without the completed reminder.
        assertEquals("Pay rent, Call mum, Dentist, Gym", listed(home, R.id.rv_reminders));
        View[] rows = rows(home, R.id.rv_reminders);
        // Day, time and AM/PM are separate views; 13:05 shows in 12-hour form by default.
        assertEquals("Tue, 5 1:05 PM", text(rows[0], R.id.tv_day) + " " + text(rows[0], R.id.tv_time) + " " + text(rows[0], R.id.tv_am_pm));
        assertEquals(GONE, rows[0].findViewById(R.id.ll_repeat).getVisibility());
        assertEquals("Daily", text(rows[3], R.id.tv_repeat));
        // room for a header above the first row of each month, none between rows of one month
        int gap = rows[1].getTop() - rows[0].getBottom();
        // Rows 0 and 1 share month index 2, row 2 starts month index 3, and row 3 shares that
        // month. So only the space above row 0 and the space between rows 1 and 2 are larger than
        // the gap within one month.
        assertTrue(rows[0].getTop() > gap);
        assertTrue(rows[2].getTop() - rows[1].getBottom() > gap);
        assertEquals(gap, rows[3].getTop() - rows[2].getBottom());
        RecyclerView list = home.findViewById(R.id.rv_reminders);
        // The adapter also acts as a RefreshListener that builds and binds header holders;
        // position 2 is the first reminder of the second month.
        RecyclerView.ViewHolder header = ((RefreshListener) list.getAdapter()).onCreateHeaderViewHolder(list);
        ((RefreshListener) list.getAdapter()).onBindHeaderViewHolder(header, 2);
        // The header text is the year, two spaces, then the month name.
        assertEquals("2030  April", ((TextView) header.itemView).getText().toString());

        // Switching to the completed tab reloads the list with completed reminders only.
        click(home.findViewById(R.id.ll_completed));
        assertEquals("Old bill", listed(home, R.id.rv_reminders));
    }

    @Test
    public void homeLoadsTwentyAtATimeAndMoreOnScroll() {
        for (int i = 1; i <= 25; i++) up("R" + i, 0, i);
        RecyclerView list = home().findViewById(R.id.rv_reminders);
        // Gives the list a real size, so rows are laid out and scrollBy can reach the end of the
        // list.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        // The first page holds 20 of the 25 stored reminders.
        assertEquals(20, list.getAdapter().getItemCount());
        int[] inserted = new int[2];
        // Records the last inserted range, to prove the next page is appended rather than the
        // whole list being rebuilt.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) { inserted[0] = start; inserted[1] = count; }
        });
        // Scrolling far past the end loads the remaining 5 reminders, inserted at positions 20 to
        // 24.
        list.scrollBy(0, 20000);
        assertEquals(25, list.getAdapter().getItemCount());
        assertArrayEquals(new int[]{20, 5}, inserted);
    }

    @Test
    public void drawerListsCategoriesAndATapListsOnlyItsReminders() {
        // createCategory returns the new category's id, which is stored on the reminder.
        store("Report", 2, 5, false, createCategory("Work"));
        up("Shopping", 2, 6);
        ActivityHome home = home();
        assertEquals("All, Work", listed(home, R.id.rv_categories));
        View[] categories = rows(home, R.id.rv_categories);
        // The All row counts every upcoming reminder (2); the Work row counts only its own (1).
        assertEquals("2 1", text(categories[0], R.id.tv_total_count) + " " + text(categories[1], R.id.tv_total_count));

        // Tapping a category row filters the reminder list to that category.
        click(categories[1]);
        assertEquals("Report", listed(home, R.id.rv_reminders));
    }

    @Test
    public void emptyListTapOpensTheAddScreen() {
        ActivityHome home = home();
        click(home.findViewById(R.id.ll_empty));
        // A tap on the empty-state view starts the add/edit screen.
        assertEquals(ActivityAddEditReminder.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void batteryDialogShowsOnceThenTheBanner() {
        optimised(true);
        up("Pay rent", 2, 5);
        ActivityHome first = home();
        // With optimisation on and a reminder stored, the first home screen shows the dialog at
        // once.
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        button(BUTTON_NEGATIVE); // know more
        // The negative button replaces the dialog with a new one; dialog is reassigned inside the
        // assertion, so the next button press acts on the new dialog.
        assertNotSame(dialog, dialog = dialog());
        button(BUTTON_POSITIVE);
        assertEquals(BATTERY, started(first).getAction());

        // A second home screen shows no new dialog, since the latest one is still the old one; the
        // banner is shown in its place.
        ActivityHome home = home();
        assertSame(dialog, dialog());
        View banner = home.findViewById(R.id.rl_battery_optimization_warning);
        assertEquals(VISIBLE, banner.getVisibility());
        click(home.findViewById(R.id.tv_open_settings));
        assertEquals(BATTERY, started(home).getAction());
        click(home.findViewById(R.id.tv_know_more));
        // Know more on the banner opens another dialog.
        assertNotSame(dialog, dialog());
        button(BUTTON_NEGATIVE); // maybe later
        // Maybe later leaves the banner on screen.
        assertEquals(VISIBLE, banner.getVisibility());
        click(home.findViewById(R.id.ll_completed));
        // The banner is hidden while the completed tab is selected.
        assertEquals(GONE, banner.getVisibility());
    }

    @Test
    public void addCategoryRefusesBadNamesAndStoresAGoodOne() {
        createCategory("Work");
        ActivityHome home = home();
        click(home.findViewById(R.id.iv_add_category));
        AlertDialog dialog = dialog();
        EditText name = dialog.findViewById(R.id.et_category_name);
        String exists = s(R.string.category_exists);
        // Each pair is a rejected name and its expected toast: empty, a special character, the
        // built-in All, and an existing name.
        String[][] refused = {{"", s(R.string.category_cant_be_empty)}, {"a~b", s(R.string.category_special_chars)},
                {"All", exists}, {"Work", exists}};
        for (String[] bad : refused) {
            // The toast is reset each round, so a toast left from the previous case cannot satisfy
            // the assertion.
            ShadowToast.reset();
            name.setText(bad[0]);
            click(dialog.findViewById(R.id.iv_done));
            // The bad name is passed as the assertion message, so a failure names the case that
            // failed.
            assertEquals(bad[0], bad[1], toast());
            // The dialog stays open after a refusal.
            assertTrue(dialog.isShowing());
        }
        name.setText("Home");
        // The keyboard's done action saves the name just as the done icon does.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(dialog.isShowing());
        assertEquals(s(R.string.new_category_created), toast());
        // New categories are listed after existing ones.
        assertEquals("All, Work, Home", listed(home, R.id.rv_categories));
    }

    @Test
    public void longPressRenamesAndDeletesACategory() {
        String work = createCategory("Work");
        int report = store("Report", 2, 5, false, work);
        ActivityHome home = home();
        // A long press on the Work row opens a list dialog; item 0 renames and item 1 deletes.
        rows(home, R.id.rv_categories)[1].performLongClick();
        item(0);
        AlertDialog rename = dialog();
        ((EditText) rename.findViewById(R.id.et_category_name)).setText("Job");
        click(rename.findViewById(R.id.iv_done));
        assertEquals(s(R.string.category_renamed), toast());
        // The new name is stored under the same id.
        assertEquals("Job", getCategoryName(work));
        assertEquals("All, Job", listed(home, R.id.rv_categories));

        rows(home, R.id.rv_categories)[1].performLongClick();
        item(1);
        assertEquals(s(R.string.category_deleted), toast());
        // After deletion, getCategoryName falls back to All for the unknown id.
        assertEquals("All", getCategoryName(work));
        // Reminders of a deleted category are moved to default.
        assertEquals("default", findById(report).getCategoryId());
        assertEquals("All", listed(home, R.id.rv_categories));
    }

    @Test
    public void searchFiltersByTextInTheTabsState() {
        up("Buy milk", 2, 5);
        up("Buy bread", 2, 6);
        store("Buy stamps", 2, 5, true, null);
        ActivityHome home = home();
        // The search screen is opened with the intent that the search menu item started, so it
        // carries the tab the home screen was on.
        ActivitySearch search = open(ActivitySearch.class, menu(home, R.id.action_search));
        EditText query = search.findViewById(R.id.et_search);
        query.setText("Buy");
        // Matching is by substring, and the completed reminder is left out while the upcoming tab
        // is selected.
        assertEquals("Buy milk, Buy bread", listed(search, R.id.rv_reminders));
        query.setText("milk");
        assertEquals("Buy milk", listed(search, R.id.rv_reminders));
        query.setText("zzz");
        View empty = search.findViewById(R.id.ll_empty);
        assertEquals(VISIBLE, empty.getVisibility());
        // When nothing matches, the empty view shows the search-specific message.
        assertEquals(s(R.string.empty_message_search), text(empty, R.id.tv_empty));

        // After switching to the completed tab, a new search finds only completed reminders.
        click(home.findViewById(R.id.ll_completed));
        search = open(ActivitySearch.class, menu(home, R.id.action_search));
        ((EditText) search.findViewById(R.id.et_search)).setText("Buy");
        assertEquals("Buy stamps", listed(search, R.id.rv_reminders));
    }

    private static SettingsFragment settings(Intent intent) {
        // Opens the settings activity and returns the fragment held in its settings container,
        // through the platform fragment manager.
        return (SettingsFragment) open(ActivitySettings.class, intent).getFragmentManager().findFragmentById(R.id.fl_settings);
    }

    /** The list's item click, which PreferenceScreen hands to the preference, as a tap does. */
    private static void tap(SettingsFragment fragment, String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Uses the preference's index among the screen's direct children as its list position.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) list.performItemClick(null, i, i);
        }
        idle();
    }

    @Test
    public void twentyFourHourTimeShowsOnHome() {
        up("Pay rent", 2, 5);
        // The controller is kept so the home activity can be stopped and then restarted around the
        // settings change.
        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class).setup();
        Intent intent = menu(home.get(), R.id.action_settings);
        // Home is stopped, as when settings covers it; restart and resume then make it show the
        // new time format.
        home.pause().stop();
        // Toggles the rail_time preference away from its default.
        tap(settings(intent), "rail_time");
        home.restart().resume();
        idle();
        View row = rows(home.get(), R.id.rv_reminders)[0];
        // The same reminder now shows 24-hour time, and the AM/PM view is blank.
        assertEquals("13:05", text(row, R.id.tv_time));
        assertEquals("", text(row, R.id.tv_am_pm));
    }

    @Test
    public void snoozeDurationIsPickedAndShown() {
        SettingsFragment fragment = settings(null);
        tap(fragment, "snooze_duration");
        ((NumberPicker) dialog().findViewById(R.id.np_duration)).setValue(15);
        button(BUTTON_POSITIVE);
        // The value is stored as an int; 5 is only the fallback used for this read.
        assertEquals(15, Prefs.getInt("key_snooze_duration", 5));
        // The preference summary follows the stored value with a "min" suffix.
        assertEquals("15 min", fragment.findPreference("snooze_duration").getSummary());
    }

    @Test
    public void disableAllThenEnableAll() {
        int id = up("Pay rent", 2, 5);
        SettingsFragment fragment = settings(null);
        // The same preference works as a toggle: the first tap disables every reminder and the
        // second enables them again.
        tap(fragment, "disable");
        assertEquals(s(R.string.all_reminders_disabled), toast());
        assertTrue(findById(id).isDisabled());
        tap(fragment, "disable");
        assertEquals(s(R.string.all_reminders_enabled), toast());
        assertFalse(findById(id).isDisabled());
    }

    @Test
    public void deleteCompletedAfterConfirming() {
        int done = store("Old bill", 2, 5, true, null);
        int upcoming = up("Pay rent", 2, 5);
        SettingsFragment fragment = settings(null);
        tap(fragment, "delete_completed");
        // The first tap only asks for confirmation.
        assertEquals(s(R.string.confirm_delete), text(android.R.id.message));
        // Cancelling leaves the completed reminder in place.
        button(BUTTON_NEGATIVE);
        assertNotNull(findById(done));
        tap(fragment, "delete_completed");
        button(BUTTON_POSITIVE);
        assertEquals(s(R.string.deleted), toast());
        assertNull(findById(done));
        // Only completed reminders are deleted.
        assertNotNull(findById(upcoming));
    }

    @Test
    public void feedbackRateShareAndAbout() {
        SettingsFragment fragment = settings(null);
        Activity activity = fragment.getActivity();
        tap(fragment, "feedback"); // choosers of mail, then of share apps
        // Feedback and share start a chooser, and the real intent is carried in its EXTRA_INTENT.
        Intent mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail intent's data is a URI whose scheme-specific part is the feedback address.
        assertEquals("feedback@reminders.example", mail.getData().getSchemeSpecificPart());
        tap(fragment, "rate");
        // Rate opens the store page for the app's own package.
        assertEquals("market://details?id=in.fenridex.remindme", started(activity).getDataString());
        tap(fragment, "tell_friends");
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text begins with the app's title line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Remind Me - Task Reminder App!"));
        tap(fragment, "about");
        // About opens a dialog showing the app name with its version and the feedback address.
        assertEquals("Remind Me (v4.0.3)", text(R.id.tv_app_name));
        assertEquals("feedback@reminders.example", text(R.id.tv_email));
    }
}
