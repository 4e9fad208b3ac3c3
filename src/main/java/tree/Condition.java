package tree;

/**
 * A condition: a comparison or a between test.
 */
public abstract class Condition {
    /**
     * A comparison with an optional expression and three optional bounds.
     */
    public static final class Compare extends Condition {
        public final String value;
        public final Expression expr;
        public final Bound first;
        public final Bound second;
        public final Bound third;

        public Compare(String value, Expression expr, Bound first, Bound second, Bound third) {
            this.value = value;
            this.expr = expr;
            this.first = first;
            this.second = second;
            this.third = third;
        }

        /**
         * Gives the fields of this kind.
         */
        public Compare data() {
            return this;
        }
    }

    /**
     * A between test with an optional expression and an optional bound.
     */
    public static final class Between extends Condition {
        public final String value;
        public final Expression second;
        public final Bound inner;

        public Between(String value, Expression second, Bound inner) {
            this.value = value;
            this.second = second;
            this.inner = inner;
        }

        /**
         * Gives the fields of this kind.
         */
        public Between data() {
            return this;
        }
    }
}
