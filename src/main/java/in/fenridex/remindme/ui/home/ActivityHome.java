/*
 * Hosts the main reminder screen: a drawer listing categories, two navigation tabs (home and
 * completed) that swap a FragmentHome into fl_home, and a battery-optimization warning shown once
 * as a dialog and afterwards as a banner. selectedNavId and selectedCategory are the shared state.
 * A navigation click resets the category to "default", reloads the drawer counts for the chosen
 * tab and replaces the fragment, while a category pick is broadcast as an EventBus MessageEvent.
 * onStart fires due reminders and, when AppFlags or fired reminders ask for it, zeroes
 * selectedNavId before simulating a tab click so the same-tab guard lets the reload through; it
 * then decides between the dialog and the banner.
 */
package in.fenridex.remindme.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.fenridex.remindme.R;
import in.fenridex.remindme.core.adapter.CategoryAdapter;
import in.fenridex.remindme.data.events.MessageEvent;
import in.fenridex.remindme.data.events.RefreshEvent;
import in.fenridex.remindme.data.events.SyncEvent;
import in.fenridex.remindme.data.events.CountEvent;
import in.fenridex.remindme.data.events.LogoutEvent;
import in.fenridex.remindme.data.helpers.AppFlags;
import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.service.ReminderAlerter;
import in.fenridex.remindme.ui.ActivityBase;
import in.fenridex.remindme.ui.BaseFragment;
import in.fenridex.remindme.ui.reminder.ActivityAddEditReminder;
import in.fenridex.remindme.ui.search.ActivitySearch;
import in.fenridex.remindme.ui.settings.ActivitySettings;
import in.fenridex.remindme.utils.AppUtils;
import in.fenridex.remindme.utils.CategoryDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen with Drawer and Navigation bar. Shows reminders in different categories.
 */

public class ActivityHome extends ActivityBase implements CategoryAdapter.CategoryListener, CategoryDialog.CategoryAddListener {

