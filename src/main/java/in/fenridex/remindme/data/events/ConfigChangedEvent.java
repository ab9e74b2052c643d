/*
 * Event holding one boolean, fixed at construction; RemoteConfigManager posts it to say whether
 * the config version rose.
 */
package in.fenridex.remindme.data.events;

public class ConfigChangedEvent {

    private boolean changed;

    public ConfigChangedEvent(boolean changed) {
        this.changed = changed;
    }

}
