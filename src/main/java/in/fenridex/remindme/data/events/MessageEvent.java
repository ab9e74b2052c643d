/*
 * Event carrying one mutable message string, which stays null until setMessage is called.
 */
package in.fenridex.remindme.data.events;

public class MessageEvent {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
