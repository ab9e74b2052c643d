/*
 * Defines, for DBFlow, a version-2 on-disk database tied to RemindMeDatabase. Constructing it
 * registers the reminder and alarm table adapters with the holder. The overridden getters return
 * fixed settings that the framework reads when it opens the database.
 */
package com.raizlabs.android.dbflow.config;

import in.fenridex.remindme.a.d.RemindMeDatabase;
import in.fenridex.remindme.a.e.ReminderModelAdapter;
import in.fenridex.remindme.a.e.AlarmModelAdapter;

/**
 * This is generated code. Please do not modify.
 */
public final class DatabaseInfolucidify_remind_me_db_v2_Database extends DatabaseDefinition {

    /**
     * Registers the model adapters of this database's tables with the given holder.
     */
    public DatabaseInfolucidify_remind_me_db_v2_Database(DatabaseHolder databaseForTable){
        // Each adapter receives this definition, so its table is bound to this database.
        addModelAdapter(new ReminderModelAdapter(this), databaseForTable);
        addModelAdapter(new AlarmModelAdapter(this), databaseForTable);
    }

    @Override
    public final Class<?> getAssociatedDatabaseClassFile() {
        return RemindMeDatabase.class;
    }

    @Override
    public final boolean isInMemory() {
        // False keeps the data in a file that persists between runs.
        return false;
    }

    @Override
    public final int getDatabaseVersion() {
        // Changing this number makes existing installs go through an upgrade when opened.
        return 2;
    }

    @Override
    public final String getDatabaseName() {
        return "fenridex_remind_me_db_v2";
    }

    @Override
    public final boolean areConsistencyChecksEnabled() {
        return false;
    }

    @Override
    public final boolean backupEnabled() {
        return false;
    }

    @Override
    public final boolean isForeignKeysSupported() {
        // With this false, foreign-key constraints are not turned on for the connection.
        return false;
    }
}
