/*
 * Holds an insert's six text parts in public final fields, which callers read directly.
 */
package tree;

/**
 * An insert with six parts.
 */
public final class Insert {
    public final String value;
    public final String alias;
    public final String extra;
    public final String third;
    public final String fourth;
    public final String fifth;

    /**
     * Stores the arguments in order, unchecked, so any part can be null.
     */
    public Insert(String value, String alias, String extra, String third, String fourth, String fifth) {
        this.value = value;
        this.alias = alias;
        this.extra = extra;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}
