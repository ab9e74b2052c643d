/*
 * Declares no fields, constructors or methods; the class body is empty.
 */
package in.fenridex.remindme.data.helpers;

public class ReminderDefaults {
}
