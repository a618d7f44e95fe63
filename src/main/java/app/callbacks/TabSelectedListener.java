package app.callbacks;

/**
 * Shared instance that declares no members of its own.
 */
public final class TabSelectedListener implements com.google.android.material.tabs.c_2.b_2 {
   public static final TabSelectedListener INSTANCE = new TabSelectedListener();
}
