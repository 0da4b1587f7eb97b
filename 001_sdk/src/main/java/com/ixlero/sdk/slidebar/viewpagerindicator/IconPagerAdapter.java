package com.ixlero.sdk.slidebar.viewpagerindicator;

/**
 * From PagerAdapter to supply icon instead of text
 */
public interface IconPagerAdapter {

    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
	int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
