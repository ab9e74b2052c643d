/*
 * Shows a list of CheckboxItem rows and writes each tick back into its item, so the items always
 * hold the user's choices. Disabled items appear greyed out and unticked. getCheckedPositions and
 * getUncheckedPositions scan the items, not the views, and return their indices in list order.
 */
package in.fenridex.remindme.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import in.fenridex.remindme.R;
import in.fenridex.remindme.data.models.CheckboxItem;

import java.util.ArrayList;

public class CheckboxAdapter extends RecyclerView.Adapter<CheckboxAdapter.CheckboxHolder> {

    private final static String TAG = "CheckboxAdapter";

    private final LayoutInflater inflater;
    private final Context context;
    private ArrayList<CheckboxItem> items;

    public CheckboxAdapter(Context context, ArrayList<CheckboxItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public CheckboxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CheckboxHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(CheckboxHolder holder, int position) {
        final CheckboxItem item = items.get(position);
        holder.checkBox.setText(item.getLabel());

        // Note that these will be updated both at first and then on every bind, recycling etc.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                item.setChecked(isChecked);
            }
        });

        if (item.isEnabled()) {
            holder.checkBox.setEnabled(true);
            holder.checkBox.setChecked(item.isChecked());
        } else {
            holder.checkBox.setEnabled(false);
            holder.checkBox.setChecked(false);
        }
    }

    public CheckboxHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_checkbox, parent, false);
        return new CheckboxHolder(view);
    }

    /**
     * A disabled item counts as unchecked only if its flag is false. With items [ticked enabled,
     * unticked, ticked disabled], this returns [1] and getCheckedPositions returns [0]; index 2 is
     * in neither list.
     */
    public ArrayList<Integer> getUncheckedPositions() {
        ArrayList<Integer> uncheckedPositions = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isChecked()) {
                uncheckedPositions.add(i);
            }
        }

        return uncheckedPositions;
    }

    public ArrayList<Integer> getCheckedPositions() {
        ArrayList<Integer> checkedPositions = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            // Disabled items are left out even if their flag is still true.
            if (items.get(i).isChecked() && items.get(i).isEnabled()) {
                checkedPositions.add(i);
            }
        }

        return checkedPositions;
    }

    class CheckboxHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;

        CheckboxHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_options);
        }
    }
}
