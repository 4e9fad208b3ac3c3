package app.transition;

/**
 * Holds the one default state shared by all transitions.
 */
public abstract class TransitionBase {
    private static final Object DEFAULT_STATE = new Object();

    protected TransitionBase() {
    }

    public static Object createDefaultState() {
        return DEFAULT_STATE;
    }
}
