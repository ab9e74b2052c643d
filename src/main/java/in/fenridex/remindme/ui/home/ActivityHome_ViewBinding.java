/*
 * Connects ActivityHome's annotated fields and click handlers to views found under a given root
 * view, and undoes that in unbind. Each required lookup throws if the id is missing or, for
 * fields, if the view has another type, naming the quoted field or method in the message. Click
 * listeners are debouncing wrappers that call the activity's package-visible handlers. The View
 * references are kept only so unbind can detach those listeners.
 */
package in.fenridex.remindme.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.fenridex.remindme.R;

public class ActivityHome_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks this binding as used up.
     */
    private ActivityHome target;

    /**
     * Kept so unbind can clear their listeners; iv_add and ll_add both route to onAddClicked,
     * ll_home and ll_completed both to onNavigationClicked.
     */
    private View addIconView;
    private View addLayoutView;
    private View knowMoreView;
    private View openSettingsView;
    private View addCategoryView;
    private View homeView;
    private View completedView;

    public ActivityHome_ViewBinding(final ActivityHome target, View source) {
        this.target = target;

        View view;
        // Fields are filled before any listener is set, so every handler runs with its views in
        // place.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.dlMain = Utils.findRequiredViewAsType(source, R.id.dl_main, "field 'dlMain'", DrawerLayout.class);
        target.rvCategories = Utils.findRequiredViewAsType(source, R.id.rv_categories, "field 'rvCategories'", RecyclerView.class);
        target.ivHome = Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'ivHome'", ImageView.class);
        target.ivCompleted = Utils.findRequiredViewAsType(source, R.id.iv_completed, "field 'ivCompleted'", ImageView.class);
        target.tvHome = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'tvHome'", TextView.class);
        target.tvCompleted = Utils.findRequiredViewAsType(source, R.id.tv_completed, "field 'tvCompleted'", TextView.class);
        target.rlBatteryOptimization = Utils.findRequiredViewAsType(source, R.id.rl_battery_optimization_warning, "field 'rlBatteryOptimization'", RelativeLayout.class);
        target.tvBatteryWarning = Utils.findRequiredViewAsType(source, R.id.tv_warning, "field 'tvBatteryWarning'", TextView.class);
        target.llAdHolderTop = Utils.findRequiredViewAsType(source, R.id.ll_ad_holder_top, "field 'llAdHolderTop'", LinearLayout.class);
        target.llAdHolderBottom = Utils.findRequiredViewAsType(source, R.id.ll_ad_holder_bottom, "field 'llAdHolderBottom'", LinearLayout.class);

        view = Utils.findRequiredView(source, R.id.tv_know_more, "method 'onKnowMoreClicked'");
        knowMoreView = view;
        // DebouncingOnClickListener ignores clicks that arrive in rapid succession, so a quick
        // double tap reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKnowMoreClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_open_settings, "method 'onOpenSettingsClicked'");
        openSettingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOpenSettingsClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_add, "method 'onAddClicked'");
        addIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_add, "method 'onAddClicked'");
        addLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_add_category, "method 'onAddCategoryClicked'");
        addCategoryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddCategoryClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_home, "method 'onNavigationClicked'");
        homeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Passing v lets onNavigationClicked tell home from completed by the view's id.
                target.onNavigationClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_completed, "method 'onNavigationClicked'");
        completedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavigationClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ActivityHome target = this.target;
        // A second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views.
        target.toolbar = null;
        target.dlMain = null;
        target.rvCategories = null;
        target.ivHome = null;
        target.ivCompleted = null;
        target.tvHome = null;
        target.tvCompleted = null;
        target.rlBatteryOptimization = null;
        target.tvBatteryWarning = null;
        target.llAdHolderTop = null;
        target.llAdHolderBottom = null;

        // Each anonymous listener captures target, so detaching them ends the views' hold on the
        // activity.
        knowMoreView.setOnClickListener(null);
        knowMoreView = null;
        openSettingsView.setOnClickListener(null);
        openSettingsView = null;
        addIconView.setOnClickListener(null);
        addIconView = null;
        addLayoutView.setOnClickListener(null);
        addLayoutView = null;
        addCategoryView.setOnClickListener(null);
        addCategoryView = null;
        homeView.setOnClickListener(null);
        homeView = null;
        completedView.setOnClickListener(null);
        completedView = null;
    }
}
