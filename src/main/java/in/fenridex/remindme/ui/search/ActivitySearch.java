/*
 * Searches reminders by typed text and lists the matches with month headers and page-by-page
 * loading. Each text change and each onStart run loadReminders, which fetches the first page from
 * offset 0 and replaces the adapter data. Scrolling near the end runs loadMoreReminders, which
 * fetches from the adapter's current count and appends. Both paths pass results through
 * formatReminders first, so headers, group positions and note text are set before the adapter sees
 * them. The upcoming flag comes from the intent or saved state and is saved again on rotation.
 */
package in.fenridex.remindme.ui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import in.fenridex.remindme.LApplication;
import in.fenridex.remindme.R;
import in.fenridex.remindme.core.adapter.ReminderAdapter;
import in.fenridex.remindme.data.models.MonthHeader;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.ui.ActivityBase;
import in.fenridex.remindme.utils.AppUtils;
import in.fenridex.remindme.utils.decorations.HeaderDecoration;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearch extends ActivityBase implements ReminderAdapter.OnDataChangedListener {

    private static final String TAG = "ActivitySearch";

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.rv_reminders)
    RecyclerView rvReminders;

    /**
     * Resolved once, when the class is initialised, from the application context. It is indexed by
     * the month from AppUtils.getMonth, so it must have an entry for every month value that method
     * returns.
     */
    private static String[] monthNames = LApplication.getAppContext().getResources().getStringArray(R.array.month_names);
    private ReminderAdapter adapter;
    private boolean showUpcoming;
    private String query;
    /**
     * Starts true and is not set to false anywhere in this class, so scroll-based loading is
     * always allowed.
     */
    private boolean canLoadMore = true;

    private void hideKeyboard(){
        // inputMethodManager is inherited from ActivityBase; the window token of the search field
        // picks the window whose keyboard is hidden.
        inputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }


    /**
     * Mutates each reminder in place and appends one MonthHeader to monthHeaders each time the
     * year or month changes from the previous reminder. Reminders should arrive sorted by date, or
     * one month can get several headers. The prev arguments are local copies, so the caller's
     * values stay unchanged.
     */
    public static void formatReminders(List<Reminder> reminders, List<MonthHeader> monthHeaders, int prevYear, int prevMonth, long prevPosition, boolean isLoadingMore) {

        for (Reminder reminder : reminders) {

            // month header
            boolean showThisHeader = false;
            int year = AppUtils.getYear(reminder.getDateTime());
            int month = AppUtils.getMonth(reminder.getDateTime());
            // On a fresh load prevYear and prevMonth are 0, so the first reminder starts a header
            // unless its own year and month are both 0.
            if (year != prevYear || month != prevMonth) {
                monthHeaders.add(new MonthHeader(year, month, monthNames[month]));
                prevPosition++;
                showThisHeader = true;
            }
            reminder.setShowHeader(showThisHeader);

            // position
            if (isLoadingMore) {
                reminder.setPosition(prevPosition);
            } else reminder.setPosition(prevPosition - 1);

            // trim note text
            String note = reminder.getNote();
            int maxLimit = 300;
            // A note longer than 300 characters keeps only its first 299. A null note would throw
            // here, so notes must be non-null.
            if(maxLimit < note.length()) note = note.substring(0, maxLimit - 1);
            // Collapses each run of blank lines to a single line break.
            note = note.replaceAll("\n+", "\n");
            reminder.setNote(note);

            // set previous
            prevYear = year;
            prevMonth = month;
        }
    }


    private void loadReminders() {
        // Offset 0 always restarts the list, so a new query replaces, rather than extends, earlier
        // results.
        List<Reminder> reminders = ReminderRepository.searchReminders(query, 0, showUpcoming);
        List<MonthHeader> monthHeaders = new ArrayList<>();

        // Zero previous values make the first reminder start group 0; see formatReminders.
        formatReminders(reminders, monthHeaders, 0, 0, 0, false);
        // set data
        adapter.setData(reminders, monthHeaders);

        // show/hide empty view
        if (adapter.getItemCount() == 0) showEmptyView();
        else hideEmptyView();
    }


    private void loadMoreReminders() {

        // A null result means nothing is shown yet, so there is nothing to continue from.
        Reminder lastReminder = adapter.getLastReminder();
        if (lastReminder == null) return;

        // The adapter's item count is used as the start offset for the next page.
        List<Reminder> reminders = ReminderRepository.searchReminders(query, adapter.getItemCount(), showUpcoming);
        List<MonthHeader> monthHeaders = new ArrayList<>();

        // An empty page means the end of the results; returning skips an append that would do
        // nothing.
        if (reminders.isEmpty()) return;

        // Passing the last shown reminder's year, month and position stops a repeated header when
        // the new page begins in the same month, and keeps group numbering continuous.
        formatReminders(reminders, monthHeaders, AppUtils.getYear(lastReminder.getDateTime()), AppUtils.getMonth(lastReminder.getDateTime()), lastReminder.getPosition(), true);
        //add to adapter
        adapter.appendData(reminders, monthHeaders);
    }


    private void showEmptyView() {
        tvEmpty.setText(getString(R.string.empty_message_search));
        llEmpty.setVisibility(View.VISIBLE);
    }


    private void hideEmptyView() {
        llEmpty.setVisibility(View.GONE);
    }


    /**
     * Called by the adapter when its contents change, so the empty message also follows edits made
     * through the list.
     */
    @Override
    public void onDataChanged() {
        if (adapter.getItemCount() == 0) showEmptyView();
        else hideEmptyView();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);


        // setup Toolbar
        setupToolbar("", true);

        // The saved value wins over the intent extra, which defaults to true when absent.
        if (savedInstanceState != null) showUpcoming = savedInstanceState.getBoolean("is_upcoming");
        else showUpcoming = getIntent().getBooleanExtra("is_upcoming", true);

        // prepare adapter
        adapter = new ReminderAdapter(this, this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        rvReminders.setLayoutManager(layoutManager);
        rvReminders.setAdapter(adapter);

        rvReminders.addItemDecoration(new HeaderDecoration(adapter));
        rvReminders.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                //variables
                int firstVisibleItem, visibleItemCount, totalItemCount;

                //get count
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();

                if (canLoadMore) {

                    // Loads when the last or next-to-last item is on screen. Example: first
                    // visible 10, 8 visible, 19 total gives 18 ≥ 18, so a page loads. This can run
                    // on several scroll events in a row.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) loadMoreReminders();
                } else {

                    if (visibleItemCount >= (firstVisibleItem + totalItemCount)) canLoadMore = true;
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including clearing the field, runs a new search from the first page.
                query = etSearch.getText().toString();
                loadReminders();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for any menu item, before the home check.
        hideKeyboard();

        switch (item.getItemId()) {

            case android.R.id.home:
                // After going back, the event still falls through to the superclass.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forces the keyboard open on every resume; onPause hides it again.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onCreate reads back.
        outState.putBoolean("is_upcoming", showUpcoming);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, so the list is rebuilt after returning from another screen.
        loadReminders();
    }
}
