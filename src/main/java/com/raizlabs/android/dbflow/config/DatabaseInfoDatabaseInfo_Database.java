/*
 * Registers the category and reminder model adapters with the holder passed in, so both tables
 * belong to this DBFlow database definition. The overrides then report fixed settings: version 2,
 * the database file name, ReminderDefaults as the associated class, and foreign keys, consistency
 * checks and backup all switched off.
 */
package com.raizlabs.android.dbflow.config;

import in.fenridex.remindme.data.helpers.ReminderDefaults;
import in.fenridex.remindme.data.database.CategoryAdapterModel;
import in.fenridex.remindme.data.database.ReminderAdapter;

/**
 * The database class that manages class associations to
 * a single {@link DatabaseDefinition}.
 */
public final class DatabaseInfoDatabaseInfo_Database extends DatabaseDefinition {
    public DatabaseInfoDatabaseInfo_Database(DatabaseHolder holder) {
        addModelAdapter(new CategoryAdapterModel(this), holder);
        addModelAdapter(new ReminderAdapter(this), holder);
    }

    @Override
    public final Class<?> getAssociatedDatabaseClassFile() {
        return ReminderDefaults.class;
    }

    @Override
    public final int getDatabaseVersion() {
        // This number is the schema version reported to DBFlow for the database named below.
        return 2;
    }

    @Override
    public final String getDatabaseName() {
        return "fenridex_remind_me_db_v2";
    }

    @Override
    public final boolean isForeignKeysSupported() {
        return false;
    }

    @Override
    public final boolean areConsistencyChecksEnabled() {
        return false;
    }

    @Override
    public final boolean backupEnabled() {
        return false;
    }
}
