/*
 * Lets HeaderDecoration create and bind a header holder, and gives every position an id; wherever
 * the id changes, a new header starts.
 */
package in.fenridex.remindme.utils.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows are grouped under headers. Rows with the same item id share one header,
 * which HeaderDecoration draws above the first of them.
 */
public interface RefreshListener {
    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    long getItemId(int position);
}
