/*
 * Lists reminders grouped under month headers and lets the user open, enable, disable or delete
 * them. Each reminder's getHeaderId is an index into the parallel dates list, and it is used both
 * as the item id and to pick the header text. setData must supply both lists before the list is
 * laid out, and appendData extends them together. A tap opens the editor, and a long press opens a
 * dialog whose actions update the repository, the in-memory reminder and the view. Deletions also
 * call OnDataChangedListener.
 */
package in.fenridex.remindme.core.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.fenridex.remindme.R;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.data.models.MonthHeader;
import in.fenridex.remindme.data.models.ReminderForm;
import in.fenridex.remindme.ui.reminder.ActivityAddEditReminder;
import in.fenridex.remindme.utils.AppUtils;
import in.fenridex.remindme.utils.Toaster;
import in.fenridex.remindme.utils.recycler.RefreshListener;

import java.util.List;

public class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements RefreshListener {

  private static final String TAG = ReminderAdapter.class.getSimpleName();
  private final Activity activity;
  private final LayoutInflater inflater;
  private final int headerPadding;
  /**
   * Called after each deletion, from either dialog.
   */
  private final OnDataChangedListener listener;
  private List<Reminder> reminders;
  private List<MonthHeader> dates;
  /**
   * The localized "none" label; a reminder whose repeat text equals it is shown without the repeat
   * row.
   */
  private String noneText;
  /**
   * Shared by every row holder, so the tap debounce applies across the whole list rather than per
   * row.
   */
  private long lastClickTime;

  public ReminderAdapter( Activity act, OnDataChangedListener listener) {
    this.activity = act;
    this.listener = listener;
    this.inflater = LayoutInflater.from(act);
    // getDimension returns pixels as a float, and the cast truncates them to whole pixels for
    // setPadding.
    this.headerPadding = (int) act.getResources().getDimension(R.dimen.header_padding);
    this.noneText = act.getString(R.string.none);
  }

