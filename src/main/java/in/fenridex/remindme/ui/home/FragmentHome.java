/*
 * Shows one tab of reminders for one category. The type argument picks upcoming or completed, and
 * loadReminders pulls a page from ReminderRepository. It groups that page under month headers with
 * ActivitySearch.formatReminders and hands it to ReminderAdapter. A full reload runs on every
 * start and whenever a MessageEvent names a new category; scrolling to the last row appends the
 * next page. The fragment listens on EventBus only between onStart and onStop.
 */
package in.fenridex.remindme.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.fenridex.remindme.R;
import in.fenridex.remindme.core.adapter.ReminderAdapter;
import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.data.events.LogoutEvent;
import in.fenridex.remindme.data.events.MessageEvent;
import in.fenridex.remindme.data.events.SyncEvent;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.data.models.MonthHeader;
import in.fenridex.remindme.ui.BaseFragment;
import in.fenridex.remindme.ui.search.ActivitySearch;
import in.fenridex.remindme.utils.AppUtils;
import in.fenridex.remindme.utils.decorations.HeaderDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The home list: upcoming (type 0) or completed (type 1) reminders of one category, grouped by
 * month and loaded 20 at a time.
 */
public class FragmentHome extends BaseFragment implements ReminderAdapter.OnDataChangedListener {

    private ReminderAdapter adapter;
    private LinearLayout llEmpty;
    private boolean isActive;
    private String categoryId;

    /**
     * Arguments go in the Bundle so they survive the fragment being recreated; onCreateView reads
     * them back under the same keys.
     */
    public static FragmentHome newInstance(int type, String categoryId) {
        FragmentHome fragment = new FragmentHome();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("category_id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An offset of 0 replaces the list; a later page is appended under the headers already shown.
     */
    private void loadReminders(int offset) {
        // Read before loading, because an appended page continues from the year, month and
        // position of the last row already shown.
        Reminder last = adapter.getLastReminder();
        List<Reminder> reminders = ReminderRepository.listReminders(isActive, offset, categoryId);
        List<MonthHeader> monthHeaders = new ArrayList<>();
        // A null last row means the adapter is empty, so even a nonzero offset is treated as a
        // first page and replaces the data.
        if (offset == 0 || last == null) {
            ActivitySearch.formatReminders(reminders, monthHeaders, 0, 0, 0, false);
            adapter.setData(reminders, monthHeaders);
        } else if (!reminders.isEmpty()) {
            // Passes the last row's year, month and position so the new rows can carry on its
            // header instead of repeating it. An empty later page changes nothing.
            ActivitySearch.formatReminders(reminders, monthHeaders, AppUtils.getYear(last.getDateTime()),
                    AppUtils.getMonth(last.getDateTime()), last.getPosition(), true);
            adapter.appendData(reminders, monthHeaders);
        }
        // Runs after every load, so the empty view matches both a fresh list and an appended one.
        llEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Type 0 means upcoming; any other value shows completed reminders.
        isActive = getArguments().getInt("type") == 0;
        categoryId = getArguments().getString("category_id");

        llEmpty = view.findViewById(R.id.ll_empty);
        ((TextView) view.findViewById(R.id.tv_empty)).setText(R.string.empty_message_home);
        // ActivityHome answers with the add screen.
        llEmpty.setOnClickListener(v -> EventBus.getDefault().post(new SyncEvent()));

        adapter = new ReminderAdapter(getActivity(), this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView rvReminders = view.findViewById(R.id.rv_reminders);
        rvReminders.setLayoutManager(layoutManager);
        rvReminders.setAdapter(adapter);
        rvReminders.addItemDecoration(new HeaderDecoration(adapter));
        rvReminders.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires on every scroll event that reaches the last row, using the current item
                // count as the next offset. For example, with 20 rows shown the next call asks for
                // offset 20.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadReminders(adapter.getItemCount());
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events reach the fragment only while
        // it is started. The loadReminders(0) after it makes every return to the screen reload
        // from the top.
        EventBus.getDefault().register(this);
        loadReminders(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ActivityHome posts the selected category id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(MessageEvent event) {
        // MAIN_ORDERED queues the event on the main thread, so this reload runs after the posting
        // call returns, even when the event is posted from the main thread.
        categoryId = event.getMessage();
        loadReminders(0);
    }

    /**
     * ActivityHome refreshes the category counts and the battery banner on LogoutEvent.
     */
    @Override
    public void onDataChanged() {
        // ReminderAdapter calls this through the listener passed at construction, so the empty
        // view updates after a row changes without a reload.
        llEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        EventBus.getDefault().post(new LogoutEvent());
    }
}
