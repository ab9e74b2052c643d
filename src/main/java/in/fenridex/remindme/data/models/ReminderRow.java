/*
 * Row model for a list: id, type, icon and shortDescription are fixed by the constructor, while
 * description and selected can change through their setters. No field is checked, so null
 * descriptions pass straight through to the getters.
 */
package in.fenridex.remindme.data.models;

public class ReminderRow {
    private String shortDescription;
    private String description;

    private int type;
    private int icon;
    private int id;
    private boolean selected;

    /**
     * icon is a drawable resource id. selected starts false.
     */
    public ReminderRow(int id, int type, int icon, String shortDescription, String description) {
        this.id = id;
        this.type = type;
        this.icon = icon;
        this.shortDescription = shortDescription;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDescription() {
        return description;
    }
}
