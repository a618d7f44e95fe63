/*
 * A keyed, described setting holding a boolean that valueText reports as "true" or "false".
 */
package values;

import settings.Setting;

public class BooleanSetting extends Setting {
    public boolean value;

    public BooleanSetting(String key, String description, boolean value) {
        super(key, description);
        this.value = value;
    }

    @Override
    public String valueText() {
        return Boolean.toString(value);
    }
}
