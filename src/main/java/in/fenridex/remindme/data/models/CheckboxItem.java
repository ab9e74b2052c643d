/*
 * Holds a checkbox label, whether the box can be changed, and whether it is checked. Only checked
 * has a setter, so label and enabled keep the values the constructor gave them.
 */
package in.fenridex.remindme.data.models;

/**
 * A labelled checkbox row. A disabled item cannot be checked by the user.
 */
public class CheckboxItem {
    private String label;
    private boolean enabled;
    private boolean checked;

    public CheckboxItem(String label, boolean enabled, boolean checked) {
        this.label = label;
        this.enabled = enabled;
        this.checked = checked;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
