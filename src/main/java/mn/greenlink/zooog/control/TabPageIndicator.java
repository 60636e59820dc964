/*
 * Keeps a row of TextView tabs, inside a LinearLayout in the scroll view, in step with a
 * ViewPager. setViewPager registers this view as the pager's page-change listener and builds the
 * tabs through notifyDataSetChanged. Taps and page selections both go through setCurrentItem,
 * which moves the pager, recolours the tabs and scrolls the chosen tab to the middle. Pager
 * callbacks are passed on to the optional listener. The pager must already have its adapter when
 * it is bound, and notifyDataSetChanged must be called again when the adapter's pages change.
 */
package mn.greenlink.zooog.control;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of the bound pager, titled by the adapter's page titles
 * (with icons when the adapter is an IconPagerAdapter). Tapping a tab opens its page, and the
 * selected tab follows the pager.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    private static final int COLOR_SELECTED = 0xFF33B5E5;
    private static final int COLOR_NORMAL = 0xFF888888;

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Kept across rebuilds, so notifyDataSetChanged can restore the selection, clamped to the new
     * page count.
     */
    private int mSelectedTabIndex;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tab's tag holds its page index, set when the tabs are built.
            setCurrentItem((Integer) view.getTag());
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to the full width when the tabs are narrower than the view, so
        // their weights can share the spare space.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        // 12 dp of padding on every side of a tab, e.g. 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setTag(i);
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(mTabClickListener);
            if (adapter instanceof IconPagerAdapter) {
                tab.setCompoundDrawablesWithIntrinsicBounds(((IconPagerAdapter) adapter).getIconResId(i), 0, 0, 0);
            }
            // An equal weight of 1 splits any spare width evenly between the tabs.
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        if (count > 0) {
            // Restores the previous tab, clamped to the new count: with tab 3 selected and the
            // adapter down to 2 pages, tab 1 is selected. The pager is moved to that page as well.
            setCurrentItem(Math.min(mSelectedTabIndex, count - 1));
        }
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        mSelectedTabIndex = item;
        // If the page changes, the pager calls onPageSelected, which comes back here with the same
        // item. That second pass ends the loop, because the pager is then already on that page.
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            tab.setSelected(i == item);
            tab.setTextColor(i == item ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // Null when item is outside the tab range, and then no scroll is posted.
        final View selected = mTabLayout.getChildAt(item);
        if (selected != null) {
            // Runs after layout, so the tab has its position; it is scrolled to the middle.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab. A 100 px tab at left 300 in a 400 px view scrolls to 300 -
                    // (400 - 100) / 2 = 150.
                    smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Follows swipes by selecting the matching tab before the listener is told.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
