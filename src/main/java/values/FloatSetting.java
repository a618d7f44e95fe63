/*
 * A keyed, described setting holding a float and a fixed maximum; valueText gives Float.toString
 * of the value.
 */
package values;

import settings.Setting;

public class FloatSetting extends Setting {
    public float value;
    public final float maximum;

    public FloatSetting(String key, String description, float value, float maximum) {
        super(key, description);
        this.value = value;
        this.maximum = maximum;
    }

    @Override
    public String valueText() {
        return Float.toString(value);
    }
}
