package tree;

/**
 * A join, either on an alias and value or using a value.
 */
public abstract class Join {
    /**
     * A join on an alias and a value.
     */
    public static final class On extends Join {
        public final String alias;
        public final String value;

        public On(String alias, String value) {
            this.alias = alias;
            this.value = value;
        }

        /**
         * Gives the fields of this kind.
         */
        public On data() {
            return this;
        }
    }

    /**
     * A join using a value.
     */
    public static final class Using extends Join {
        public final String value;

        public Using(String value) {
            this.value = value;
        }

        /**
         * Gives the fields of this kind.
         */
        public Using data() {
            return this;
        }
    }
}
