package app.transition;

/**
 * A transition that yields a result when it runs.
 */
public interface Transition {
    Object run();
}
