package tree;

/**
 * An order with an extra part and two joins.
 */
public final class Order {
    public final String extra;
    public final Join value;
    public final Join inner;

    public Order(String extra, Join value, Join inner) {
        this.extra = extra;
        this.value = value;
        this.inner = inner;
    }
}
