package tree;

/**
 * An expression with a value, an extra part and an alias.
 */
public final class Expression {
    public final String value;
    public final String extra;
    public final String alias;

    public Expression(String value, String extra, String alias) {
        this.value = value;
        this.extra = extra;
        this.alias = alias;
    }
}
