package tree;

/**
 * A query with a value, an extra part and optional range, select and expression.
 */
public final class Query {
    public final String value;
    public final Range inner;
    public final String extra;
    public final Select third;
    public final Expression second;

    public Query(String value, Range inner, String extra, Select third, Expression second) {
        this.value = value;
        this.inner = inner;
        this.extra = extra;
        this.third = third;
        this.second = second;
    }
}
