/*
 * Stores four text parts, set once by the constructor and read directly through public final
 * fields.
 */
package tree;

/**
 * A range with four parts.
 */
public final class Range {
    public final String value;
    public final String inner;
    public final String third;
    public final String extra;

    public Range(String value, String inner, String third, String extra) {
        this.value = value;
        this.inner = inner;
        this.third = third;
        this.extra = extra;
    }
}
