/*
 * Holds one category's id and name, plus a reminder count that the table adapter never reads or
 * writes. The alias getters at the end return the same id and count fields under other names.
 */
package in.fenridex.remindme.data.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One row of TableCategory (see CategoryAdapterModel). count is not stored: the lists fill it with
 * the number of reminders in the category.
 */
public class Category extends BaseModel {
    private String id;
    private String name;
    /**
     * Starts at 0 and stays 0 until a list sets it, because loadFromCursor fills only id and name.
     */
    private int count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // The same fields under the names other callers use.

    public String getCategoryId() { return id; }

    public String getKey() { return id; }

    public int getReminderCount() { return count; }
}
