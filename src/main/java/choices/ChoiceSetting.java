/*
 * A Setting whose value is an index into entries; valueText writes that index as a decimal string,
 * e.g. 2 becomes "2".
 */
package choices;

import java.util.ArrayList;

import settings.Setting;

/** A choice among entries; value is the selected index. */
public class ChoiceSetting extends Setting {
    public int value;
    public final ArrayList<Setting> entries;

    public ChoiceSetting(String key, String description, int value, ArrayList<Setting> entries) {
        super(key, description);
        this.value = value;
        this.entries = entries;
    }

    @Override
    public String valueText() {
        return Integer.toString(value);
    }
}
