/*
 * Maps Reminder objects to and from rows of the `TableReminder` SQLite table for DBFlow's
 * ModelAdapter machinery. The static Property fields name each column for query building, and
 * allColumnProperties lists all 22 in table order. Writes pair a fixed SQL string with a binder
 * method whose placeholder indexes must match that string's column list exactly. Reads go through
 * loadFromCursor, which looks columns up by name. `table_key` is the auto-increment primary key:
 * the plain insert leaves it out, and the generated id comes back through updateAutoIncrement.
 * Booleans are stored as INTEGER 1 or 0.
 */
package in.fenridex.remindme.data.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Instances hold only the DatabaseDefinition given to the superclass, and every column Property is
 * static, so all instances share the same column metadata.
 */
public final class ReminderAdapter extends ModelAdapter<Reminder> {
  /**
   * Creates an instance of <code>adapterClass</code> with the specified <code>databaseDefinition</code>
   *
   * @param databaseDefinition The DBFlow database that houses this Model.
   */
  public ReminderAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  /**
   * Primary key column; getPrimaryConditionClause, exists, the update and delete WHERE clauses and
   * getAutoIncrementingColumnName all key on it.
   */
  public static final Property<Integer> tableKey = new Property<Integer>(Reminder.class, "table_key");

  public static final Property<Integer> tableKeyOld = new Property<Integer>(Reminder.class, "table_key_old");

  public static final Property<String> title = new Property<String>(Reminder.class, "title");

  public static final Property<String> subtitle = new Property<String>(Reminder.class, "subtitle");

  public static final Property<Long> reminderDateTimeMillis = new Property<Long>(Reminder.class, "reminder_date_time_millis");

  public static final Property<String> repeatType = new Property<String>(Reminder.class, "repeat_type");

  public static final Property<String> repeatExclude = new Property<String>(Reminder.class, "repeat_exclude");

  public static final Property<String> categoryId = new Property<String>(Reminder.class, "category_id");

  public static final Property<String> ringToneName = new Property<String>(Reminder.class, "ring_tone_name");

  public static final Property<String> ringToneUri = new Property<String>(Reminder.class, "ring_tone_uri");

  public static final Property<Integer> ringDuration = new Property<Integer>(Reminder.class, "ring_duration");

  public static final Property<Boolean> vibration = new Property<Boolean>(Reminder.class, "vibration");

  public static final Property<Boolean> ringInSilentMode = new Property<Boolean>(Reminder.class, "ring_in_silent_mode");

  public static final Property<Integer> snoozeDuration = new Property<Integer>(Reminder.class, "snooze_duration");

  public static final Property<Boolean> showFullScreen = new Property<Boolean>(Reminder.class, "show_full_screen");

  public static final Property<Boolean> disabled = new Property<Boolean>(Reminder.class, "disabled");

  public static final Property<Long> createdDateTimeMillis = new Property<Long>(Reminder.class, "created_date_time_millis");

  public static final Property<Boolean> isReminderComplete = new Property<Boolean>(Reminder.class, "is_reminder_complete");

  public static final Property<Boolean> isAlarmTriggered = new Property<Boolean>(Reminder.class, "is_alarm_triggered");

  public static final Property<Boolean> extraColumnBoolean = new Property<Boolean>(Reminder.class, "extra_column_boolean");

  public static final Property<Long> extraColumnLong = new Property<Long>(Reminder.class, "extra_column_long");

  public static final Property<String> extraColumnString = new Property<String>(Reminder.class, "extra_column_string");

  /**
   * Order matches getCreationQuery and getCompiledStatementQuery, from `table_key` through
   * `extra_column_string`; a new column must be added here and in every query and binder below, in
   * the same position.
   */
  public static final IProperty[] allColumnProperties = {tableKey,tableKeyOld,title,subtitle,reminderDateTimeMillis,repeatType,repeatExclude,categoryId,ringToneName,ringToneUri,ringDuration,vibration,ringInSilentMode,snoozeDuration,showFullScreen,disabled,createdDateTimeMillis,isReminderComplete,isAlarmTriggered,extraColumnBoolean,extraColumnLong,extraColumnString};

  @Override
  public final Class<Reminder> getModelClass() {
    return Reminder.class;
  }

  @Override
  public final String getTableName() {
    return "`TableReminder`";
  }

  @Override
  public Number getAutoIncrementingId(Reminder model) {
    // Reads the model's current key; exists treats a value of zero or less as a row that was never
    // inserted.
    return model.getTableKey();
  }

