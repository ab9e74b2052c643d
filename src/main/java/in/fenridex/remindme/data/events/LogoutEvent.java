/*
 * Empty marker event: it holds no fields, so only its type distinguishes it.
 */
package in.fenridex.remindme.data.events;

public class LogoutEvent {

    public LogoutEvent() {

    }
}
