package in.fenridex.remindme.utils;

import android.widget.Toast;

import in.fenridex.remindme.LApplication;

/** Pops up toasts with provided strings or string ids **/
public class Toaster {

    /** Pop up a toast with the message id. **/
    public static void showToast(int stringId) {
        // Uses the application context, so it works without an activity. An unknown stringId makes
        // getString throw.
        Toast.makeText(LApplication.getAppContext(), LApplication.getAppContext().getString(stringId), Toast.LENGTH_SHORT).show();
    }

    /** Pop up a toast with the message string. **/
    public static void showToastMessage(String message) {
        Toast.makeText(LApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** Pop up a toast with the message string of the given resource id. **/
    public static void showToastResource(int id) {
        // The resource is resolved here and then shown like a plain message.
        showToastMessage(LApplication.getAppContext().getString(id));
    }
}
