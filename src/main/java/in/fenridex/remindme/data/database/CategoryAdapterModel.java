/*
 * Tells the DBFlow ModelAdapter how Category objects turn into TableCategory rows and back. Each
 * SQL string here fixes the placeholder order that its matching bindTo method must fill, so the
 * two must be changed together. Updates, deletes and the exists check all find a row by id alone.
 * getPrimaryConditionClause builds that id match for typed queries. The static Property fields
 * name the columns for queries written elsewhere.
 */
package in.fenridex.remindme.data.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps Category rows to and from the TableCategory table. The key id is text that the app makes
 * up (ReminderRepository.createCategory), so an insert binds it like any other column.
 */
public final class CategoryAdapterModel extends ModelAdapter<Category> {

  public CategoryAdapterModel(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  /**
   * id is the sole primary key. Deletes, updates and existence checks all find rows by it alone.
   */
  public static final Property<String> id = new Property<String>(Category.class, "id");

  /**
   * Typed column handle for name; it is not part of any key, so queries that filter on it can
   * match many rows.
   */
  public static final Property<String> name = new Property<String>(Category.class, "name");

  @Override
  public final Class<Category> getModelClass() {
    return Category.class;
  }

  @Override
  public final String getTableName() {
    // Backticks are part of the name, so it can go straight into SQL.
    return "`TableCategory`";
  }

  /**
   * Binds id and name at slots 1 + start and 2 + start of getInsertStatementQuery.
   */
  @Override
  public void bindToInsertStatement(DatabaseStatement sqLiteStatement, Category model, int start) {
    sqLiteStatement.bindStringOrNull(1 + start, model.getId());
    sqLiteStatement.bindStringOrNull(2 + start, model.getName());
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement sqLiteStatement, Category model) {
    // Slots follow getUpdateStatementQuery: SET id, SET name, then the WHERE id. Because the same
    // id is bound both to set and to match, this statement cannot move a row to a new key;
    // changing a category's id needs a delete and a fresh insert.
    sqLiteStatement.bindStringOrNull(1, model.getId());
    sqLiteStatement.bindStringOrNull(2, model.getName());
    // The same key is bound a second time for the WHERE clause.
    sqLiteStatement.bindStringOrNull(3, model.getId());
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement sqLiteStatement, Category model) {
    // Fills the single placeholder of getDeleteStatementQuery, so only the row whose id equals the
    // model's id is removed.
    sqLiteStatement.bindStringOrNull(1, model.getId());
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(Category model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only id goes into the clause, so two Category objects with the same id and different names
    // match the same row.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Column order must match slots 1 and 2 in bindToInsertStatement; inserting an id that already
    // exists breaks the primary key.
    return "INSERT INTO `TableCategory`(`id`,`name`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `TableCategory` SET `id`=?,`name`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `TableCategory` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes a second call a no-op.
    return "CREATE TABLE IF NOT EXISTS `TableCategory`(`id` TEXT, `name` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, Category model) {
    // Columns are found by name; one left out of the query reads as null.
    model.setId(cursor.getStringOrDefault("id"));
    model.setName(cursor.getStringOrDefault("name"));
  }

  /**
   * Runs SELECT COUNT over the id clause and reports whether any row came back. The null check
   * short-circuits, so a model without an id never reaches the database.
   */
  @Override
  public boolean exists(Category model, DatabaseWrapper wrapper) {
    // A model without an id has no row to find.
    return model.getId() != null && SQLite.selectCountOf()
    .from(Category.class).where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final Category newInstance() {
    // DBFlow takes this empty Category and then fills it through loadFromCursor.
    return new Category();
  }
}
