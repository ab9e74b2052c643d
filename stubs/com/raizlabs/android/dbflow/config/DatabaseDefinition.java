// A small stand-in for DBFlow, written for this project: it does the real work on Android's SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One database file: its name and version, and the model adapters of its tables.
 */
public abstract class DatabaseDefinition {
    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private SQLiteOpenHelper helper;

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract int getDatabaseVersion();

    public abstract String getDatabaseName();

    public abstract boolean isForeignKeysSupported();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract boolean backupEnabled();

    public boolean isInMemory() {
        return false;
    }

    protected <T> void addModelAdapter(ModelAdapter<T> modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return (ModelAdapter<T>) modelAdapters.get(table);
    }

    public DatabaseWrapper getWritableDatabase() {
        if (helper == null) {
            // This stub throws until FlowManager.init has opened the database, while DBFlow
            // creates its open helper on first use.
            throw new IllegalStateException(getDatabaseName() + " is not open: was FlowManager.init called?");
        }
        return new DatabaseWrapper(helper.getWritableDatabase());
    }

    /**
     * Opens the file (none when in memory) and runs every table's creation query, each of which
     * is CREATE TABLE IF NOT EXISTS.
     */
    void open(Context context) {
        helper = new SQLiteOpenHelper(context, isInMemory() ? null : getDatabaseName(), null, getDatabaseVersion()) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                if (isForeignKeysSupported()) {
                    db.setForeignKeyConstraintsEnabled(true);
                }
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            // Empty here, so a version change runs no migration, unlike DBFlow, whose helper runs
            // the database's migrations on upgrade.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        DatabaseWrapper database = getWritableDatabase();
        for (ModelAdapter<?> modelAdapter : modelAdapters.values()) {
            database.execSQL(modelAdapter.getCreationQuery());
        }
    }

    void close() {
        if (helper != null) {
            helper.close();
        }
    }
}
