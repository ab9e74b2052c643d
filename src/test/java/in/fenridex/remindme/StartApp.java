/*
 * Builds the home activity through Robolectric, runs what it posted to the main looper, then reads
 * the screen back out. The two RecyclerViews are measured and laid out by hand so their rows
 * exist, and each row's text views are printed, with the empty-state text added when that panel is
 * visible. The test asserts nothing; its only result is the printed text.
 */
package in.fenridex.remindme;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import in.fenridex.remindme.ui.home.ActivityHome;

/**
 * The app's start (README): Android creates LApplication from the manifest, then sets up and
 * resumes the launcher activity. This prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * findViewById assigns to a TextView, so an id bound to another kind of view throws
     * ClassCastException; an id missing under root gives "" instead, and that part of the printed
     * line is blank.
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Lays the list out (the drawer is closed) and returns its rows. */
    static View[] rows(RecyclerView list) {
        // A RecyclerView creates child views only in layout, so it must be measured first: 1080 px
        // exactly wide and at most 20000 px tall. Only rows that fit in that height are bound, so
        // a longer list prints only its first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        // The list is laid out at its measured height, so getChildCount counts just the attached
        // rows and not the adapter's whole size.
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = list.getChildAt(i);
        return rows;
    }

    @Test
    public void start() {
        // setup() drives the activity through create, start, postCreate, resume and visible before
        // get() hands it back.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The decor view is the root of the whole window, so text() finds views anywhere in the
        // activity's layout.
        View root = home.getWindow().getDecorView();

        System.out.println("Toolbar: " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Tabs: " + text(root, R.id.tv_home) + " | " + text(root, R.id.tv_completed));
        System.out.println("Categories:");
        // findViewById gives null for an absent list id, and rows() would then throw
        // NullPointerException.
        for (View row : rows(home.findViewById(R.id.rv_categories))) {
            System.out.println("  " + text(row, R.id.tv_category_name) + " (" + text(row, R.id.tv_total_count) + ")");
        }
        System.out.println("Reminders:");
        for (View row : rows(home.findViewById(R.id.rv_reminders))) {
            System.out.println("  " + text(row, R.id.tv_sub_title) + " - " + text(row, R.id.tv_day) + " "
                    + text(row, R.id.tv_time) + " " + text(row, R.id.tv_am_pm));
        }
        // The empty-state text is printed only while ll_empty is VISIBLE; GONE and INVISIBLE both
        // skip it.
        if (home.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE) {
            System.out.println("  " + text(root, R.id.tv_empty));
        }
    }
}
