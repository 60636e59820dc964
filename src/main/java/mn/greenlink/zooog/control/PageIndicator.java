/*
 * Contract for a page indicator bound to a ViewPager; being a page-change listener itself, it
 * follows page moves and accepts a further listener through setOnPageChangeListener.
 */
package mn.greenlink.zooog.control;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    void notifyDataSetChanged();
}
