// A small stand-in for DBFlow, written for this project: it does the real work on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

/**
 * The columns of a query, waiting for its table.
 */
public class Select {
    final String columns;
    final boolean isCount;

    Select(String columns, boolean isCount) {
        this.columns = columns;
        this.isCount = isCount;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(this, table);
    }
}
