/*
 * Checks that a freshly reset app process opens the home screen in its default state: the app name
 * in the toolbar, a single "All" category with a zero count, no reminders, and the empty-state
 * view shown.
 */
package in.fenridex.remindme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import in.fenridex.remindme.ui.home.ActivityHome;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the state that freshProcess sets up,
        // whatever order the tests run in.
        TestSupport.freshProcess();
    }

    @Test
    public void freshInstallOpensTheEmptyHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LApplication);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // Runs the main-looper tasks the activity posted during setup, so the lists are bound
        // before any view is read.
        ShadowLooper.idleMainLooper();

        assertEquals(home.getString(R.string.app_name), ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        // With nothing stored, the drawer holds only the built-in category row.
        View[] categories = StartApp.rows(home.findViewById(R.id.rv_categories));
        assertEquals(1, categories.length);
        assertEquals("All", ((TextView) categories[0].findViewById(R.id.tv_category_name)).getText().toString());
        assertEquals("0", ((TextView) categories[0].findViewById(R.id.tv_total_count)).getText().toString());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rv_reminders)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_empty).getVisibility());
    }
}
