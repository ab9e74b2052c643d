// A small stand-in for DBFlow, written for this project: it does the real work on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column that can be selected.
 */
public interface IProperty {

    /**
     * The quoted column name.
     */
    String getQuery();
}
