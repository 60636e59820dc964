package mn.greenlink.zooog.control;

public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Number of pages that have icons; indexes run from 0 to count - 1.
     */
    int getCount();
}
