/*
 * Carries one reminder, both as a database row and as the object that lists, alarm code and tests
 * pass around. Each stored field has a plain getter and setter. A block of alias accessors maps
 * other call-site names onto those same fields, so setText and setNote, for example, write one
 * value. The last four fields live only in memory: position groups rows under month headers, and
 * the other three hold alarm state.
 */
package in.fenridex.remindme.data.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One row of TableReminder (see ReminderAdapter), plus the fields the lists and alarms keep that
 * are not stored. A new reminder has table_key 0 until it is first saved.
 */
public class Reminder extends BaseModel {
    /**
     * Numeric key of the row, also returned by getId and getKey. AlarmsTest finds each reminder's
     * alarm by this value as the PendingIntent request code, so each key owns one alarm slot.
     */
    private int tableKey;
    /**
     * A second key slot with only a plain getter and setter; nothing in this class copies tableKey
     * into it.
     */
    private int tableKeyOld;
    private String title;
    private String subtitle;
    /**
     * Due time in epoch milliseconds. getTime, getTimeMillis, getTimeInMillis, getDateTime and
     * getReminderDateTime all read it, and setDateTime and setReminderDateTime write it.
     */
    private long reminderDateTimeMillis;
    // Callers split and compare these two, so they start empty rather than null.
    private String repeatType = "";
    private String repeatExclude = "";
    /**
     * Ties the reminder to a Category by that class's text id.
     */
    private String categoryId;
    private String ringToneName;
    private String ringToneUri;
    /**
     * Length of ringing in seconds, also read as getRingtoneDuration. AlarmsTest saves 20, and the
     * ringtone is still playing after 19 seconds and stopped after 20.
     */
    private int ringDuration;
    /**
     * Also read and written as isVibrationEnabled and setVibrationEnabled. In AlarmsTest the phone
     * vibrates even when no sound plays, whether the ringtone is none or the ringer is silent.
     */
    private boolean vibration;
    /**
     * When true, the alarm sounds even with the ringer in vibrate mode, as AlarmsTest shows;
     * without it, a silent ringer leaves only vibration.
     */
    private boolean ringInSilentMode;
    private int snoozeDuration;
    private boolean showFullScreen;
    /**
     * Same field as isSilenced and setSilenced. In AlarmsTest a silenced reminder still gets its
     * alarm set again after boot, unlike a completed one.
     */
    private boolean disabled;
    private long createdDateTimeMillis;
    /**
     * Same field as isCompleted, setCompleted and isExpired. Firing an alarm sets it; after that,
     * the alarm coming again for the same reminder does nothing, and a reboot does not set its
     * alarm again.
     */
    private boolean reminderComplete;
    /**
     * Also written through setTriggered.
     */
    private boolean alarmTriggered;
    private boolean extraColumnBoolean;
    private long extraColumnLong;
    private String extraColumnString;

    // Not stored: the index of the list's month header, whether this row shows it, and the alarm
    // state.
    private long position;
    private boolean showHeader;
    private boolean snoozed;
    private long lastFiredTime;

    public int getTableKey() {
        return tableKey;
    }

    public void setTableKey(int tableKey) {
        this.tableKey = tableKey;
    }

    public int getTableKeyOld() {
        return tableKeyOld;
    }

