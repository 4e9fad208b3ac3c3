package node;

import java.util.Objects;

/**
 * Field checks and comparisons used by the syntax-tree checks.
 */
public abstract class NodeUtil {
    /**
     * Whether a field is set: any non-null value, including an empty string.
     */
    public static final boolean isSet(Object value) {
        return value != null;
    }

    /**
     * Whether a text field has a value: non-null and not empty.
     */
    public static final boolean hasValue(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Whether a required part is present: any non-null value.
     */
    public static final boolean isPresent(Object value) {
        return value != null;
    }

    /**
     * Whether two values are equal by equals; two nulls are the same, a null and a value are not.
     */
    public static final boolean same(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Like same, except that a null on either side matches anything.
     */
    public static final boolean sameOrNull(Object a, Object b) {
        return a == null || b == null || a.equals(b);
    }
}
