package app.transition;

/**
 * Turns a value into another one in the context of a transition.
 */
@FunctionalInterface
public interface Transform {
    Object apply(Object value, Transition transition);
}
