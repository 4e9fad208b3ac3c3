package tree;

/**
 * Holds the `Limit` node.
 */
public final class Limits {
    private Limits() {
    }

    /**
     * A limit with a single value.
     */
    public static final class Limit {
        public final String value;

        public Limit(String value) {
            this.value = value;
        }
    }
}
