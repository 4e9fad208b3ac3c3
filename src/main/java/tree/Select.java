package tree;

/**
 * A select with three parts and an optional pair.
 */
public final class Select {
    public final String value;
    public final String inner;
    public final String extra;
    public final Pair third;

    public Select(String value, String inner, String extra, Pair third) {
        this.value = value;
        this.inner = inner;
        this.extra = extra;
        this.third = third;
    }
}
