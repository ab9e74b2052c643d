// A small stand-in for DBFlow, written for this project: it does the real work on Android's SQLite.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * For tables whose key is AUTOINCREMENT: an insert leaves the key to SQLite, then stores the id it
 * gave back on the model.
 */
public class AutoIncrementModelSaver<T> extends ModelSaver<T> {

    @Override
    public long insert(T model, ModelAdapter<T> adapter, DatabaseWrapper wrapper) {
        long id = super.insert(model, adapter, wrapper);
        if (id != -1) {
            adapter.updateAutoIncrement(model, id);
        }
        return id;
    }
}
