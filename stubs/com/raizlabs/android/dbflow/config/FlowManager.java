// A small stand-in for DBFlow, written for this project: it does the real work on Android's SQLite.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Entry point: init opens every registered database, and the lookups find a model class's
 * database and adapter.
 */
public final class FlowManager {
    private static DatabaseHolder holder;

    private FlowManager() {
    }

    /**
     * May be called again (each Robolectric test creates a new Application): the databases opened
     * before are closed, and all are opened afresh for the new context.
     */
    public static synchronized void init(FlowConfig config) {
        if (holder != null) {
            for (DatabaseDefinition database : holder.getDatabases()) {
                database.close();
            }
        }
        holder = new GeneratedDatabaseHolder();
        for (DatabaseDefinition database : holder.getDatabases()) {
            database.open(config.context);
        }
    }

    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition database = holder == null ? null : holder.getDatabaseForTable(table);
        if (database == null) {
            // DBFlow throws its own InvalidDBConfiguration when the table is not registered; this
            // stub throws IllegalStateException instead.
            throw new IllegalStateException("No database for " + table.getName() + ": was FlowManager.init called?");
        }
        return database;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }
}
