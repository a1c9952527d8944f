package is.leap.android.core.data.model;

/**
 * An asset url (key) and the local file it is saved to (value).
 */
public class PageName {
    public final String key;
    public final String value;

    public PageName(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PageName && key.equals(((PageName) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
