/*
 * Holds only an empty nested Entry class; neither class declares members.
 */
package panels;

public class SettingsPanel {
    public static class Entry {
    }
}
