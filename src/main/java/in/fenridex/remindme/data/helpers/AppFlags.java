/*
 * Two process-wide mutable static flags; reloadSelectedTab also starts false by Java default.
 */
package in.fenridex.remindme.data.helpers;

public class AppFlags {
    public static boolean reloadHomeTab = false;
    public static boolean reloadSelectedTab;
}
