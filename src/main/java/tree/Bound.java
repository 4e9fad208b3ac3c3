package tree;

/**
 * A bound with an alias and a value.
 */
public final class Bound {
    public final String alias;
    public final String value;

    public Bound(String alias, String value) {
        this.alias = alias;
        this.value = value;
    }
}
