package colors;

/** Version of the built-in colour set that the screens were made with. */
public class ColorStore {
    public final int version;

    public ColorStore(int version) {
        this.version = version;
    }
}
