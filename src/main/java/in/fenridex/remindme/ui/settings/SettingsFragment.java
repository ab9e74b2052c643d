/*
 * Drives the settings screen. onCreate loads the preferences from XML, registers this fragment as
 * the click listener for eight keys, and sets the enabled states and the snooze summary.
 * onPreferenceClick branches on the key: some branches show dialogs or start other apps, and
 * others change reminders through ReminderRepository and set AppFlags fields. Stored values live
 * in Prefs. The remote config is created and fetched in onActivityCreated and read by the
 * feedback, share and about branches.
 */
package in.fenridex.remindme.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import in.fenridex.remindme.R;
import in.fenridex.remindme.data.helpers.AppFlags;
import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.data.helpers.RemoteConfigManager;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.utils.Toaster;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private static final String TAG = "SettingsFragment";

    /**
     * Kept so showSnoozeDialog can refuse to open a second copy while one is showing.
     */
    private AlertDialog dialog;
    protected RemoteConfigManager config;


    /**
     * The net result: "disable" is enabled only when countByState(true) is positive, because the
     * second check overrides the first. "delete_completed" is enabled only when
     * countByState(false) is positive.
     */
    private void updateToggles() {

        // toggle disable button
        if (ReminderRepository.countByState(false) > 0) {
            findPreference("disable").setEnabled(true);
            findPreference("delete_completed").setEnabled(true);
        } else {
            findPreference("disable").setEnabled(false);
            findPreference("delete_completed").setEnabled(false);
        }

        if (ReminderRepository.countByState(true) > 0)
            findPreference("disable").setEnabled(true);
        else findPreference("disable").setEnabled(false);
    }


    private void showSnoozeDialog() {

        // Repeated taps do nothing while the dialog is open.
        if (dialog != null && dialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogLight);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_duration, null);

        builder.setView(dialogView);
        builder.setTitle(getString(R.string.snooze_duration_minutes));

        final NumberPicker picker = dialogView.findViewById(R.id.np_duration);

        // The picker allows 1 to 60 minutes and starts at the stored value, which is 5 when none
        // is stored.
        picker.setMinValue(1);
        picker.setMaxValue(60);
        picker.setValue(getSnoozeMinutes());

        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the positive button stores a value; cancel has no listener and just closes
                // the dialog.
                Prefs.putInt("key_snooze_duration", picker.getValue());
                updateSnoozeSummary();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        dialog = builder.create();
        dialog.show();
    }


    private void updateSnoozeSummary() {
        // Must run after any change to the stored duration, because the summary is not bound to
        // the preference value.
        findPreference("snooze_duration").setSummary(getSnoozeMinutes() + " min");
    }


    private int getSnoozeMinutes(){
        // Both the dialog and the summary read through this method, so they share the default of
        // 5.
        return Prefs.getInt("key_snooze_duration", 5);
    }


    private void confirmDeleteCompleted() {

        // confirm deletion of completed reminders
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogLight);
        builder.setMessage(R.string.confirm_delete);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ReminderRepository.deleteAllPast();

                // show toast
                Toaster.showToastResource(R.string.deleted);
                // Set so another screen can reload its selected tab; this fragment only sets it.
                AppFlags.reloadSelectedTab = true;

                // Deleting changes the counts that decide which preferences are enabled.
                updateToggles();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here instead of in onCreate, so config is null until the activity exists. Clicks
        // that read it depend on this order.
        config = new RemoteConfigManager(getActivity());
        config.fetchRemoteConfig();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.fragment_settings);

        findPreference("disable").setOnPreferenceClickListener(this);
        findPreference("delete_completed").setOnPreferenceClickListener(this);
        findPreference("rail_time").setOnPreferenceClickListener(this);
        findPreference("snooze_duration").setOnPreferenceClickListener(this);
        findPreference("feedback").setOnPreferenceClickListener(this);
        findPreference("rate").setOnPreferenceClickListener(this);
        findPreference("tell_friends").setOnPreferenceClickListener(this);
        findPreference("about").setOnPreferenceClickListener(this);

        // Runs after the preferences are loaded, because both helpers look them up by key.
        updateToggles();
        updateSnoozeSummary();
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {

        switch (preference.getKey()) {

            case "rail_time":

                // Returns at once, so nothing else is done for this key.
                AppFlags.reloadHomeTab = true;
                return true;

            case "snooze_duration":

                showSnoozeDialog();
                break;

            case "disable":

                int messageId;

                // check current state
                if (Prefs.getDefaultBoolean("disable", false)) {

                    ReminderRepository.disableActive();

                    AppFlags.reloadHomeTab = true;
                    messageId = R.string.all_reminders_disabled;
                }

                else {

                    ReminderRepository.reenableScheduled();

                    AppFlags.reloadHomeTab = true;
                    messageId = R.string.all_reminders_enabled;
                }

                // show toast
                Toaster.showToastResource(messageId);

                break;

            case "delete_completed":

                confirmDeleteCompleted();
                break;

            case "feedback":

                // The recipient address comes from the remote config value, not from resources.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", config.getString("feedback_email_id"), null));

                String emailSubject = getString(R.string.app_name) + " (v4.0.3) - Feedback";
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

                // start activity
                startActivity(Intent.createChooser(emailIntent, ""));
                break;

            case "rate":

                // Tries the store app first; when no activity handles that link, the web page
                // opens instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=in.fenridex.remindme")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.fenridex.remindme")));
                }
                break;

            case "tell_friends":

                // Any failure while building or starting the share is swallowed, so the tap then
                // has no visible effect.
                try {
                    //share reference
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Remind Me");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Remind Me - Task Reminder App!\n\nDownload from here:\n" + config.getString("app_download_url"));
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                } catch (Exception e) {
                    // unable to share
                }
                break;

            case "about":

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogLight);

                // inflate layout
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_about_app, null);
                builder.setView(dialogView);

                ((TextView) dialogView.findViewById(R.id.tv_app_name)).setText("Remind Me (v4.0.3)");
                ((TextView) dialogView.findViewById(R.id.tv_email)).setText(config.getString("feedback_email_id"));

                builder.setPositiveButton(getString(R.string.close), null);
                builder.show();
                break;
        }

        // Every key, known or not, reports the click as handled.
        return true;
    }
}
