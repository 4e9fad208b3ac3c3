package tree;

import java.util.List;

/**
 * A clause of one of five kinds.
 */
public abstract class Clause {
    /**
     * A clause with a single value.
     */
    public static final class Simple extends Clause {
        public final String value;

        public Simple(String value) {
            this.value = value;
        }

        /**
         * Gives the fields of this kind.
         */
        public Simple data() {
            return this;
        }
    }

    /**
     * A grouped clause with an optional list of operands.
     */
    public static final class Grouped extends Clause {
        public final String value;
        public final String alias;
        public final String cond;
        public final List<Operand> items;
        public final String first;
        public final String second;
        public final String third;

        public Grouped(String value, String alias, String cond, List<Operand> items, String first, String second, String third) {
            this.value = value;
            this.alias = alias;
            this.cond = cond;
            this.items = items;
            this.first = first;
            this.second = second;
            this.third = third;
        }

        /**
         * Gives the fields of this kind.
         */
        public Grouped data() {
            return this;
        }
    }

    /**
     * A filter with a value and an inner part.
     */
    public static final class Filter extends Clause {
        public final String value;
        public final String inner;

        public Filter(String value, String inner) {
            this.value = value;
            this.inner = inner;
        }

        /**
         * Gives the fields of this kind.
         */
        public Filter data() {
            return this;
        }
    }

    /**
     * A nested clause with two optional sources and an optional target.
     */
    public static final class Nested extends Clause {
        public final Source value;
        public final Source inner;
        public final String third;
        public final Target extra;

        public Nested(Source value, Source inner, String third, Target extra) {
            this.value = value;
            this.inner = inner;
            this.third = third;
            this.extra = extra;
        }

        /**
         * Gives the fields of this kind.
         */
        public Nested data() {
            return this;
        }
    }

    /**
     * A set clause with a value and an optional frame.
     */
    public static final class Set extends Clause {
        public final String value;
        public final Frame inner;

        public Set(String value, Frame inner) {
            this.value = value;
            this.inner = inner;
        }

        /**
         * Gives the fields of this kind.
         */
        public Set data() {
            return this;
        }
    }
}
