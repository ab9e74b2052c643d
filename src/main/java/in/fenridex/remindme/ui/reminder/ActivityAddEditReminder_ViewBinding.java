/*
 * Wires ActivityAddEditReminder to its layout in the ButterKnife style. The constructor looks up
 * each required view, stores it on the activity's fields, and attaches click listeners that call
 * onSaveEditClicked and onAdvancedClicked. The two clickable views are kept here only so that
 * unbind can detach their listeners after clearing the activity's fields.
 */
package in.fenridex.remindme.ui.reminder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.fenridex.remindme.R;

/**
 * Binds the activity's fields and click handlers to views in the given layout. unbind() reverses
 * all of it and may be called only once.
 */
public class ActivityAddEditReminder_ViewBinding implements Unbinder {
    private ActivityAddEditReminder target;

    private View saveEditView;
    private View advancedView;

    /**
     * Each Utils.findRequired call throws if the id is missing from source or has another type,
     * and names the field in the message. A layout change therefore fails at bind time rather than
     * on first use.
     */
    public ActivityAddEditReminder_ViewBinding(final ActivityAddEditReminder target, View source) {
        this.target = target;

        View view;
        target.etReminder = Utils.findRequiredViewAsType(source, R.id.et_reminder, "field 'etReminder'", EditText.class);
        target.rvReminderOptions = Utils.findRequiredViewAsType(source, R.id.rv_reminder_options, "field 'rvReminderOptions'", RecyclerView.class);
        target.rvReminderOptionsAdvanced = Utils.findRequiredViewAsType(source, R.id.rv_reminder_options_advanced, "field 'rvReminderOptionsAdvanced'", RecyclerView.class);
        target.llAdHolderTop = Utils.findRequiredViewAsType(source, R.id.ll_ad_holder_top, "field 'llAdHolderTop'", LinearLayout.class);
        target.llAdHolderBottom = Utils.findRequiredViewAsType(source, R.id.ll_ad_holder_bottom, "field 'llAdHolderBottom'", LinearLayout.class);

        view = Utils.findRequiredView(source, R.id.iv_save_edit, "field 'ivSaveEdit' and method 'onSaveEditClicked'");
        target.ivSaveEdit = Utils.castView(view, R.id.iv_save_edit, "field 'ivSaveEdit'", ImageView.class);
        saveEditView = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a double tap calls onSaveEditClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSaveEditClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_advanced, "field 'ivAdvanced' and method 'onAdvancedClicked'");
        target.ivAdvanced = Utils.castView(view, R.id.iv_advanced, "field 'ivAdvanced'", ImageView.class);
        advancedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAdvancedClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ActivityAddEditReminder target = this.target;
        // target serves as the bound flag: null means unbind already ran, so a second call throws
        // instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivSaveEdit = null;
        target.etReminder = null;
        target.rvReminderOptions = null;
        target.rvReminderOptionsAdvanced = null;
        target.ivAdvanced = null;
        target.llAdHolderTop = null;
        target.llAdHolderBottom = null;

        // Removing the listeners drops the anonymous classes, which hold a reference to the
        // activity, from the views.
        saveEditView.setOnClickListener(null);
        saveEditView = null;
        advancedView.setOnClickListener(null);
        advancedView = null;
    }
}
