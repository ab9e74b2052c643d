// A small stand-in for DBFlow, written for this project: it does the real work on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * A column of a table, and the conditions on it. Each value is bound to a ?, never put in the SQL.
 */
public class Property<T> implements IProperty {
    private final String columnName;

    /**
     * The table is named by the query's from(), so only the column name is kept.
     */
    public Property(Class<?> table, String columnName) {
        this.columnName = QueryBuilder.quoteIfNeeded(columnName);
    }

    @Override
    public String getQuery() {
        return columnName;
    }

    public Operator eq(T value) {
        return new Operator(columnName, "=", value);
    }

    /**
     * The pattern's % and _ are wildcards.
     */
    public Operator like(String pattern) {
        return new Operator(columnName, " LIKE ", pattern);
    }

    public Operator greaterThan(T value) {
        return new Operator(columnName, ">", value);
    }

    public Operator lessThan(T value) {
        return new Operator(columnName, "<", value);
    }
}
