/*
 * Lists ReminderRow options, each showing an icon, a short description and a description. Rows of
 * type 1 also show a switch that mirrors isSelected, and the disabled flag can turn every switch
 * off or on at once. A tap on a row or on its switch only passes the row's id to the listener.
 * toggleOption changes the stored state and redraws that row, while the lookup methods find rows
 * by id.
 */
package in.fenridex.remindme.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.fenridex.remindme.LApplication;
import in.fenridex.remindme.R;
import in.fenridex.remindme.data.models.ReminderRow;

import java.util.ArrayList;

public class ReminderOptionAdapter extends RecyclerView.Adapter<ReminderOptionAdapter.ReminderOptionHolder> {

    private final static String TAG = "ReminderOptionAdapter";
    private final LayoutInflater inflater;
    private final OptionClickListener listener;
    private ArrayList<ReminderRow> items;
    /**
     * bindHolder reads this flag. disableSwitches and enableSwitches change it and redraw every
     * row.
     */
    private boolean disabled;

    public ReminderOptionAdapter(Context context, OptionClickListener listener, ArrayList<ReminderRow> items) {
        this.listener = listener;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public ReminderOptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void updateValue(int id, String value) {
        int index = 0;

        for (int i = 0; i < items.size(); i++) {
            if (id == items.get(i).getId()) {
                index = i;
                break;
            }
        }

        items.get(index).setDescription(value);
        notifyItemChanged(index);
    }

    @Override
    public void onBindViewHolder(ReminderOptionHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(ReminderOptionHolder holder, int position) {
        ReminderRow item = items.get(position);

        holder.iconView.setImageResource(item.getIcon());
        holder.titleView.setText(item.getShortDescription());
        holder.subtitleView.setText(item.getDescription());

        /* Rows of type 1 show a switch */
        if (1 == item.getType()) {
            holder.switchView.setVisibility(View.VISIBLE);

            // Both states are set explicitly because holders are reused. A recycled switch would
            // otherwise keep another row's state.
            if (item.isSelected()) {
                holder.switchView.setChecked(true);
            } else {
                holder.switchView.setChecked(false);
            }

            /* Disable/Enable switches as required */
            if (disabled) {
                holder.switchView.setEnabled(false);
            } else {
                holder.switchView.setEnabled(true);
            }
        } else {
            // GONE, rather than INVISIBLE, also frees the space the switch would take.
            holder.switchView.setVisibility(View.GONE);
        }
    }

    public ReminderOptionHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_reminder_option, parent, false);
        return new ReminderOptionHolder(view);
    }

    public void toggleOption(int id) {
        for (int i = 0; i < items.size(); i++) {
            ReminderRow row = items.get(i);

            if (row.getId() == id) {
                // Only the stored state is flipped here. The visible switch follows it when
                // notifyItemChanged rebinds the row.
                row.setSelected(!row.isSelected());

            /* Option 110 keeps its description. Else the switch changes ON and OFF */
                if (110 != row.getId()) {
                    // Any other row's description becomes the app's "on" or "off" string. It is
                    // read through the application context because this adapter keeps no Context.
                    if (row.isSelected()) {
                        row.setDescription(LApplication.getAppContext().getString(R.string.on));
                    } else {
                        row.setDescription(LApplication.getAppContext().getString(R.string.off));
                    }
                }

                notifyItemChanged(i);
                // Only the first row with a matching id is changed.
                break;
            }
        }
    }

    public String getValueById(int id) {
        int index = 0;

        for (int i = 0; i < items.size(); i++) {
            if (id == items.get(i).getId()) {
                index = i;
                break;
            }
        }

        return items.get(index).getDescription();
    }

    public void disableSwitches() {
        disabled = true;
        notifyDataSetChanged();
    }

    public void enableSwitches() {
        disabled = false;
        notifyDataSetChanged();
    }

    /**
     * Returns false when no row has the id. The search stops at the first row whose id matches.
     */
    public boolean isOptionChecked(int optionId) {
        boolean isChecked = false;

        for (int i = 0; i < items.size(); i++) {
            if (optionId != items.get(i).getId()) {
                continue;
            }

            if (items.get(i).isSelected()) {
                isChecked = true;
            }
            break;
        }

        return isChecked;
    }

    public interface OptionClickListener {
        void onOptionSelected(int optionId);
    }

    class ReminderOptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;
        private Switch switchView;

        ReminderOptionHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            titleView = itemView.findViewById(R.id.cb_options);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            iconView = itemView.findViewById(R.id.iv_icon);
            switchView = itemView.findViewById(R.id.sw_option);

            // As a clickable child, the switch takes its own touches instead of passing them to
            // the row. It therefore gets its own listener, which reports the same id as a tap on
            // the row.
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onOptionSelected(items.get(getAdapterPosition()).getId());
                }
            });
        }

        @Override
        public void onClick(View view) {
            listener.onOptionSelected(items.get(getAdapterPosition()).getId());
        }
    }
}
