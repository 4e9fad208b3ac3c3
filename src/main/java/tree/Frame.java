/*
 * Holds a frame's four text parts in public final fields, which the constructor sets once and
 * callers read directly.
 */
package tree;

/**
 * A frame with four required parts.
 */
public final class Frame {
    public final String value;
    public final String second;
    public final String third;
    public final String inner;

    /**
     * Stores each argument as given, without checks.
     */
    public Frame(String value, String second, String third, String inner) {
        this.value = value;
        this.second = second;
        this.third = third;
        this.inner = inner;
    }
}