    private static final String TAG = "ActivityHome";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.dl_main)
    DrawerLayout dlMain;
    @BindView(R.id.rv_categories)
    RecyclerView rvCategories;
    @BindView(R.id.iv_home)
    ImageView ivHome;
    @BindView(R.id.iv_completed)
    ImageView ivCompleted;
    @BindView(R.id.tv_home)
    TextView tvHome;
    @BindView(R.id.tv_completed)
    TextView tvCompleted;
    @BindView(R.id.rl_battery_optimization_warning)
    RelativeLayout rlBatteryOptimization;
    @BindView(R.id.tv_warning)
    TextView tvBatteryWarning;
    @BindView(R.id.ll_ad_holder_top)
    LinearLayout llAdHolderTop;
    @BindView(R.id.ll_ad_holder_bottom)
    LinearLayout llAdHolderBottom;

    private CategoryAdapter categoryAdapter;
    /**
     * Id of the active navigation view (ll_home or ll_completed); onStart sets it to 0 before a
     * forced reload so onNavigationClicked does not skip the click as a repeat.
     */
    private int selectedNavId;
    /**
     * Category id handed to the fragment and to new reminders; "default" is the value restored
     * after tab changes and category deletions.
     */
    private String selectedCategory = "default";
    /**
     * Time of the previous add tap, compared in onAddClicked to drop taps that come within 1500
     * ms.
     */
    private long lastAddClickTime;
    /**
     * Holds whichever battery dialog was created last; both builders overwrite it, and its
     * isShowing state blocks the other dialog and hides the banner.
     */
    private AlertDialog batteryDialog;

    /**
     * Gives both navigation items the unselected look (medium-dark tint and text, normal weight)
     * before onNavigationClicked highlights the chosen one.
     */
    private void resetNavigationStyle() {
        DrawableCompat.setTint(ivHome.getDrawable(), AppUtils.getColor(R.color.text_color_medium_dark));
        DrawableCompat.setTint(ivCompleted.getDrawable(), AppUtils.getColor(R.color.text_color_medium_dark));
        tvHome.setTextColor(AppUtils.getColor(R.color.text_color_medium_dark));
        tvCompleted.setTextColor(AppUtils.getColor(R.color.text_color_medium_dark));

        tvHome.setTypeface(null, Typeface.NORMAL);
        tvCompleted.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Loads the top and bottom banners, an interstitial whose id comes from remote config and
     * whose count is kept under key_home_screen_count, and the exit ad that onBackPressed may
     * show.
     */
    private void setupAds() {
        loadBannerAd(llAdHolderTop, "banner_ad_home_top", "v3_banner_ad_home_top");
        loadBannerAd(llAdHolderBottom, "banner_ad_home_bottom", "v3_banner_ad_home_bottom");
        showInterstitialAd(remoteConfig.getString("v3_interstitial_home"), "key_home_screen_count");
        loadNativeExitAd();
    }

    /**
     * True only on API 23 and later when the package is not exempt from battery optimizations;
     * older releases have no such setting, and an exception from the power service counts as no
     * fix needed.
     */
    private boolean needsBatteryOptimizationFix() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            boolean ignoringBatteryOptimizations;
            try {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                ignoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            } catch (Exception e) {
                return false;
            }
            return !ignoringBatteryOptimizations;
        }
    }

    /**
     * Opens the system list of battery optimization exemptions on API 23 and later; if the launch
     * throws, the tap simply does nothing.
     */
    private void openBatterySettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Reads a remote config message, turns literal backslash-n pairs into line breaks, renders it
     * as HTML and puts the warning_alert icon over the characters starting at the first "warning".
     */
    private void setWarningText(TextView tvMessage, String key) {
        String message = remoteConfig.getString(key).replace("\\n", "\n");
        int index = message.indexOf("warning");
        // 7 is the length of the word "warning", so the image span covers that word.
        int length = 7;
        Spanned s = Html.fromHtml(message);
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        ssb.setSpan(new ImageSpan(this, R.drawable.warning_alert), index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMessage.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Replaces whatever fragment sits in fl_home and rebuilds the options menu; an exception from
     * commit is swallowed, and the battery banner is re-evaluated in both cases.
     */
    private void showFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_home, fragment);
        try {
            transaction.commit();
            invalidateOptionsMenu();
        } catch (Exception ignored) {
        }

        updateBatteryWarning();
    }

    /**
     * Counts are taken for the home tab when ll_home is selected and for the other tab otherwise;
     * isClickAction is true only when called from a navigation click.
     */
    private void updateCategoryView(boolean isClickAction) {
        categoryAdapter.setCategories(ReminderRepository.getCategoriesWithCounts((R.id.ll_home == selectedNavId)), isClickAction);
    }

    /**
     * Shows the short battery dialog unless a battery dialog is already visible; it is not
     * cancelable, so the user leaves through know-more or open-settings.
     */
    private void showBatteryDialog() {
        if (batteryDialog != null && batteryDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_optimization, null);
        builder.setView(dialogView);

        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        setWarningText(tvMessage, "battery_warning_message_short");

        builder.setNegativeButton(R.string.know_more, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This dismisses first because showBatteryStepsDialog returns early while
                // batteryDialog is still showing.
                batteryDialog.dismiss();
                showBatteryStepsDialog();
            }
        });

        builder.setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openBatterySettings();
            }
        });

        builder.setCancelable(false);
        batteryDialog = builder.create();
        batteryDialog.show();

        // getButton is called after show, once the dialog's buttons exist.
        batteryDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.grey_neutral_btn));
    }

    /**
     * Shows the step-by-step text from remote config, not cancelable, and returns early while a
     * battery dialog is visible; reached from the short dialog and from the banner's know-more
     * link.
     */
    private void showBatteryStepsDialog() {
        if (batteryDialog != null && batteryDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        builder.setTitle("Follow the below steps:");
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_optimization_details, null);
        builder.setView(dialogView);

        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        tvMessage.setText(remoteConfig.getString("battery_warning_message_long").replace("\\n", "\n"));

        builder.setNegativeButton(R.string.may_be_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing before updateBatteryWarning lets that method see no showing dialog
                // and bring the banner back.
                batteryDialog.dismiss();
                updateBatteryWarning();
            }
        });

        builder.setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openBatterySettings();
            }
        });

        builder.setCancelable(false);
        batteryDialog = builder.create();
        batteryDialog.show();

        batteryDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.grey_neutral_btn));
    }

    /**
     * Connects a toggle on the toolbar to the category drawer so the toolbar icon opens and closes
     * it.
     */
    private void setupDrawer() {
        dlMain = findViewById(R.id.dl_main);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, dlMain, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Passes a zero offset so the toggle icon does not animate while sliding. */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, 0);
            }
        };

        // Bind the drawer toggle to the DrawerLayout
        dlMain.addDrawerListener(toggle);

        // Synchronize the state of the drawer indicator/affordance
        // with the linked DrawerLayout.
        toggle.syncState();
    }

    /**
     * Hides the banner while any battery dialog is showing or when countByState(true) is 0.
     * Otherwise, once the first dialog has been shown and no exemption exists, shows it only on
     * the home tab. If the dialog was never shown or no fix is needed, visibility is left as it
     * was.
     */
    private void updateBatteryWarning() {
        if (batteryDialog != null && batteryDialog.isShowing() || ReminderRepository.countByState(true) == 0) {
            // Don't show warning while dialog is in view to avoid showing both simultaneously.
            // Don't show if there are no active reminders.
            rlBatteryOptimization.setVisibility(View.GONE);
            return;
        }

        if (Prefs.getBoolean("key_is_battery_dialog_shown", false) && needsBatteryOptimizationFix()) {
            if (R.id.ll_home == selectedNavId) {
                rlBatteryOptimization.setVisibility(View.VISIBLE);
            } else {
                rlBatteryOptimization.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called after a category deletion; whenever a non-default category is selected it falls back
     * to "default" through the normal selection path.
     */
    @Override
    public void onCategoryDeleted() {
        if (!selectedCategory.equals("default")) {
            onCategorySelected("default");
        }
    }

    /**
     * Picking the current category only closes the drawer. A new pick is stored, posted as a
     * MessageEvent carrying the id for any subscriber, and the drawer closes 150 ms later.
     */
    @Override
    public void onCategorySelected(String categoryId) {
        if (selectedCategory.equals(categoryId)) {
            dlMain.closeDrawer(Gravity.LEFT);
            return;
        }

        selectedCategory = categoryId;

        MessageEvent event = new MessageEvent();
        event.setMessage(selectedCategory);
        EventBus.getDefault().post(event);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dlMain.closeDrawer(Gravity.LEFT);
            }
        }, 150);
    }

    /**
     * Ignores the given name and id and reloads every category with counts.
     */
    @Override
    public void onCategoryAdded(String name, String categoryId) {
        updateCategoryView(false);
    }

    @OnClick(R.id.iv_add_category)
    void onAddCategoryClicked() {
        CategoryDialog.showAddCategoryDialog(this, this);
    }

    @OnClick({R.id.iv_add, R.id.ll_add})
    void onAddClicked() {
        // First tap always passes because lastAddClickTime starts at 0; the time is saved on every
        // tap, so taps at 0, 1000 and 2000 ms open the editor once, each gap of 1000 ms being
        // under 1500.
        if (System.currentTimeMillis() - lastAddClickTime > 1500L) {
            Intent intent = new Intent(this, ActivityAddEditReminder.class);
            // The new reminder starts in the category currently selected in the drawer.
            intent.putExtra("default_category_id", selectedCategory);
            startActivity(intent);
        }
        lastAddClickTime = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        // A ready exit ad takes the back press; otherwise default back handling runs.
        if (!showNativeExitAdIfReady()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must follow setContentView so the annotated views exist. The adapter
        // must be set before the simulated ll_home click, because that click calls
        // updateCategoryView; selectedNavId is still 0 then, so the guard lets it through.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        setupToolbar(getString(R.string.app_name), false);

        categoryAdapter = new CategoryAdapter(this, this);
        rvCategories.setLayoutManager(new LinearLayoutManager(this));
        rvCategories.setAdapter(categoryAdapter);

        setupDrawer();

        ReminderRepository.fireDueReminders();
        findViewById(R.id.ll_home).callOnClick();
        AppUtils.incrementOpenCounters();

        setWarningText(tvBatteryWarning, "battery_warning_message_short");

        setupAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // The remove-ads item is made visible only when the stored purchase status is 2; with the
        // default of 1 it keeps the visibility given in menu_home.
        int productStatus = Prefs.getInt("key_purchase_status", 1);
        if (2 == productStatus) {
            menu.findItem(R.id.action_remove_ads).setVisible(true);
        }
        return true;
    }

    /**
     * A SyncEvent opens the add screen through the same debounced path as the add button, on the
     * main thread in posting order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SyncEvent event) {
        onAddClicked();
    }

    /**
     * Reloads drawer counts whenever reminder counts change elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(CountEvent event) {
        updateCategoryView(false);
    }

    /**
     * After logout both the category counts and the battery banner are refreshed, since the
     * active-reminder count feeds the banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(LogoutEvent event) {
        updateCategoryView(false);
        updateBatteryWarning();
    }

    /**
     * When AppUtils.isAdFree returns false both banner holders are hidden; when it returns true
     * the ads are set up again. In both cases the menu is rebuilt so the remove-ads item reflects
     * the stored purchase status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(RefreshEvent event) {
        if (!AppUtils.isAdFree(remoteConfig)) {
            llAdHolderTop.setVisibility(View.GONE);
            llAdHolderBottom.setVisibility(View.GONE);
            invalidateOptionsMenu();
        } else {
            setupAds();
        }
        invalidateOptionsMenu();
    }

    @OnClick(R.id.tv_know_more)
    void onKnowMoreClicked() {
        showBatteryStepsDialog();
    }

    /**
     * Ignores a tap on the tab already selected. Otherwise resets the category, loads counts,
     * shows FragmentHome in mode 0 for home or 1 for completed (the completed tab also tries an
     * interstitial) and highlights the chosen icon and label in the primary colour, bold.
     */
    @OnClick({R.id.ll_home, R.id.ll_completed})
    void onNavigationClicked(View view) {

        if (view.getId() == selectedNavId) {
            return;
        }

        selectedCategory = "default";
        // Set before updateCategoryView and showFragment, which both read it, the latter through
        // updateBatteryWarning.
        selectedNavId = view.getId();
        updateCategoryView(true);

        BaseFragment fragment = null;
        ImageView icon = null;
        TextView title = null;
        switch (view.getId()) {
            case R.id.ll_home:
                fragment = FragmentHome.newInstance(0, selectedCategory);
                icon = ivHome;
                title = tvHome;
                break;

            case R.id.ll_completed:
                fragment = FragmentHome.newInstance(1, selectedCategory);
                icon = ivCompleted;
                title = tvCompleted;
                showInterstitialIfReady("key_home_screen_count");
                break;
        }

        resetNavigationStyle();

        showFragment(fragment);

        DrawableCompat.setTint(icon.getDrawable(), AppUtils.getColor(R.color.colorPrimary));
        title.setTextColor(AppUtils.getColor(R.color.colorPrimary));
        title.setTypeface(null, Typeface.BOLD);
    }

    @OnClick(R.id.tv_open_settings)
    void onOpenSettingsClicked() {
        openBatterySettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_search:
                intent = new Intent(this, ActivitySearch.class);
                // Search is told through is_upcoming whether the home tab is active.
                intent.putExtra("is_upcoming", (R.id.ll_home == selectedNavId));
                startActivity(intent);
                break;

            case R.id.action_settings:
                intent = new Intent(this, ActivitySettings.class);
                startActivity(intent);
                break;

            case R.id.action_remove_ads:
                queryAndLaunchPurchase();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        queryPurchases();
        // Stops any running alert, then fires reminders that became due; fired is the repository's
        // report of whether any fired.
        ReminderAlerter.getInstance().stop();
        boolean fired = ReminderRepository.fireDueReminders();
        // A reload request or fired due reminders force the home tab with the default category.
        // Zeroing selectedNavId bypasses the same-tab guard.
        if (AppFlags.reloadHomeTab || fired) {
            selectedCategory = "default";
            AppFlags.reloadHomeTab = false;
            selectedNavId = 0;
            findViewById(R.id.ll_home).callOnClick();
        } else if (AppFlags.reloadSelectedTab) {
            AppFlags.reloadSelectedTab = false;
            int oldNavId = selectedNavId;
            selectedNavId = 0;
            // Re-select the previously selected tab
            if (R.id.ll_home != oldNavId) {
                findViewById(R.id.ll_completed).callOnClick();
            } else {
                findViewById(R.id.ll_home).callOnClick();
            }
        }
        // With active reminders and no exemption, the first start shows the dialog and records
        // key_is_battery_dialog_shown, so later starts show the banner instead, on the home tab
        // only; without active reminders or with an exemption the banner is hidden.
        if (ReminderRepository.countByState(true) > 0 && needsBatteryOptimizationFix()) {
            if (!Prefs.getBoolean("key_is_battery_dialog_shown", false)) {
                showBatteryDialog();
                Prefs.putBoolean("key_is_battery_dialog_shown", true);
            } else if (R.id.ll_home == selectedNavId) {
                rlBatteryOptimization.setVisibility(View.VISIBLE);
            } else {
                rlBatteryOptimization.setVisibility(View.GONE);
            }
        } else {
            rlBatteryOptimization.setVisibility(View.GONE);
        }
    }

    /**
     * Closes a showing battery dialog when the screen stops; because key_is_battery_dialog_shown
     * is already set, the next onStart shows the banner rather than reopening it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (batteryDialog != null && batteryDialog.isShowing()) {
            batteryDialog.dismiss();
        }
    }
}
