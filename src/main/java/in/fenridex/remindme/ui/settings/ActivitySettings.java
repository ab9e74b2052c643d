/*
 * Puts SettingsFragment into fl_settings under a toolbar that shows an up arrow.
 */
package in.fenridex.remindme.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;

import in.fenridex.remindme.R;
import in.fenridex.remindme.ui.ActivityBase;

/**
 * Hosts SettingsFragment under the toolbar.
 */
public class ActivitySettings extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar(getString(R.string.settings), true);
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // replacing it again would build a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.fl_settings, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
