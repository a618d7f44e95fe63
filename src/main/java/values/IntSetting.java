/*
 * A keyed, described setting holding an int and a fixed maximum; valueText gives the value in
 * decimal.
 */
package values;

import settings.Setting;

public class IntSetting extends Setting {
    public int value;
    public final int maximum;

    public IntSetting(String key, String description, int value, int maximum) {
        super(key, description);
        this.value = value;
        this.maximum = maximum;
    }

    @Override
    public String valueText() {
        return Integer.toString(value);
    }
}
