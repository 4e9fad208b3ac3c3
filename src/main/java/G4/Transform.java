package G4;

import y4.Transition;

/**
 * Turns a value into another one in the context of a transition.
 */
@FunctionalInterface
public interface Transform {
    Object apply(Object value, Transition transition);
}
