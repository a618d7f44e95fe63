package styles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import choices.ChoicePair;
import settings.Setting;

/**
 * A painting style: its settings and how it may be used (access 1 open, 2 needs a rewarded ad,
 * 3 closed).
 */
public class PaintItem {
    public final String id;
    public final String name;
    public final int image;
    public final ArrayList<Setting> settingItems;
    public int access;

    public PaintItem(String id, String name, int image, ArrayList<Setting> settingItems, int access) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.settingItems = settingItems;
        this.access = access;
    }

    /** Writes the style as one element named by its id, the form parseStyle reads. */
    public void save(File file) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<").append(id);
        for (Setting item : settingItems) {
            if (item instanceof ChoicePair) {
                attribute(xml, ((ChoicePair) item).first);
                attribute(xml, ((ChoicePair) item).second);
            } else {
                attribute(xml, item);
            }
        }
        xml.append(" />\n");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(xml.toString());
        }
    }

    private static void attribute(StringBuilder xml, Setting item) {
        xml.append(' ').append(item.key).append("=\"").append(item.valueText()).append('"');
    }
}
