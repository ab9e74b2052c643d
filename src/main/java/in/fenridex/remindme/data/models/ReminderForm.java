/*
 * Plain holder of a title, two flags, and date and time strings. A second set of accessors reads
 * and writes four of the same fields: setDay and getDayName use title, setHighlighted and
 * isUpcoming use enabled, setRelative and isDateOnly use alarmSet, and getText reads date, so a
 * value set under one name is seen under the other.
 */
package in.fenridex.remindme.data.models;

public class ReminderForm {
    private String title;
    private boolean enabled;
    private boolean alarmSet;
    private String date;
    private String time;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlarmSet(boolean alarmSet) {
        this.alarmSet = alarmSet;
    }

    public boolean isAlarmSet() {
        return alarmSet;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    // The date helpers in AppUtils fill the same fields under these names.
    public void setDay(String day) { this.title = day; }
    public String getDayName() { return title; }
    public void setHighlighted(boolean highlighted) { this.enabled = highlighted; }
    public boolean isUpcoming() { return enabled; }
    public void setRelative(boolean relative) { this.alarmSet = relative; }
    public boolean isDateOnly() { return alarmSet; }
    public String getText() { return date; }
}
