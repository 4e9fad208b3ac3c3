package tree;

/**
 * An update: an assignment, an increment or a complex update.
 */
public abstract class Update {
    /**
     * An assignment of a value to an alias.
     */
    public static final class Assign extends Update {
        public final String alias;
        public final String value;

        public Assign(String alias, String value) {
            this.alias = alias;
            this.value = value;
        }

        /**
         * Gives the fields of this kind.
         */
        public Assign data() {
            return this;
        }
    }

    /**
     * An increment by a value.
     */
    public static final class Increment extends Update {
        public final String value;

        public Increment(String value) {
            this.value = value;
        }

        /**
         * Gives the fields of this kind.
         */
        public Increment data() {
            return this;
        }
    }

    /**
     * A complex update with a value and two optional bounds.
     */
    public static final class Complex extends Update {
        public final String value;
        public final Bound extra;
        public final Bound alias;

        public Complex(String value, Bound extra, Bound alias) {
            this.value = value;
            this.extra = extra;
            this.alias = alias;
        }

        /**
         * Gives the fields of this kind.
         */
        public Complex data() {
            return this;
        }
    }
}
