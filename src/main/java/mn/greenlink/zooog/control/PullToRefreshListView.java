/*
 * Watches the vertical touch path in dispatchTouchEvent before the list handles it. A press at the
 * top records downY, moves stretch the header's top padding, and the release decides whether to
 * refresh. While a refresh runs the spinner shows and new pulls are ignored, until
 * onRefreshComplete clears the flag. Every event is still passed on to ListView, so normal
 * scrolling and item clicks keep working.
 */
package mn.greenlink.zooog.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView whose first row is a pull header. Pulling the list down from its top by at least
 * PULL_THRESHOLD_DP and letting go calls the OnRefreshListener; onRefreshComplete() resets the
 * header. Because of the header row, click positions are one more than adapter positions.
 */
public class PullToRefreshListView extends ListView {

    private static final int PULL_THRESHOLD_DP = 80;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private LinearLayout header;
    private ProgressBar progress;
    private int threshold;
    /**
     * -1 means no pull is being tracked. A press inside the view records a y of 0 or more.
     */
    private float downY = -1;
    private boolean refreshing = false;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // PULL_THRESHOLD_DP in pixels, e.g. 160 at density 2.
        threshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        header.addView(progress);
        // Not selectable, so a tap on the header gives no item click.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * The refresh listener's owner must call this when loading ends. Until then refreshing stays
     * true and every pull is ignored.
     */
    public void onRefreshComplete() {
        refreshing = false;
        progress.setVisibility(View.GONE);
        header.setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A pull only counts when it starts with the list at its top.
            downY = (!refreshing && getFirstVisiblePosition() == 0) ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (downY >= 0) {
                // The header stretches by half the finger distance.
                header.setPadding(0, (int) Math.max(0, (ev.getY() - downY) / 2), 0, 0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (downY >= 0) {
                // The padding is half the finger travel from the last move, so doubling it
                // compares the travel itself. At density 2 a 160 px drag gives padding 80, and 80
                // * 2 = 160 just reaches the threshold. A cancel never refreshes.
                boolean pulled = ev.getAction() == MotionEvent.ACTION_UP
                        && header.getPaddingTop() * 2 >= threshold;
                downY = -1;
                // The header always snaps back on release, and only the spinner shows that a
                // refresh is running.
                header.setPadding(0, 0, 0, 0);
                if (pulled) {
                    refreshing = true;
                    progress.setVisibility(View.VISIBLE);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
            }
            break;
        }
        // The event is always handed on to ListView, whatever the pull tracking did with it.
        return super.dispatchTouchEvent(ev);
    }
}