  /**
   * Used for expired reminders, which offer only edit (index 0) and delete (index 1).
   */
  private void showEditDeleteDialog(final Reminder reminder) {

    AlertDialog.Builder showDialog = new AlertDialog.Builder(activity, R.style.AlertDialogLight);

    String[] menuItems =
        new String[] {activity.getString(R.string.edit), activity.getString(R.string.delete)};

    showDialog.setItems(
        menuItems,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case 0:
                Intent editIntent = new Intent(activity, ActivityAddEditReminder.class);
                // The editor gets the key plus is_edit=true here, while a plain row tap sends only
                // the key.
                editIntent.putExtra("reminder_key", reminder.getKey());
                editIntent.putExtra("is_edit", true);
                activity.startActivity(editIntent);
                break;
              case 1:
                // The reminder is removed from storage first, then from the list by object
                // equality, and the rows are redrawn before the listener hears of it.
                ReminderRepository.deleteById(reminder.getKey());
                reminders.remove(reminder);
                notifyDataSetChanged();
                Toaster.showToastResource(R.string.reminder_deleted);
                listener.onDataChanged();
                break;
              default:
                break;
            }
          }
        });
    showDialog.show();
  }

  /**
   * Used for reminders that have not expired, with three items; index 1 toggles between disable
   * and enable.
   */
  private void showActionDialog(final Reminder reminder) {

    AlertDialog.Builder showDialog = new AlertDialog.Builder(activity, R.style.AlertDialogLight);

    String[] menuItems =
        new String[] {
          activity.getString(R.string.edit),
          activity.getString(R.string.disable),
          activity.getString(R.string.delete)
        };

    // Only the label is swapped, so index 1 keeps meaning "toggle silenced" in the click handler.
    if (reminder.isSilenced()) {
      menuItems[1] = activity.getString(R.string.enable);
    }

    showDialog.setItems(
        menuItems,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case 0:
                Intent editIntent = new Intent(activity, ActivityAddEditReminder.class);
                editIntent.putExtra("reminder_key", reminder.getKey());
                editIntent.putExtra("is_edit", true);
                activity.startActivity(editIntent);
                break;
              case 1:
                if (!reminder.isSilenced()) {
                  ReminderRepository.silenceById(reminder.getKey());
                  // Updating the in-memory object lets the redraw show the dark border without
                  // reloading from the repository.
                  reminder.setSilenced(true);
                  notifyDataSetChanged();
                  Toaster.showToastResource(R.string.reminder_disabled);
                } else {
                  // Re-enabling needs a time at least ten seconds ahead; otherwise open the editor
                  if (System.currentTimeMillis() + 10000 > reminder.getTimeInMillis()) {
                    // For a reminder due 5 s from now, now + 10000 is past its time, so it stays
                    // silenced and the editor opens to pick a new time.
                    Toaster.showToast(R.string.select_future_date_time);
                    Intent intent = new Intent(activity, ActivityAddEditReminder.class);
                    intent.putExtra("reminder_key", reminder.getKey());
                    intent.putExtra("is_edit", true);
                    activity.startActivity(intent);
                  } else {
                    // The reminder is unsilenced in storage only when its time is more than ten
                    // seconds away.
                    ReminderRepository.unsilenceById(reminder.getKey());
                    reminder.setSilenced(false);
                    notifyDataSetChanged();
                    Toaster.showToastResource(R.string.reminder_enabled);
                  }
                }
                break;
              case 2:
                ReminderRepository.deleteById(reminder.getKey());
                reminders.remove(reminder);
                notifyDataSetChanged();
                Toaster.showToastResource(R.string.reminder_deleted);
                listener.onDataChanged();
                break;
              default:
                break;
            }
          }
        });
    showDialog.show();
  }

  @Override
  public int getItemCount() {
    // Reads the list without a null check, so setData has to run before the RecyclerView asks for
    // a count.
    return this.reminders.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    return createReminderViewHolder(parent, viewType);
  }

  @Override
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
    return this.createHeaderViewHolder(parent);
  }

  public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
    View v = this.inflater.inflate(R.layout.item_header, parent, false);
    return new HeaderViewHolder(v);
  }

  public ReminderViewHolder createReminderViewHolder(ViewGroup parent, int viewType) {
    View v = this.inflater.inflate(R.layout.item_reminder, parent, false);
    return new ReminderViewHolder(v);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    bindReminder((ReminderViewHolder) viewHolder, position);
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    bindHeader((HeaderViewHolder) viewHolder, position);
  }

  /**
   * Returns the header index, so reminders under the same month report the same id.
   */
  @Override
  public long getItemId(int position) {
    return this.reminders.get(position).getHeaderId();
  }

  public void bindHeader(HeaderViewHolder holder, int position) {
    // The header id indexes into dates, so a reminder with header id 2 shows dates.get(2) as its
    // year and month.
    long headerPos = this.reminders.get(position).getHeaderId();
    MonthHeader headerItem = this.dates.get((int) headerPos);
    holder.yearMonthText.setText(headerItem.getYear() + "  " + headerItem.getMonthName());
    // Only the bottom padding is replaced; the other three sides keep the layout's values.
    holder.itemView.setPadding(
        holder.itemView.getPaddingLeft(),
        holder.itemView.getPaddingTop(),
        holder.itemView.getPaddingRight(),
        this.headerPadding);
  }

  public void bindReminder(ReminderViewHolder holder, int position) {
    Reminder reminder = this.reminders.get(position);

    holder.titleText.setText(reminder.getText());

    ReminderForm form = AppUtils.getDetailedDateItem(reminder.getTimeInMillis());

    // Day and time are blue only when the date is upcoming and the reminder is not expired;
    // otherwise they use grey tones.
    if (form.isUpcoming() && !reminder.isExpired()) {
      holder.dayText.setTextColor(ContextCompat.getColor(this.activity, R.color.blue_dark));
      holder.timeText.setTextColor(ContextCompat.getColor(this.activity, R.color.blue_dark));
      holder.amPmText.setTextColor(ContextCompat.getColor(this.activity, R.color.blue_dark));
    } else {
      holder.dayText.setTextColor(ContextCompat.getColor(this.activity, R.color.text_color_grey));
      holder.timeText.setTextColor(ContextCompat.getColor(this.activity, R.color.text_color_medium_dark));
      holder.amPmText.setTextColor(ContextCompat.getColor(this.activity, R.color.text_color_medium_dark));
    }

    // Date-only entries omit the day name; others read as "DayName, date".
    if (form.isDateOnly()) {
      holder.dayText.setText(form.getDate());
    } else {
      holder.dayText.setText(form.getDayName() + ", " + form.getDate());
    }

    // A time such as "9:30 AM" is split into "9:30" and "AM". A time without a space fills only
    // the time field and clears the am/pm field.
    if (form.getTime().contains(" ")) {
      String[] timeAm = form.getTime().split(" ");
      holder.timeText.setText(timeAm[0]);
      holder.amPmText.setText(timeAm[1]);
    } else {
      holder.timeText.setText(form.getTime());
      holder.amPmText.setText("");
    }

    // The repeat row appears only when the repeat text is non-empty and differs from the localized
    // "none" label.
    if (AppUtils.isNotEmpty(reminder.getRepeat()) && !reminder.getRepeat().equals(this.noneText)) {
      holder.repeatLayout.setVisibility(View.VISIBLE);
      holder.repeatText.setText(reminder.getRepeat());
    } else {
      holder.repeatLayout.setVisibility(View.GONE);
    }

    // Silenced reminders get the dark curved border so they stand apart from active ones.
    holder.rootLayout.setBackground(
        ContextCompat.getDrawable(
            this.activity,
            reminder.isSilenced() ? R.drawable.border_curved_dark : R.drawable.border_curved));
  }

  /**
   * Keeps the given list references and redraws everything; later appends and deletions change
   * these same lists.
   */
  public void setData(List<Reminder> reminders, List<MonthHeader> dates) {
    this.reminders = reminders;
    this.dates = dates;
    this.notifyDataSetChanged();
  }

  public void appendData(List<Reminder> reminders, List<MonthHeader> dates) {
    // New header ids must index into the combined dates list. With 10 reminders and 5 appended,
    // rows 10 to 14 are announced as inserted.
    int initialSize = this.reminders.size();
    this.reminders.addAll(reminders);
    this.dates.addAll(dates);
    this.notifyItemRangeInserted(initialSize, reminders.size());
  }

  /**
   * Returns null when no list has been set or it is empty; otherwise returns the final reminder.
   */
  public Reminder getLastReminder() {

    if (this.reminders == null || this.reminders.isEmpty()) {
      return null;
    }

    return this.reminders.get(this.reminders.size() - 1);
  }

  class ReminderViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnLongClickListener {

    private TextView titleText;
    private TextView dayText;
    private TextView timeText;
    private TextView amPmText;
    private TextView repeatText;
    private LinearLayout repeatLayout;
    private RelativeLayout rootLayout;

    ReminderViewHolder(View v) {
      super(v);
      this.titleText = v.findViewById(R.id.tv_sub_title);
      this.dayText = v.findViewById(R.id.tv_day);
      this.timeText = v.findViewById(R.id.tv_time);

      this.amPmText = v.findViewById(R.id.tv_am_pm);
      this.repeatText = v.findViewById(R.id.tv_repeat);
      this.repeatLayout = v.findViewById(R.id.ll_repeat);

      this.rootLayout = v.findViewById(R.id.rl_root);

      v.setOnClickListener(this);
      v.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {

      // Ignore taps that follow the previous one within half a second
      if (System.currentTimeMillis() - lastClickTime > 500) {
        Intent editIntent = new Intent(activity, ActivityAddEditReminder.class);
        // The plain tap opens the editor with only the reminder key, without the is_edit flag the
        // dialogs add.
        editIntent.putExtra("reminder_key", reminders.get(getAdapterPosition()).getKey());
        activity.startActivity(editIntent);
      }

      // The timestamp is updated even for ignored taps, so a burst of rapid taps stays ignored
      // until there is a 500 ms pause.
      lastClickTime = System.currentTimeMillis();
    }

    @Override
    public boolean onLongClick(View v) {

      Reminder item = reminders.get(getAdapterPosition());

      // Expired reminders cannot be toggled, so they get the two-item dialog; others get the
      // three-item one.
      if (item.isExpired()) {
        showEditDeleteDialog(item);
      } else {
        showActionDialog(item);
      }

      // Returning true consumes the long press, so no ordinary click fires after it.
      return true;
    }
  }

  class HeaderViewHolder extends RecyclerView.ViewHolder {

    final TextView yearMonthText;

    HeaderViewHolder(View headerView) {
      super(headerView);
      this.yearMonthText = headerView.findViewById(R.id.tv_year_month);
    }
  }

  /**
   * Notified after a reminder is deleted from either dialog.
   */
  public interface OnDataChangedListener {
    void onDataChanged();
  }
}
