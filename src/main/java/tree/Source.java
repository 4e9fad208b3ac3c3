package tree;

/**
 * A source: a subquery or a named source.
 */
public abstract class Source {
    /**
     * A subquery source with a value and an alias.
     */
    public static final class Subquery extends Source {
        public final String value;
        public final String alias;

        public Subquery(String value, String alias) {
            this.value = value;
            this.alias = alias;
        }

        /**
         * Gives the fields of this kind.
         */
        public Subquery data() {
            return this;
        }
    }

    /**
     * A source named by its value.
     */
    public static final class Named extends Source {
        public final String value;

        public Named(String value) {
            this.value = value;
        }

        /**
         * Gives the fields of this kind.
         */
        public Named data() {
            return this;
        }
    }
}
