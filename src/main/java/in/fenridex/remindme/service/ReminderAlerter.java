/*
 * Plays a reminder's ringtone and vibration according to the phone's ringer mode and the
 * reminder's own settings, then stops both after the ring duration. A single shared instance holds
 * the current Ringtone and Vibrator, so stop() called from the notification buttons reaches what
 * alert() started. Each delayed stop() is posted to the calling thread's looper.
 */
package in.fenridex.remindme.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

import in.fenridex.remindme.LApplication;
import in.fenridex.remindme.R;
import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.utils.AppUtils;

public class ReminderAlerter {
    private static final String TAG = "ReminderAlerter";
    /**
     * Passed with repeat index 0, so the pattern loops from its start until cancelled: wait 750
     * ms, vibrate 750 ms, pause 750 ms, vibrate 750 ms.
     */
    static final long[] VIBRATION_PATTERN = new long[]{750, 750, 750, 750};
    private static ReminderAlerter instance;
    private Ringtone ringtone;
    private Vibrator vibrator;

    public static ReminderAlerter getInstance() {
        if (instance == null) {
            instance = new ReminderAlerter();
        }
        return instance;
    }

    private void playRingtone(Context context, String ringtoneUri, int ringtoneDuration) {

        // A URI equal to the "none" string resource means a silent reminder: no ringtone plays and
        // no delayed stop is posted.
        if (AppUtils.isNotEmpty(ringtoneUri) && ringtoneUri.equals(LApplication.getAppContext().getString(R.string.none))) {
            return;
        }

        Uri uri;
        // An empty URI falls back to the system default alarm sound.
        if (!AppUtils.isNotEmpty(ringtoneUri)) {
            uri = RingtoneManager.getDefaultUri(AudioManager.STREAM_ALARM);
        } else {
            uri = Uri.parse(ringtoneUri);
        }

        try {
            // Takes persistent access to a user-picked content URI, using flags stored in
            // preferences. Any failure, such as on a system ringtone URI, is ignored and playback
            // is still tried.
            int takeFlags = Prefs.getInt("key_uri_permission", 0);
            context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
        } catch (Exception e) {
        }

        // Stops a ringtone that is still playing from an earlier alert; stop() also cancels any
        // running vibration.
        if (ringtone != null && ringtone.isPlaying()) {
            stop();
        }

        try {
            ringtone = RingtoneManager.getRingtone(context, uri);
            ringtone.setStreamType(AudioManager.STREAM_ALARM);
            ringtone.play();
        } catch (Exception e) {
        }

        // The duration is in seconds, so a value of 30 schedules stop() after 30000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }, ringtoneDuration * 1000);
    }

    private void startVibration() {
        vibrator = (Vibrator) LApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATION_PATTERN, 0);
        }
    }

    private void stopVibration() {
        try {
            vibrator.cancel();
        } catch (Exception e) {
        }
    }

    public void alert(Context context, Reminder reminder) {
        AudioManager audioManager = (AudioManager) LApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        int ringerMode = audioManager.getRingerMode();
        // In normal ring mode the ringtone always plays. In silent and vibrate modes it plays only
        // when the reminder asks to ring in silent mode. In both branches vibration follows only
        // when it is enabled.
        if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
            playRingtone(context, reminder.getRingtoneUri(), reminder.getRingtoneDuration());
            if (!reminder.isVibrationEnabled()) {
                return;
            }
        } else {
            if (reminder.isRingInSilentMode()) {
                playRingtone(context, reminder.getRingtoneUri(), reminder.getRingtoneDuration());
            }
            if (!reminder.isVibrationEnabled()) {
                return;
            }
        }
        startVibration();
        // The vibration ends after the ring duration too, also when no ringtone plays.
        new Handler().postDelayed(this::stop, reminder.getRingtoneDuration() * 1000);
    }

    /**
     * Exceptions are swallowed so this can run when nothing was started: the ringtone or vibrator
     * may still be null, or already stopped.
     */
    public void stop() {
        stopVibration();
        try {
            ringtone.stop();
        } catch (Exception e) {
        }
    }

}