    public void setTableKeyOld(int tableKeyOld) {
        this.tableKeyOld = tableKeyOld;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public long getReminderDateTimeMillis() {
        return reminderDateTimeMillis;
    }

    public void setReminderDateTimeMillis(long reminderDateTimeMillis) {
        this.reminderDateTimeMillis = reminderDateTimeMillis;
    }

    public String getRepeatType() {
        return repeatType;
    }

    /**
     * An empty type means a one-off. In AlarmsTest, firing an Hourly reminder completes it and
     * saves a copy with a new key one hour later; snoozing sets the type back to empty.
     */
    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public String getRepeatExclude() {
        return repeatExclude;
    }

    public void setRepeatExclude(String repeatExclude) {
        this.repeatExclude = repeatExclude;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getRingToneName() {
        return ringToneName;
    }

    public void setRingToneName(String ringToneName) {
        this.ringToneName = ringToneName;
    }

    public String getRingToneUri() {
        return ringToneUri;
    }

    public void setRingToneUri(String ringToneUri) {
        this.ringToneUri = ringToneUri;
    }

    public int getRingDuration() {
        return ringDuration;
    }

    public void setRingDuration(int ringDuration) {
        this.ringDuration = ringDuration;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public boolean isRingInSilentMode() {
        return ringInSilentMode;
    }

    public void setRingInSilentMode(boolean ringInSilentMode) {
        this.ringInSilentMode = ringInSilentMode;
    }

    public int getSnoozeDuration() {
        return snoozeDuration;
    }

    public void setSnoozeDuration(int snoozeDuration) {
        this.snoozeDuration = snoozeDuration;
    }

    public boolean isShowFullScreen() {
        return showFullScreen;
    }

    public void setShowFullScreen(boolean showFullScreen) {
        this.showFullScreen = showFullScreen;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public long getCreatedDateTimeMillis() {
        return createdDateTimeMillis;
    }

    public void setCreatedDateTimeMillis(long createdDateTimeMillis) {
        this.createdDateTimeMillis = createdDateTimeMillis;
    }

    public boolean isReminderComplete() {
        return reminderComplete;
    }

    public void setReminderComplete(boolean reminderComplete) {
        this.reminderComplete = reminderComplete;
    }

    public boolean isAlarmTriggered() {
        return alarmTriggered;
    }

    public void setAlarmTriggered(boolean alarmTriggered) {
        this.alarmTriggered = alarmTriggered;
    }

    public boolean isExtraColumnBoolean() {
        return extraColumnBoolean;
    }

    public void setExtraColumnBoolean(boolean extraColumnBoolean) {
        this.extraColumnBoolean = extraColumnBoolean;
    }

    public long getExtraColumnLong() {
        return extraColumnLong;
    }

    public void setExtraColumnLong(long extraColumnLong) {
        this.extraColumnLong = extraColumnLong;
    }

    public String getExtraColumnString() {
        return extraColumnString;
    }

    public void setExtraColumnString(String extraColumnString) {
        this.extraColumnString = extraColumnString;
    }

    // The same columns under the names other callers use.

    public int getId() { return tableKey; }

    public void setId(int id) { this.tableKey = id; }

    public int getKey() { return tableKey; }

    /**
     * getText, getNote, setText and setNote all use subtitle, never title. AlarmsTest shows the
     * saved text becoming the notification title.
     */
    public String getText() { return subtitle; }

    public void setText(String text) { this.subtitle = text; }

    public String getNote() { return subtitle; }

    public void setNote(String note) { this.subtitle = note; }

    public long getTime() { return reminderDateTimeMillis; }

    public long getTimeMillis() { return reminderDateTimeMillis; }

    public long getTimeInMillis() { return reminderDateTimeMillis; }

    public long getDateTime() { return reminderDateTimeMillis; }

    public void setDateTime(long dateTime) { this.reminderDateTimeMillis = dateTime; }

    public long getReminderDateTime() { return reminderDateTimeMillis; }

    public void setReminderDateTime(long reminderDateTime) { this.reminderDateTimeMillis = reminderDateTime; }

    public String getRepeat() { return repeatType; }

    public String getRepeatIndices() { return repeatExclude; }

    public void setRepeatIndices(String repeatIndices) { this.repeatExclude = repeatIndices; }

    public String getRingtoneName() { return ringToneName; }

    public void setRingtoneName(String ringtoneName) { this.ringToneName = ringtoneName; }

    public String getRingtoneUri() { return ringToneUri; }

    public void setRingtoneUri(String ringtoneUri) { this.ringToneUri = ringtoneUri; }

    public int getRingtoneDuration() { return ringDuration; }

    public boolean isVibrationEnabled() { return vibration; }

    public void setVibrationEnabled(boolean vibrationEnabled) { this.vibration = vibrationEnabled; }

    public boolean isSilenced() { return disabled; }

    public void setSilenced(boolean silenced) { this.disabled = silenced; }

    public boolean isCompleted() { return reminderComplete; }

    public void setCompleted(boolean completed) { this.reminderComplete = completed; }

    public boolean isExpired() { return reminderComplete; }

    public void setTriggered(boolean triggered) { this.alarmTriggered = triggered; }

    // The fields that are not stored.

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * The list groups rows by month header, so rows under one header share this id.
     */
    public long getHeaderId() {
        // Returns position, so the value given to setPosition is also the grouping key that
        // decides which rows share one month header.
        return position;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setSnoozed(boolean snoozed) {
        this.snoozed = snoozed;
    }

    public void setLastFiredTime(long lastFiredTime) {
        this.lastFiredTime = lastFiredTime;
    }
}
