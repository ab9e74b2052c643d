// A small stand-in for DBFlow, written for this project: it does the real work on Android's SQLite.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps one model class to its table: the SQL of each statement, the binding of a model to it,
 * and the reading of a row back into a model.
 */
public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    /**
     * The quoted name, ready to go into SQL.
     */
    public abstract String getTableName();

    public abstract String getCreationQuery();

    public abstract String getInsertStatementQuery();

    public abstract String getUpdateStatementQuery();

    public abstract String getDeleteStatementQuery();

    /**
     * Binds the columns of getInsertStatementQuery at slot (n + start).
     */
    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract T newInstance();

    /**
     * Reads the columns present in the cursor; the ones left out of a query keep their defaults.
     */
    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public ModelSaver<T> createSingleModelSaver() {
        return new ModelSaver<>();
    }

    /**
     * Stores the id SQLite gave a new row; a table without an AUTOINCREMENT key has none to store.
     */
    public void updateAutoIncrement(T model, Number id) {
    }

    // Overridden by the generated-style adapters, but called by nothing in this stand-in.

    public Number getAutoIncrementingId(T model) {
        throw new UnsupportedOperationException();
    }

    public String getAutoIncrementingColumnName() {
        throw new UnsupportedOperationException();
    }

    public IProperty[] getAllColumnProperties() {
        throw new UnsupportedOperationException();
    }

    public Property<?> getProperty(String columnName) {
        throw new UnsupportedOperationException();
    }

    public String getCompiledStatementQuery() {
        throw new UnsupportedOperationException();
    }

    public void bindToStatement(DatabaseStatement statement, T model) {
        throw new UnsupportedOperationException();
    }

    public void bindToInsertValues(ContentValues values, T model) {
        throw new UnsupportedOperationException();
    }

    public void bindToContentValues(ContentValues values, T model) {
        throw new UnsupportedOperationException();
    }

    // Called by BaseModel.

    public boolean save(T model) {
        // A new saver is made on every call here, while DBFlow creates one through
        // createSingleModelSaver once and reuses it.
        return createSingleModelSaver().save(model, this, databaseDefinition.getWritableDatabase());
    }

    public boolean update(T model) {
        return createSingleModelSaver().update(model, this, databaseDefinition.getWritableDatabase());
    }

    public boolean delete(T model) {
        return createSingleModelSaver().delete(model, this, databaseDefinition.getWritableDatabase());
    }
}
