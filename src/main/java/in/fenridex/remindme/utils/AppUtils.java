package in.fenridex.remindme.utils;

import android.app.PendingIntent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;

import in.fenridex.remindme.LApplication;
import in.fenridex.remindme.R;
import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.data.helpers.RemoteConfigManager;
import in.fenridex.remindme.data.models.ReminderForm;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * this class serves as a storehouse for all the common app utilities
 */
public class AppUtils {

    /**
     * Loaded once at class initialisation, so the application context must exist before AppUtils
     * is first used. It is indexed by DAY_OF_WEEK - 1 and needs 7 entries starting with Sunday.
     */
    private static String[] dayShortNames = LApplication.getAppContext().getResources().getStringArray(R.array.day_short_names);

    /** Parse date and time into millis **/
    public static long parseDateTime(String date, String time) {
        try {
            SimpleDateFormat sdf;
            // The "rail_time" setting picks the 24-hour pattern. The time string must have been
            // written under the same setting, or parsing fails.
            if (Prefs.getDefaultBoolean("rail_time", false))
                sdf = new SimpleDateFormat("d MMMM yyyy HH:mm", Locale.ENGLISH);
            else
                sdf = new SimpleDateFormat("d MMMM yyyy h:mm a", Locale.ENGLISH);
            // Locale.ENGLISH keeps month names and AM/PM in English whatever the device locale is.
            return sdf.parse(date + " " + time).getTime();
        } catch (ParseException e) {
            ErrorLogger.logException(e);
        }
        // 0 is the only sign of a parse failure.
        return 0;
    }

