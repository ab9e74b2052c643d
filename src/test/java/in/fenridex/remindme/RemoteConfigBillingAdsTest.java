/*
 * Checks how screens react to remote config values, purchase status and ad loading by starting
 * real activities under Robolectric. useConfig writes key=value lines to a temporary file and
 * points the remoteconfig.file system property at it. ConfigEvents records the flag of every
 * ConfigChangedEvent posted on the default EventBus. Prefs keys show what the screens stored. Both
 * setUp and the After method clear the property, the purchases added for tests and the cached
 * FirebaseRemoteConfig instance, so values cannot carry over between tests.
 */
package in.fenridex.remindme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import in.fenridex.remindme.data.events.ConfigChangedEvent;
import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.ui.home.ActivityHome;
import in.fenridex.remindme.ui.reminder.ActivityAddEditReminder;
import in.fenridex.remindme.ui.settings.ActivitySettings;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigBillingAdsTest {

    /**
     * Holds the files useConfig writes; JUnit removes them after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Records the flag of each ConfigChangedEvent (the event has no getter). */
    public static class ConfigEvents {
        /**
         * One entry per event, in arrival order; true marks an event whose flag reported changed
         * values.
         */
        final List<Boolean> changed = new ArrayList<>();

        @Subscribe
        public void on(ConfigChangedEvent event) throws Exception {
            // Reflection reads the private flag because the event exposes no accessor.
            Field field = ConfigChangedEvent.class.getDeclaredField("changed");
            field.setAccessible(true);
            changed.add(field.getBoolean(event));
        }
    }

    private final ConfigEvents events = new ConfigEvents();

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        // Cleaning before each test as well as after clears anything left by earlier tests in the
        // same JVM.
        cleanConfigAndBilling();
        EventBus.getDefault().register(events);
    }

    /** The stand-in's instance holds the activated values statically: drop it (reflection). */
    @After
    public void cleanConfigAndBilling() {
        System.clearProperty("remoteconfig.file");
        BillingClient.clearPurchasesForTest();
        try {
            Field instance = FirebaseRemoteConfig.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Nulling the static field drops the cached instance, so the next screen starts
            // without previously activated values.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void useConfig(String... lines) throws Exception {
        File file = folder.newFile();
        // Lines are joined with newlines and written as ISO-8859-1 bytes.
        Files.write(file.toPath(), String.join("\n", lines).getBytes("ISO-8859-1"));
        System.setProperty("remoteconfig.file", file.getPath());
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String button(AlertDialog dialog, int which) {
        return dialog.getButton(which).getText().toString();
    }

    @Test
    public void everyScreenFetchesAndAHigherRequiredVersionForcesTheUpdate() throws Exception {
        // With no config file, a fetch still runs and reports no change, and no update dialog
        // appears.
        start(ActivityHome.class).pause().stop().destroy();
        assertFalse(events.changed.isEmpty());
        assertFalse(events.changed.contains(true));
        assertNull(ShadowDialog.getLatestDialog());

        // A required version code of 36 is above this build's code, so Settings must show a
        // forced-update dialog whose only alternative to updating is Exit.
        useConfig("remote_config_version=2", "must_have_version_code=36", "whats_new_in_update_title=Version 36");
        events.changed.clear();
        ActivitySettings settings = start(ActivitySettings.class).get();
        assertTrue(events.changed.contains(true));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the title text in its view with id cb_options.
        assertEquals("Version 36", ((TextView) dialog.findViewById(R.id.cb_options)).getText().toString());
        assertEquals("Update", button(dialog, DialogInterface.BUTTON_POSITIVE));
        assertEquals("Exit", button(dialog, DialogInterface.BUTTON_NEGATIVE));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void maybeLaterHidesTheOptionalUpdateUntilTheOpenCountPassesTheThreshold() throws Exception {
        // Latest version 36 offers an optional update; a threshold of 1 means the dialog returns
        // only once the open count exceeds 1.
        useConfig("latest_version_code=36", "min_app_open_count_for_reshowing_update=1");
        ActivityController<ActivityHome> home = start(ActivityHome.class);
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update", button(dialog, DialogInterface.BUTTON_POSITIVE));
        // The neutral button defers the update and stores 36 as the deferred version code.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(36, Prefs.getLong("key_may_be_later_update_version", 0));
        home.pause().stop().destroy();

        start(ActivityHome.class).pause().stop().destroy(); // open count 1: not past 1
        // assertSame proves that this open created no new dialog.
        assertSame(dialog, latestDialog());
        start(ActivityHome.class); // open count 2
        assertNotSame(dialog, latestDialog());
        assertTrue(latestDialog().isShowing());

        useConfig("latest_version_code=34"); // this build is the latest again: the deferral is cleared
        start(ActivityHome.class);
        // The -1 default proves that the key was written back as 0 rather than merely missing.
        assertEquals(0, Prefs.getLong("key_may_be_later_update_version", -1));
    }

    @Test
    public void billingAnswersUnpaidAndRemoveAdsFindsNothingToBuy() {
        ActivityController<ActivityHome> controller = start(ActivityHome.class);
        ActivityHome home = controller.get();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The default 1 cannot pass here: billing answers status 2 when nothing was bought, and
        // status 3 after the purchase added below.
        assertEquals(2, Prefs.getInt("key_purchase_status", 1));
        MenuItem removeAds = toolbar.getMenu().findItem(R.id.action_remove_ads);
        assertTrue(removeAds.isVisible());

        toolbar.getMenu().performIdentifierAction(R.id.action_remove_ads, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, Prefs.getInt("key_purchase_status", 1));
        // With no product to buy, no purchase flow starts and the menu item stays visible.
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
        assertTrue(toolbar.getMenu().findItem(R.id.action_remove_ads).isVisible());

        // Only the test's own call puts a purchase in the history: the next start reads status 3.
        BillingClient.addPurchaseHistoryRecordForTest("in_app_product_ad_removal_v3");
        // Restarting and resuming makes the screen query the purchase history again.
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(3, Prefs.getInt("key_purchase_status", 1));
        assertFalse(toolbar.getMenu().findItem(R.id.action_remove_ads).isVisible());
        assertEquals(View.GONE, home.findViewById(R.id.ll_ad_holder_bottom).getVisibility());
    }

    private static boolean holdsAdView(Activity activity, int holderId) {
        LinearLayout holder = activity.findViewById(holderId);
        // A holder counts as filled only when an AdView is its single child.
        return holder.getChildCount() == 1 && holder.getChildAt(0) instanceof AdView;
    }

    @Test
    public void unpaidStatusLoadsBannersAndFailedAdsLeaveTheScreensUsable() throws Exception {
        // Frequencies of 0, the home top banner and the exit and app-open ads are switched on, so
        // every ad path is tried.
        useConfig("banner_ad_home_top=smart_banner", "interstitial_home_frequency=0",
                "show_native_ad_exit=true", "show_app_open_ads=true", "ad_app_open_frequency=0");
        // Registering the androidx startup provider runs its initializers, including the process
        // lifecycle owner, before the activity is built.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "in.fenridex.remindme.androidx-startup");

        // Only create runs here, so the holders can be checked empty before the later lifecycle
        // steps add banners.
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).create();
        ActivityHome home = controller.get();
        assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_ad_holder_top)).getChildCount());
        assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_ad_holder_bottom)).getChildCount());

        controller.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        assertEquals(2, Prefs.getInt("key_purchase_status", 1));
        assertTrue(holdsAdView(home, R.id.ll_ad_holder_top));
        assertTrue(holdsAdView(home, R.id.ll_ad_holder_bottom));

        ActivityController<ActivityAddEditReminder> add = start(ActivityAddEditReminder.class);
        assertTrue(holdsAdView(add.get(), R.id.ll_ad_holder_bottom));
        // The editor gets a bottom banner but nothing in its top holder.
        assertEquals(0, ((LinearLayout) add.get().findViewById(R.id.ll_ad_holder_top)).getChildCount());
        add.pause().stop().destroy();

        // Back in the foreground: the app-open load runs at status 2 and fails, no ad shows.
        controller.pause().stop();
        // Idling for a second lets the process lifecycle's delayed stop dispatch, so the restart
        // counts as a return to the foreground.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int resumes = Prefs.getInt("key_app_resume_count", 0);
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        // The resume counter must grow even though the app-open ad failed to load.
        assertTrue(Prefs.getInt("key_app_resume_count", 0) > resumes);

        home.onBackPressed(); // no exit ad was loaded
        assertTrue(home.isFinishing());
        // ProcessLifecycleOwner is static and outlives the test: leave the process stopped.
        controller.pause().stop().destroy();
        // The same wait lets the process settle in its stopped state before the next test.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
