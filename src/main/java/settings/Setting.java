package settings;

/** One named entry of a style: its preference key and the text shown for it. */
public class Setting {
    public final String key;
    public final String description;

    public Setting(String key, String description) {
        this.key = key;
        this.description = description;
    }

    /** The value as parseStyle reads it back from a style's XML attribute. */
    public String valueText() {
        return "";
    }
}