    /** Generate random alphanumeric string with given length (secure). **/
    public static String randomAlphanumeric(int count) {
        // Each character is one of 62, about 5.95 bits. A count of 16 gives roughly 95 bits. A
        // count of 0 returns an empty string, and a negative count makes the StringBuilder
        // constructor throw.
        SecureRandom random = new SecureRandom();
        String ALPHANUMERIC_STRING = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++)
            builder.append(ALPHANUMERIC_STRING.charAt(random.nextInt(ALPHANUMERIC_STRING.length())));
        return builder.toString();
    }

    /** Formats the milliseconds into "12:00 AM" or "00:00" style time **/
    public static String formatTime(long millis) {
        // Example: 13:05 formats as "1:05 PM", or as "13:05" when "rail_time" is on.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        SimpleDateFormat timeFormat;
        if (Prefs.getDefaultBoolean("rail_time", false))
            timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        else
            timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        return timeFormat.format(calendar.getTime());
    }

    /** Increment the open counters **/
    public static void incrementOpenCounters() {
        Prefs.putInt("key_app_open_count_for_update", Prefs.getInt("key_app_open_count_for_update", 0) + 1);
        Prefs.putInt("key_home_screen_count", Prefs.getInt("key_home_screen_count", 0) + 1);
    }

    /**
     * Returns false on Test Lab devices, otherwise whether the stored purchase status is 2
     **/
    public static boolean isAdFree(RemoteConfigManager remoteConfig) {
        // Test Lab devices always get false, whatever the stored status is.
        if (isTestLab())
            return false;
        // An unset status defaults to 1. Only a stored 2 returns true.
        return Prefs.getInt("key_purchase_status", 1) == 2;
    }

    /**
     * Check if the string is not null and not empty
     *
     * @param string The string to be checked
     * @return Returns true if the string is not empty
     */
    public static boolean isNotEmpty(String string) {
        return string != null && !string.isEmpty();
    }

    /**
     * Checks whether two dates are on the same day
     */
    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // Both calendars come from getInstance, so fields compare in the default time zone.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the color specified by the color ID.
     *
     * @param colorID The color ID whose color has to be returned
     * @return Color that was mapped to the color id
     */
    public static int getColor(int colorID) {
        return ContextCompat.getColor(LApplication.getAppContext(), colorID);
    }

    /**
     * Return the relative date item
     * Example: "Tomorrow", "Yesterday", "Today"
     *
     * @param dateInMillis Date in milliseconds
     * @return Date item in temporal format
     */
    public static ReminderForm getRelativeDate(long dateInMillis) {
        ReminderForm dateItem = new ReminderForm();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);
        Calendar today = Calendar.getInstance();
        if (isSameDay(calendar, today)) {
            dateItem.setDate(LApplication.getAppContext().getString(R.string.today));
            dateItem.setHighlighted(true);
            return dateItem;
        }

        // today is mutated in place: +1 checks tomorrow, then -2 lands on yesterday.
        today.add(Calendar.DATE, 1);
        if (isSameDay(calendar, today)) {
            dateItem.setDate(LApplication.getAppContext().getString(R.string.tomorrow));
            dateItem.setHighlighted(true);
            return dateItem;
        }

        today.add(Calendar.DATE, -2);
        if (isSameDay(calendar, today)) {
            dateItem.setDate(LApplication.getAppContext().getString(R.string.yesterday));
            dateItem.setHighlighted(true);
            return dateItem;
        }

        SimpleDateFormat df = new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH);
        dateItem.setDate(df.format(calendar.getTime()));
        return dateItem;
    }

    /**
     * Increment the view count
     */
    public static void incrementViewCount() {
        Prefs.putInt("key_view_screen_count", Prefs.getInt("key_view_screen_count", 0) + 1);
    }

    /**
     * This checks whether the category name that the user entered is valid or not. We
     * return false under the following cases:
     * 1. The category is empty
     * 2. The category contains special characters
     * 3. The category is named "All"
     *
     * @param category is the name of the newly created category
     * @return whether or not the category specified by the user is valid
     */
    public static boolean isValidCategory(String category) {
        // Only '~' counts as a special character here.
        Pattern p = Pattern.compile("[~]");
        if (!AppUtils.isNotEmpty(category)) {
            Toaster.showToast(R.string.category_cant_be_empty);
            return false;
        } else if (p.matcher(category).find()) {
            Toaster.showToast(R.string.category_special_chars);
            return false;
        } else if (category.equals("All")) {
            Toaster.showToast(R.string.category_exists);
            return false;
        }
        return true;
    }

    /**
     * The date item is creates with the millis and is then formatted to the date text
     * (like 15 February 2018)
     *
     * @param remindAtMillis is the millis at which alarm is set
     */
    public static ReminderForm getDateItem(long remindAtMillis) {
        ReminderForm dateItem = new ReminderForm();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(remindAtMillis);
        SimpleDateFormat df = new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH);
        dateItem.setDate(df.format(calendar.getTime()));
        return dateItem;
    }

    /**
     * Increment the resume count
     */
    public static void incrementResumeCount() {
        // AppOpenManager resets this to 0 whenever an app open ad is shown.
        Prefs.putInt("key_app_resume_count", Prefs.getInt("key_app_resume_count", 0) + 1);
    }

    /**
     * Checks if the year is a leap year. Takes the year in yyyy format.
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: 2000 is a leap year, 1900 is not, and 2024 is.
        return (year % 400 == 0) || (year % 4 == 0 && year % 100 != 0);
    }

    /** Creates a new AdRequest object. **/
    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Parses the milliseconds into a date item holding the time, the day of month and
     * the day name, which is "Today", "Tomorrow" or "Yesterday" for those days.
     *
     * @return detailed date item
     */
    public static ReminderForm getDetailedDateItem(long remindAtMillis) {
        ReminderForm dateTimeItem = new ReminderForm();
        Calendar remindCalendar = Calendar.getInstance();
        remindCalendar.setTimeInMillis(remindAtMillis);
        Calendar todayCalendar = Calendar.getInstance();

        SimpleDateFormat timeFormat;
        if (Prefs.getDefaultBoolean("rail_time", false))
            timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        else
            timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

        dateTimeItem.setTime(timeFormat.format(remindCalendar.getTime()));
        // Plain day number with no zero padding, for example "5".
        dateTimeItem.setDate(remindCalendar.get(Calendar.DAY_OF_MONTH) + "");

        if (isSameDay(remindCalendar, todayCalendar)) {
            dateTimeItem.setDay(LApplication.getAppContext().getString(R.string.today));
            // Only today is highlighted. Tomorrow and yesterday are marked relative but not
            // highlighted, unlike in getRelativeDate.
            dateTimeItem.setHighlighted(true);
            dateTimeItem.setRelative(true);
            return dateTimeItem;
        }

        todayCalendar.add(Calendar.DATE, 1);
        if (isSameDay(remindCalendar, todayCalendar)) {
            dateTimeItem.setDay(LApplication.getAppContext().getString(R.string.tomorrow));
            dateTimeItem.setRelative(true);
            return dateTimeItem;
        }

        todayCalendar.add(Calendar.DATE, -2);
        if (isSameDay(remindCalendar, todayCalendar)) {
            dateTimeItem.setDay(LApplication.getAppContext().getString(R.string.yesterday));
            dateTimeItem.setRelative(true);
            return dateTimeItem;
        }

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so indices 0 to 6.
        dateTimeItem.setDay(dayShortNames[remindCalendar.get(Calendar.DAY_OF_WEEK) - 1]);
        return dateTimeItem;
    }

    /**
     * Checks if the number is greater than 0.
     */
    public static boolean isPositive(int number) {
        return number > 0;
    }

    /**
     * Get the appropriate flag to be appended with intent
     */
    public static int getPendingIntentFlags() {
        // From Android 12, a PendingIntent must state its mutability or creation throws.
        // FLAG_MUTABLE does not exist on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
    public static int getYear(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }
    public static int getMonth(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Zero-based, so January is 0.
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Whether the app runs on a Firebase Test Lab device
     */
    private static boolean isTestLab() {
        try {
            // Test Lab devices report this system setting as "true". Any failure reading it counts
            // as not Test Lab.
            String testLabSetting =
                    Settings.System.getString(LApplication.getAppContext().getContentResolver(), "firebase.test.lab");
            return "true".equals(testLabSetting);
        } catch (Exception e) {
            return false;
        }
    }
}
