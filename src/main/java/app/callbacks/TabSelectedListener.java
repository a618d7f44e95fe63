package app.callbacks;

/**
 * Shared tab configuration of the style pager.
 */
public final class TabSelectedListener implements com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy {
   public static final TabSelectedListener INSTANCE = new TabSelectedListener();

   /** The tabs are plain page dots. */
   @Override
   public void onConfigureTab(com.google.android.material.tabs.TabLayout.Tab tab, int position) {
   }
}
