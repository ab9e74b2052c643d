package in.fenridex.remindme.utils;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import in.fenridex.remindme.R;
import in.fenridex.remindme.data.helpers.ReminderRepository;

import java.util.Objects;

/**
 * Keeps at most one add-category dialog in a static field.
 */
public class CategoryDialog {

    private static AlertDialog categoryDialog;

    /** Add the ability for the user to insert a category item. **/
    public static void showAddCategoryDialog(Activity activity, final CategoryAddListener listener) {
        // Repeated triggers while the dialog is open do nothing, so dialogs never stack.
        if (categoryDialog != null && categoryDialog.isShowing())
            return;

        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_add_category, null);
        final AutoCompleteTextView input = dialogView.findViewById(R.id.et_category_name);
        final ImageView ivDone = dialogView.findViewById(R.id.iv_done);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogLight);
        ivDone.setImageResource(R.drawable.ic_done_black_24dp);

        builder.setView(dialogView);

        // Fires on a hardware Enter key or the IME Done action. Returning false keeps the default
        // editor handling.
        input.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                String category = input.getText().toString().trim();
                // isValidCategory shows its own toast on failure, and the dialog stays open.
                if (!AppUtils.isValidCategory(category))
                    return false;

                // A duplicate name only shows a toast and leaves the dialog open for editing.
                if (ReminderRepository.categoryExists(category))
                    Toaster.showToast(R.string.category_exists);
                else {
                    // add to database
                    String categoryId = ReminderRepository.createCategory(category);

                    // category added
                    listener.onCategoryAdded(category, categoryId);

                    // close dialog
                    categoryDialog.dismiss();

                    // make soft input behave normally (Note that the system retains this state globally)
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    // show toast
                    Toaster.showToastResource(R.string.new_category_created);
                }
            }
            return false;
        });

        // Repeats the editor-action steps for the done icon. Keep both paths in step.
        ivDone.setOnClickListener(v -> {
            String category = input.getText().toString().trim();
            if (!AppUtils.isValidCategory(category))
                return;
            if (ReminderRepository.categoryExists(category))
                Toaster.showToast(R.string.category_exists);
            else {
                // add to database
                String categoryId = ReminderRepository.createCategory(category);

                // category added
                listener.onCategoryAdded(category, categoryId);

                // close dialog
                categoryDialog.dismiss();

                // make soft input behave normally (Note that the system retains this state globally)
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                // show toast
                Toaster.showToastResource(R.string.new_category_created);
            }
        });

        // The listeners read this static field when they fire, so it must hold this dialog before
        // any input arrives.
        categoryDialog = builder.create();
        // Cleared once closed, so the closed dialog does not keep its activity. A newer dialog
        // may already stand in the field when this one's dismissal arrives.
        categoryDialog.setOnDismissListener(dialog -> {
            if (categoryDialog == dialog)
                categoryDialog = null;
        });
        if (Objects.requireNonNull(categoryDialog.getWindow()) != null) {
            // Opens the keyboard together with the dialog.
            categoryDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        categoryDialog.show();
    }

    /**
     * Called only after ReminderRepository.createCategory has stored the name, with the id it returned.
     */
    public interface CategoryAddListener {
        void onCategoryAdded(String category, String categoryId);
    }
}
