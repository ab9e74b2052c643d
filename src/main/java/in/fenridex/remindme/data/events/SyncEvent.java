/*
 * Marker event without fields; receivers tell it apart only by its type.
 */
package in.fenridex.remindme.data.events;

public class SyncEvent {

    public SyncEvent() {

    }
}