  @Override
  public final ModelSaver<Reminder> createSingleModelSaver() {
    // Pairs with getAutoIncrementingColumnName and updateAutoIncrement so that single saves let
    // SQLite pick the key instead of binding one.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Must match the column declared INTEGER PRIMARY KEY AUTOINCREMENT in getCreationQuery and the
    // one left out of getInsertStatementQuery.
    return "table_key";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return allColumnProperties;
  }

  @Override
  public void bindToInsertValues(ContentValues values, Reminder model) {
    // Leaves `table_key` out so SQLite assigns it on insert; bindToContentValues adds it when the
    // full row is needed. Keys carry the same backquotes as the SQL strings.
    values.put("`table_key_old`", model.getTableKeyOld());
    values.put("`title`", model.getTitle());
    values.put("`subtitle`", model.getSubtitle());
    values.put("`reminder_date_time_millis`", model.getReminderDateTimeMillis());
    values.put("`repeat_type`", model.getRepeatType());
    values.put("`repeat_exclude`", model.getRepeatExclude());
    values.put("`category_id`", model.getCategoryId());
    values.put("`ring_tone_name`", model.getRingToneName());
    values.put("`ring_tone_uri`", model.getRingToneUri());
    values.put("`ring_duration`", model.getRingDuration());
    // ContentValues has no boolean column type here, so each flag is written as 1 or 0 to fit the
    // INTEGER columns, for example true becomes 1.
    values.put("`vibration`", model.isVibration() ? 1 : 0);
    values.put("`ring_in_silent_mode`", model.isRingInSilentMode() ? 1 : 0);
    values.put("`snooze_duration`", model.getSnoozeDuration());
    values.put("`show_full_screen`", model.isShowFullScreen() ? 1 : 0);
    values.put("`disabled`", model.isDisabled() ? 1 : 0);
    values.put("`created_date_time_millis`", model.getCreatedDateTimeMillis());
    values.put("`is_reminder_complete`", model.isReminderComplete() ? 1 : 0);
    values.put("`is_alarm_triggered`", model.isAlarmTriggered() ? 1 : 0);
    values.put("`extra_column_boolean`", model.isExtraColumnBoolean() ? 1 : 0);
    values.put("`extra_column_long`", model.getExtraColumnLong());
    values.put("`extra_column_string`", model.getExtraColumnString());
  }

