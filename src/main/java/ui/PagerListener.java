package ui;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Declares no members, so all behaviour comes from ViewPager2.g_2 itself.
 */
public class PagerListener implements ViewPager2.g_2 {
}
