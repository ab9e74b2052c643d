package in.fenridex.remindme.data.models;

public class ReminderRow {
    private String shortDescription;
    private String description;

    private int type;
    private int repeatType;
    private int id;
    private boolean selected;

    /**
     * Arguments are positional: i is the id, t the type, k the repeat type, sD the short
     * description and d the description. selected starts false.
     */
    public ReminderRow(int i, int t, int k, String sD, String d) {
        id = i;
        type = t;
        repeatType = k;
        shortDescription = sD;
        description = d;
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

    public int getRepeatType() {
        return repeatType;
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
