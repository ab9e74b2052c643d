/*
 * Draws section headers in a RecyclerView using header views from the RefreshListener adapter.
 * getItemOffsets pushes the first row of each group down by the header's height, and onDraw paints
 * the header in that gap. A row starts a group when its item id differs from the row above. Header
 * holders are cached by item id, and each use binds and measures them again.
 */
package in.fenridex.remindme.utils.decorations;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import in.fenridex.remindme.utils.recycler.RefreshListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Leaves room above the first row of each header id and draws that header there.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {

    private final RefreshListener adapter;
    /**
     * One holder per header id; entries are never removed, so the map holds one entry for each
     * distinct id seen.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public HeaderDecoration(RefreshListener adapter) {
        this.adapter = adapter;
    }

    private boolean hasHeader(int position) {
        // Position 0 always starts a group. For example, item ids 5, 5, 6 put headers above rows 0
        // and 2.
        return position == 0 || adapter.getItemId(position) != adapter.getItemId(position - 1);
    }

    private View getHeader(RecyclerView parent, int position) {
        long headerId = adapter.getItemId(position);
        RecyclerView.ViewHolder holder = headers.get(headerId);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headers.put(headerId, holder);
        }
        adapter.onBindHeaderViewHolder(holder, position);

        View header = holder.itemView;
        // Measured at the parent's full width and any height, so the header's height comes from
        // its content. Laying it out at the origin lets draw work after the canvas is translated.
        header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
            // Header height is taken from a fresh measure on every call, so a rebound header with
            // different content gets a matching gap.
            outRect.top = getHeader(parent, position).getHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasHeader(position)) {
                continue;
            }
            View header = getHeader(parent, position);
            canvas.save();
            // Moves the canvas to the gap left by getItemOffsets, one header height above the
            // child's top.
            canvas.translate(child.getLeft(), child.getTop() - header.getHeight());
            header.draw(canvas);
            canvas.restore();
        }
    }
}
