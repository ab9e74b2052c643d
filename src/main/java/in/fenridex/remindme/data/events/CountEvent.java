/*
 * Event wrapping one integer count, fixed when the event is constructed.
 */
package in.fenridex.remindme.data.events;

public class CountEvent {
    private int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
