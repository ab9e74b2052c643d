// A small stand-in for DBFlow, written for this project: it does the real work on Android's SQLite.
package com.raizlabs.android.dbflow.sql;

public final class QueryBuilder {

    private QueryBuilder() {
    }

    /**
     * Wraps a name in backticks unless it already is: "title" and "`title`" both give "`title`".
     */
    public static String quoteIfNeeded(String name) {
        // A null name throws here, while DBFlow returns it as null.
        return name.startsWith("`") ? name : "`" + name + "`";
    }
}
