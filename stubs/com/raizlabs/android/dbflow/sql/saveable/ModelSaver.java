// A small stand-in for DBFlow, written for this project: it does the real work on Android's SQLite.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Runs the adapter's insert, update and delete statements for one model.
 */
public class ModelSaver<T> {

    public boolean save(T model, ModelAdapter<T> adapter, DatabaseWrapper wrapper) {
        // Unlike DBFlow, an update that changes no row does not fall back to an insert, and no
        // model change is notified.
        return adapter.exists(model, wrapper) ? update(model, adapter, wrapper) : insert(model, adapter, wrapper) != -1;
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insert(T model, ModelAdapter<T> adapter, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(adapter.getInsertStatementQuery());
        try {
            adapter.bindToInsertStatement(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /**
     * Returns whether a row was changed.
     */
    public boolean update(T model, ModelAdapter<T> adapter, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(adapter.getUpdateStatementQuery());
        try {
            adapter.bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    /**
     * Returns whether a row was deleted.
     */
    public boolean delete(T model, ModelAdapter<T> adapter, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(adapter.getDeleteStatementQuery());
        try {
            adapter.bindToDeleteStatement(statement, model);
            // DBFlow resets the model's auto-increment id to 0 after a delete; this stub leaves it
            // unchanged.
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }
}
