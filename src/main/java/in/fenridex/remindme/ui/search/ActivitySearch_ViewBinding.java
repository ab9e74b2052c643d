/*
 * Connects an ActivitySearch to its layout: the constructor looks up the four views by id and
 * stores them in the activity's fields, and unbind clears those fields and drops the activity
 * reference.
 */
package in.fenridex.remindme.ui.search;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.fenridex.remindme.R;

public class ActivitySearch_ViewBinding implements Unbinder {
  private ActivitySearch target;

  public ActivitySearch_ViewBinding(ActivitySearch target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has another type; the quoted field name
    // is used in that error message.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    target.rvReminders = Utils.findRequiredViewAsType(source, R.id.rv_reminders, "field 'rvReminders'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ActivitySearch target = this.target;
    // Clearing the stored target first makes a second unbind call fail here instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.tvEmpty = null;
    target.llEmpty = null;
    target.rvReminders = null;
  }
}