  @Override
  public void bindToStatement(DatabaseStatement sqLiteStatement, Reminder model) {
    // Binds the key at index 1, then delegates with start 1 so the other 21 columns land at 2
    // through 22, matching the 22 placeholders of getCompiledStatementQuery.
    sqLiteStatement.bindLong(1, model.getTableKey());
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  /**
   * Index n plus start places each column. With start 0 the indexes run 1 to 21 and match the 21
   * placeholders of getInsertStatementQuery. With start 1, as bindToStatement passes, they run 2
   * to 22 after the key. The order must stay in step with both query strings.
   */
  public void bindToInsertStatement(DatabaseStatement sqLiteStatement, Reminder model, int start) {
    sqLiteStatement.bindLong(1 + start, model.getTableKeyOld());
    // bindStringOrNull binds a null title as SQL NULL instead of the text "null"; loadFromCursor
    // then reads it back as null.
    sqLiteStatement.bindStringOrNull(2 + start, model.getTitle());
    sqLiteStatement.bindStringOrNull(3 + start, model.getSubtitle());
    sqLiteStatement.bindLong(4 + start, model.getReminderDateTimeMillis());
    sqLiteStatement.bindStringOrNull(5 + start, model.getRepeatType());
    sqLiteStatement.bindStringOrNull(6 + start, model.getRepeatExclude());
    sqLiteStatement.bindStringOrNull(7 + start, model.getCategoryId());
    sqLiteStatement.bindStringOrNull(8 + start, model.getRingToneName());
    sqLiteStatement.bindStringOrNull(9 + start, model.getRingToneUri());
    sqLiteStatement.bindLong(10 + start, model.getRingDuration());
    // Each flag becomes 1L or 0L, the same encoding bindToInsertValues uses, so rows written by
    // either path read back alike.
    sqLiteStatement.bindLong(11 + start, model.isVibration() ? 1L : 0L);
    sqLiteStatement.bindLong(12 + start, model.isRingInSilentMode() ? 1L : 0L);
    sqLiteStatement.bindLong(13 + start, model.getSnoozeDuration());
    sqLiteStatement.bindLong(14 + start, model.isShowFullScreen() ? 1L : 0L);
    sqLiteStatement.bindLong(15 + start, model.isDisabled() ? 1L : 0L);
    sqLiteStatement.bindLong(16 + start, model.getCreatedDateTimeMillis());
    sqLiteStatement.bindLong(17 + start, model.isReminderComplete() ? 1L : 0L);
    sqLiteStatement.bindLong(18 + start, model.isAlarmTriggered() ? 1L : 0L);
    sqLiteStatement.bindLong(19 + start, model.isExtraColumnBoolean() ? 1L : 0L);
    sqLiteStatement.bindLong(20 + start, model.getExtraColumnLong());
    sqLiteStatement.bindStringOrNull(21 + start, model.getExtraColumnString());
  }

  @Override
  public void bindToContentValues(ContentValues contentValues, Reminder model) {
    // Puts the key first and then reuses bindToInsertValues for the other 21 columns, giving a
    // complete row.
    contentValues.put("`table_key`", model.getTableKey());
    bindToInsertValues(contentValues, model);
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement sqLiteStatement, Reminder model) {
    // Indexes 1 to 22 fill the SET list in the order of getUpdateStatementQuery, and index 23
    // fills its WHERE. The key is bound twice, so a model with key 7 sets `table_key`=7 WHERE
    // `table_key`=7 and leaves the key unchanged. Adding a column shifts the WHERE index.
    sqLiteStatement.bindLong(1, model.getTableKey());
    sqLiteStatement.bindLong(2, model.getTableKeyOld());
    sqLiteStatement.bindStringOrNull(3, model.getTitle());
    sqLiteStatement.bindStringOrNull(4, model.getSubtitle());
    sqLiteStatement.bindLong(5, model.getReminderDateTimeMillis());
    sqLiteStatement.bindStringOrNull(6, model.getRepeatType());
    sqLiteStatement.bindStringOrNull(7, model.getRepeatExclude());
    sqLiteStatement.bindStringOrNull(8, model.getCategoryId());
    sqLiteStatement.bindStringOrNull(9, model.getRingToneName());
    sqLiteStatement.bindStringOrNull(10, model.getRingToneUri());
    sqLiteStatement.bindLong(11, model.getRingDuration());
    sqLiteStatement.bindLong(12, model.isVibration() ? 1L : 0L);
    sqLiteStatement.bindLong(13, model.isRingInSilentMode() ? 1L : 0L);
    sqLiteStatement.bindLong(14, model.getSnoozeDuration());
    sqLiteStatement.bindLong(15, model.isShowFullScreen() ? 1L : 0L);
    sqLiteStatement.bindLong(16, model.isDisabled() ? 1L : 0L);
    sqLiteStatement.bindLong(17, model.getCreatedDateTimeMillis());
    sqLiteStatement.bindLong(18, model.isReminderComplete() ? 1L : 0L);
    sqLiteStatement.bindLong(19, model.isAlarmTriggered() ? 1L : 0L);
    sqLiteStatement.bindLong(20, model.isExtraColumnBoolean() ? 1L : 0L);
    sqLiteStatement.bindLong(21, model.getExtraColumnLong());
    sqLiteStatement.bindStringOrNull(22, model.getExtraColumnString());
    sqLiteStatement.bindLong(23, model.getTableKey());
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement sqLiteStatement, Reminder model) {
    // Only the key is bound, matching the single placeholder in getDeleteStatementQuery.
    sqLiteStatement.bindLong(1, model.getTableKey());
  }

  @Override
  public void updateAutoIncrement(Reminder model, Number id) {
    // Stores the id SQLite generated into the model. intValue narrows the Number, so only its low
    // 32 bits survive a value above the int range.
    model.setTableKey(id.intValue());
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(Reminder model) {
    // A single condition `table_key` = model key, so a model whose key is still 0 matches no row
    // of an AUTOINCREMENT table, whose keys start above 0.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(tableKey.eq(model.getTableKey()));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    // 21 columns and 21 placeholders, with no `table_key`, so the key comes from AUTOINCREMENT.
    return "INSERT INTO `TableReminder`(`table_key_old`,`title`,`subtitle`,`reminder_date_time_millis`,`repeat_type`,`repeat_exclude`,`category_id`,`ring_tone_name`,`ring_tone_uri`,`ring_duration`,`vibration`,`ring_in_silent_mode`,`snooze_duration`,`show_full_screen`,`disabled`,`created_date_time_millis`,`is_reminder_complete`,`is_alarm_triggered`,`extra_column_boolean`,`extra_column_long`,`extra_column_string`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The 22-column form including `table_key`, filled by bindToStatement; binding an existing key
    // here writes that exact key.
    return "INSERT INTO `TableReminder`(`table_key`,`table_key_old`,`title`,`subtitle`,`reminder_date_time_millis`,`repeat_type`,`repeat_exclude`,`category_id`,`ring_tone_name`,`ring_tone_uri`,`ring_duration`,`vibration`,`ring_in_silent_mode`,`snooze_duration`,`show_full_screen`,`disabled`,`created_date_time_millis`,`is_reminder_complete`,`is_alarm_triggered`,`extra_column_boolean`,`extra_column_long`,`extra_column_string`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // 22 SET placeholders plus one in WHERE, 23 in all, as bound by bindToUpdateStatement.
    return "UPDATE `TableReminder` SET `table_key`=?,`table_key_old`=?,`title`=?,`subtitle`=?,`reminder_date_time_millis`=?,`repeat_type`=?,`repeat_exclude`=?,`category_id`=?,`ring_tone_name`=?,`ring_tone_uri`=?,`ring_duration`=?,`vibration`=?,`ring_in_silent_mode`=?,`snooze_duration`=?,`show_full_screen`=?,`disabled`=?,`created_date_time_millis`=?,`is_reminder_complete`=?,`is_alarm_triggered`=?,`extra_column_boolean`=?,`extra_column_long`=?,`extra_column_string`=? WHERE `table_key`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Removes at most one row, since `table_key` is the primary key.
    return "DELETE FROM `TableReminder` WHERE `table_key`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this a no-op when the table already exists, so changing this string
    // alone does not alter an installed table. Booleans and millisecond timestamps are INTEGER,
    // and strings are TEXT.
    return "CREATE TABLE IF NOT EXISTS `TableReminder`(`table_key` INTEGER PRIMARY KEY AUTOINCREMENT, `table_key_old` INTEGER, `title` TEXT, `subtitle` TEXT, `reminder_date_time_millis` INTEGER, `repeat_type` TEXT, `repeat_exclude` TEXT, `category_id` TEXT, `ring_tone_name` TEXT, `ring_tone_uri` TEXT, `ring_duration` INTEGER, `vibration` INTEGER, `ring_in_silent_mode` INTEGER, `snooze_duration` INTEGER, `show_full_screen` INTEGER, `disabled` INTEGER, `created_date_time_millis` INTEGER, `is_reminder_complete` INTEGER, `is_alarm_triggered` INTEGER, `extra_column_boolean` INTEGER, `extra_column_long` INTEGER, `extra_column_string` TEXT)";
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, Reminder model) {
    // Columns are found by name, so the cursor's column order does not matter. The OrDefault
    // getters give the type's default, 0 or null, when a column is absent or NULL.
    model.setTableKey(cursor.getIntOrDefault("table_key"));
    model.setTableKeyOld(cursor.getIntOrDefault("table_key_old"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.setSubtitle(cursor.getStringOrDefault("subtitle"));
    model.setReminderDateTimeMillis(cursor.getLongOrDefault("reminder_date_time_millis"));
    model.setRepeatType(cursor.getStringOrDefault("repeat_type"));
    model.setRepeatExclude(cursor.getStringOrDefault("repeat_exclude"));
    model.setCategoryId(cursor.getStringOrDefault("category_id"));
    model.setRingToneName(cursor.getStringOrDefault("ring_tone_name"));
    model.setRingToneUri(cursor.getStringOrDefault("ring_tone_uri"));
    model.setRingDuration(cursor.getIntOrDefault("ring_duration"));
    // A missing column (index -1) or a NULL value gives false. Otherwise the stored integer is
    // read as a boolean, so a row written with 1 loads as true.
    int index_vibration = cursor.getColumnIndex("vibration");
    if(index_vibration != -1 && !cursor.isNull(index_vibration)) {
      model.setVibration(cursor.getBoolean(index_vibration));
    } else {
      model.setVibration(false);
    }
    int index_ringInSilentMode = cursor.getColumnIndex("ring_in_silent_mode");
    if(index_ringInSilentMode != -1 && !cursor.isNull(index_ringInSilentMode)) {
      model.setRingInSilentMode(cursor.getBoolean(index_ringInSilentMode));
    } else {
      model.setRingInSilentMode(false);
    }
    // Read between the boolean blocks only to follow column order; each setter writes a separate
    // field, so the order does not matter here.
    model.setSnoozeDuration(cursor.getIntOrDefault("snooze_duration"));
    int index_showFullScreen = cursor.getColumnIndex("show_full_screen");
    if(index_showFullScreen != -1 && !cursor.isNull(index_showFullScreen)) {
      model.setShowFullScreen(cursor.getBoolean(index_showFullScreen));
    } else {
      model.setShowFullScreen(false);
    }
    int index_disabled = cursor.getColumnIndex("disabled");
    if(index_disabled != -1 && !cursor.isNull(index_disabled)) {
      model.setDisabled(cursor.getBoolean(index_disabled));
    } else {
      model.setDisabled(false);
    }
    model.setCreatedDateTimeMillis(cursor.getLongOrDefault("created_date_time_millis"));
    int index_isReminderComplete = cursor.getColumnIndex("is_reminder_complete");
    if(index_isReminderComplete != -1 && !cursor.isNull(index_isReminderComplete)) {
      model.setReminderComplete(cursor.getBoolean(index_isReminderComplete));
    } else {
      model.setReminderComplete(false);
    }
    int index_isAlarmTriggered = cursor.getColumnIndex("is_alarm_triggered");
    if(index_isAlarmTriggered != -1 && !cursor.isNull(index_isAlarmTriggered)) {
      model.setAlarmTriggered(cursor.getBoolean(index_isAlarmTriggered));
    } else {
      model.setAlarmTriggered(false);
    }
    int index_extraColumnBoolean = cursor.getColumnIndex("extra_column_boolean");
    if(index_extraColumnBoolean != -1 && !cursor.isNull(index_extraColumnBoolean)) {
      model.setExtraColumnBoolean(cursor.getBoolean(index_extraColumnBoolean));
    } else {
      model.setExtraColumnBoolean(false);
    }
    model.setExtraColumnLong(cursor.getLongOrDefault("extra_column_long"));
    // Last column; with this the model holds every column of allColumnProperties.
    model.setExtraColumnString(cursor.getStringOrDefault("extra_column_string"));
  }

  @Override
  public boolean exists(Reminder model, DatabaseWrapper wrapper) {
    // Short-circuits: a key of 0 or less returns false without touching the database. Otherwise it
    // counts rows matching getPrimaryConditionClause, so key 7 is true only when a row with
    // `table_key` 7 exists.
    return model.getTableKey() > 0 && SQLite.selectCountOf()
    .from(Reminder.class).where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final Reminder newInstance() {
    // Gives a Reminder with its no-argument defaults, which loadFromCursor then overwrites field
    // by field.
    return new Reminder();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backquotes only when missing, so both "title" and "`title`" reach the
    // "`title`" case below.
    String columnWithQuotes= QueryBuilder.quoteIfNeeded(columnName);
    switch (columnWithQuotes) {
      case "`table_key`": {
        return tableKey;
      }
      case "`table_key_old`": {
        return tableKeyOld;
      }
      case "`title`": {
        return title;
      }
      case "`subtitle`": {
        return subtitle;
      }
      case "`reminder_date_time_millis`": {
        return reminderDateTimeMillis;
      }
      case "`repeat_type`": {
        return repeatType;
      }
      case "`repeat_exclude`": {
        return repeatExclude;
      }
      case "`category_id`": {
        return categoryId;
      }
      case "`ring_tone_name`": {
        return ringToneName;
      }
      case "`ring_tone_uri`": {
        return ringToneUri;
      }
      case "`ring_duration`": {
        return ringDuration;
      }
      case "`vibration`": {
        return vibration;
      }
      case "`ring_in_silent_mode`": {
        return ringInSilentMode;
      }
      case "`snooze_duration`": {
        return snoozeDuration;
      }
      case "`show_full_screen`": {
        return showFullScreen;
      }
      case "`disabled`": {
        return disabled;
      }
      case "`created_date_time_millis`": {
        return createdDateTimeMillis;
      }
      case "`is_reminder_complete`": {
        return isReminderComplete;
      }
      case "`is_alarm_triggered`": {
        return isAlarmTriggered;
      }
      case "`extra_column_boolean`": {
        return extraColumnBoolean;
      }
      case "`extra_column_long`": {
        return extraColumnLong;
      }
      case "`extra_column_string`": {
        return extraColumnString;
      }
      default:
        // Any name not among the 22 columns of this table, such as a column of another table, ends
        // here instead of returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
