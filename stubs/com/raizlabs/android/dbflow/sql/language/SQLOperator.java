// A small stand-in for DBFlow, written for this project: it does the real work on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * A condition of a WHERE clause.
 */
public interface SQLOperator {

    /**
     * Appends the condition with a ? for each value, and adds the values to args in the same
     * order.
     */
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
