package tree;

/**
 * A slice with a value and an alias.
 */
public final class Slice {
    public final String value;
    public final String alias;

    public Slice(String value, String alias) {
        this.value = value;
        this.alias = alias;
    }
}
