package tree;

/**
 * A pair of two optional slices.
 */
public final class Pair {
    public final Slice value;
    public final Slice inner;

    public Pair(Slice value, Slice inner) {
        this.value = value;
        this.inner = inner;
    }
}
