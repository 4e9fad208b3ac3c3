package tree;

/**
 * A set operation; union is the only kind.
 */
public abstract class SetOp {
    /**
     * A union with an optional condition and an optional expression.
     */
    public static final class Union extends SetOp {
        public final String value;
        public final Condition inner;
        public final Expression second;

        public Union(String value, Condition inner, Expression second) {
            this.value = value;
            this.inner = inner;
            this.second = second;
        }

        /**
         * Gives the fields of this kind.
         */
        public Union data() {
            return this;
        }
    }
}
