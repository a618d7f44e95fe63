package choices;

import settings.Setting;

/** Two choices shown as one row (the kernel's vector-field and colour functions). */
public class ChoicePair extends Setting {
    public final ChoiceSetting first;
    public final ChoiceSetting second;

    public ChoicePair(ChoiceSetting first, ChoiceSetting second) {
        super(first.key + "+" + second.key, first.description + " / " + second.description);
        this.first = first;
        this.second = second;
    }
}
