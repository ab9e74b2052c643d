/*
 * Uses reflection to overwrite private static fields of app and library classes. The Prefs fields
 * are bound to the current test's Application, and the EventBus and CategoryDialog instances are
 * set to null. freshProcess must run before the code under test touches those classes, or that
 * code would still see objects from an earlier test.
 */
package in.fenridex.remindme;

import android.content.Context;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.utils.CategoryDialog;

/**
 * Robolectric gives every test a new Application but keeps the classes' statics. A real process
 * has one Application, so each test points the app's statics at its own Application first.
 */
public final class TestSupport {

    /**
     * getDeclaredField finds only fields declared on owner itself, not inherited ones. set(null,
     * ...) works only for a static field, and a static final field cannot be set this way. Any
     * ReflectiveOperationException, such as a renamed field, becomes an AssertionError, so the
     * test fails at once.
     */
    private static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Call first in each test (@Before). */
    public static void freshProcess() {
        Context app = RuntimeEnvironment.getApplication();
        // The mode 0 is Context.MODE_PRIVATE.
        setStatic(Prefs.class, "appPrefs", app.getSharedPreferences("in.fenridex.remindme", 0));
        setStatic(Prefs.class, "defaultPrefs", PreferenceManager.getDefaultSharedPreferences(app));
        // With the field set to null, the next EventBus.getDefault() builds a new bus, so
        // subscribers registered in earlier tests are dropped.
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(CategoryDialog.class, "categoryDialog", null);
    }
}
