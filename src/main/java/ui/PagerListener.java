package ui;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Declares no members, so all behaviour comes from ViewPager2.OnPageChangeCallback itself.
 */
public class PagerListener extends ViewPager2.OnPageChangeCallback {
}
