package tree;

/**
 * A target: a table or a named target.
 */
public abstract class Target {
    /**
     * A table target with a value and an alias.
     */
    public static final class Table extends Target {
        public final String value;
        public final String alias;

        public Table(String value, String alias) {
            this.value = value;
            this.alias = alias;
        }

        /**
         * Gives the fields of this kind.
         */
        public Table data() {
            return this;
        }
    }

    /**
     * A target named by its value.
     */
    public static final class Named extends Target {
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
