package tree;

/**
 * An operand: a reference or a star.
 */
public abstract class Operand {
    /**
     * An operand that refers to a value.
     */
    public static final class Ref extends Operand {
        public final String value;

        public Ref(String value) {
            this.value = value;
        }

        /**
         * Gives the fields of this kind.
         */
        public Ref data() {
            return this;
        }
    }

    /**
     * The star operand, which carries no data.
     */
    public static final class Star extends Operand {
    }
}
