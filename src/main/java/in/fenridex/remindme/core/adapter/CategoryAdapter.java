/*
 * Shows categories in a RecyclerView, each with its reminder count, and tints the row at
 * selectedPosition in the primary colour. A tap stores the row's position, passes that category's
 * id to the listener and redraws the list. A long press on any row except the first opens a
 * Rename/Delete menu. Renaming uses a dialog that checks AppUtils.isValidCategory and
 * ReminderRepository.categoryExists before calling category.update(). Deleting removes the
 * category from the list and the repository, tells the listener and moves the selection back to
 * row 0. The list is null until setCategories is called, and until then the adapter shows no rows.
 */
package in.fenridex.remindme.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import in.fenridex.remindme.R;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.data.database.Category;
import in.fenridex.remindme.utils.AppUtils;
import in.fenridex.remindme.utils.Toaster;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private final static String TAG = "CategoryAdapter";

    public interface CategoryListener {
        void onCategorySelected(String categoryId);

        void onCategoryDeleted();
    }

    private final LayoutInflater inflater;
    private final CategoryListener listener;
    private final Activity context;
    private List<Category> categories;
    /**
     * This is the index in categories of the highlighted row. It starts at 0 and goes back to 0
     * after a delete or when setCategories is called with shouldResetSelection true.
     */
    private int selectedPosition;
    /**
     * The dialog is kept in a field so a second rename dialog cannot open while one is showing,
     * and so the click listeners can dismiss it.
     */
    private AlertDialog renameDialog;

    public CategoryAdapter(Activity context, CategoryListener listener) {
        this.selectedPosition = 0;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    private void showRenameDialog(final Category category) {
        if (renameDialog != null && renameDialog.isShowing()) {
            return;
        }

        final InputMethodManager inputMethodManager = (InputMethodManager) context.
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // A null parent is passed because the AlertDialog gives the inflated view its window.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_category, null);
        final AutoCompleteTextView editText = dialogView.findViewById(R.id.et_category_name);
        final ImageView doneButton = dialogView.findViewById(R.id.iv_done);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogLight);
        doneButton.setImageResource(R.drawable.ic_done_black_24dp);

        builder.setView(dialogView);

        editText.setHint(context.getString(R.string.rename_category));
        editText.setText(category.getName());
        // The cursor goes to the end of the trimmed name. For "Work " that is position 4, which is
        // before the trailing space.
        editText.setSelection(editText.getText().toString().trim().length());

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // && binds tighter than ||, so this reads as (event non-null and key is Enter) or
                // (action id is IME_ACTION_DONE).
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyCode == EditorInfo.IME_ACTION_DONE) {
                    String categoryName = editText.getText().toString().trim();

                    // If the name has not changed, the dialog just closes, with no validation or
                    // toast.
                    if (categoryName.equals(category.getName())) {
                        renameDialog.dismiss();
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        return true;
                    }

                    // An invalid name does nothing and leaves the dialog open. A name that already
                    // exists shows a toast and also leaves the dialog open.
                    if (AppUtils.isValidCategory(categoryName)) {
                        if (ReminderRepository.categoryExists(categoryName)) {
                            Toaster.showToast(R.string.category_exists);
                        } else {
                            category.setName(categoryName);
                            category.update();
                            renameDialog.dismiss();

                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            notifyDataSetChanged();

                            Toaster.showToastResource(R.string.category_renamed);
                        }
                    }
                }
                // Every path except the unchanged-name case returns false, so the event is not
                // reported as handled, even after a successful rename.
                return false;
            }
        });

        // The done button runs the same checks as the keyboard action above, so both ways of
        // confirming behave the same.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String categoryName = editText.getText().toString().trim();

                if (categoryName.equals(category.getName())) {
                    renameDialog.dismiss();
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    return;
                }

                if (AppUtils.isValidCategory(categoryName)) {
                    if (ReminderRepository.categoryExists(categoryName)) {
                        Toaster.showToast(R.string.category_exists);
                    } else {
                        category.setName(categoryName);
                        category.update();
                        renameDialog.dismiss();

                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        notifyDataSetChanged();

                        Toaster.showToastResource(R.string.category_renamed);
                    }
                }
            }

        });

        // Both listeners read renameDialog when they run, not when they are created, so assigning
        // it here, before show(), is enough.
        renameDialog = builder.create();

        /* This allows for showing keyboard with the dialog */
        renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        renameDialog.show();
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(CategoryHolder holder, int position) {
        Category category = categories.get(position);

        holder.nameView.setText(category.getName());
        // Appending "" turns the count into a String, so setText shows it as text.
        holder.countView.setText(category.getReminderCount() + "");

        // Both branches set all three colours because holders are reused. Otherwise a recycled row
        // could keep the highlight from a row it showed earlier.
        if (position == selectedPosition) {
            holder.nameView.setTextColor(AppUtils.getColor(R.color.colorPrimary));
            holder.countView.setTextColor(AppUtils.getColor(R.color.colorPrimary));
            holder.iconView.setColorFilter(AppUtils.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        } else {
            holder.nameView.setTextColor(AppUtils.getColor(R.color.text_color_dark));
            holder.countView.setTextColor(AppUtils.getColor(R.color.text_color_dark));
            holder.iconView.setColorFilter(AppUtils.getColor(R.color.text_color_dark), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * This version keeps selectedPosition unchanged. Use the two-argument version to move the
     * highlight back to the first row.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setCategories(List<Category> categories, boolean shouldResetSelection) {
        if (shouldResetSelection) {
            this.selectedPosition = 0;
        }

        this.categories = categories;
        notifyDataSetChanged();
    }

    public CategoryHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_category, parent, false);
        return new CategoryHolder(view);
    }

    class CategoryHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private TextView nameView;
        private TextView countView;
        private ImageView iconView;

        CategoryHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            nameView = itemView.findViewById(R.id.tv_category_name);
            countView = itemView.findViewById(R.id.tv_total_count);
            iconView = itemView.findViewById(R.id.iv_icon);
        }

        @Override
        public void onClick(View view) {
            // The whole list is redrawn so the old row loses its highlight and the new row gains
            // it.
            selectedPosition = getAdapterPosition();

            listener.onCategorySelected(categories.get(selectedPosition).getCategoryId());
            notifyDataSetChanged();
        }

        @Override
        public boolean onLongClick(View view) {
            // The first row cannot be renamed or deleted. The long press is still consumed so no
            // normal click follows it.
            if (getAdapterPosition() == 0) {
                return true;
            }

            // The category is captured now, so the menu acts on this object even if the list
            // changes before an item is chosen.
            final Category category = categories.get(getAdapterPosition());

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogLight);
            String[] items = {context.getString(R.string.rename), context.getString(R.string.delete)};

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index in items: 0 means Rename and 1 means Delete.
                    switch (which) {
                        case 0: {
                            showRenameDialog(category);
                            break;
                        }
                        case 1: {
                            // The category is removed from the shared list before the repository
                            // delete, so the redraw below no longer shows it.
                            categories.remove(category);

                            ReminderRepository.deleteCategory(category.getCategoryId());

                            listener.onCategoryDeleted();
                            selectedPosition = 0;
                            notifyDataSetChanged();

                            Toaster.showToastResource(R.string.category_deleted);
                            break;
                        }
                    }
                }
            });

            builder.show();
            return true;
        }
    }
}
