// A small stand-in for DBFlow, written for this project: it does the real work on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Starts a query: SQLite.select(columns).from(Model.class).where(...)...queryList().
 */
public final class SQLite {

    private SQLite() {
    }

    /**
     * No column selects all of them; otherwise only the ones given are read into the models.
     */
    public static Select select(IProperty... properties) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            if (columns.length() > 0) {
                columns.append(',');
            }
            columns.append(property.getQuery());
        }
        return new Select(properties.length == 0 ? "*" : columns.toString(), false);
    }

    public static Select selectCountOf() {
        return new Select("COUNT(*)", true);
    }
}
