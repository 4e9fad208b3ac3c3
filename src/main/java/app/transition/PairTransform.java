package app.transition;

/**
 * Turns two values into one result at once, in the context of a transition.
 */
@FunctionalInterface
public interface PairTransform {
    Object apply(Object first, Object second, Transition transition);
}
