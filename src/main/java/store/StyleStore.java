package store;

/** Version of the built-in style set that the screens were made with. */
public class StyleStore {
    public final int version;

    public StyleStore(int version) {
        this.version = version;
    }
}
