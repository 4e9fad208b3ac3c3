/*
 * Forwards each static transition helper unchanged to TransitionImpl, except default-state
 * creation, which goes to the TransitionBase superclass; every result is returned as is.
 */
package app.transition;

public abstract class TransitionDelegates extends TransitionBase {
    public static Transition transform(Transform transform, Object value, Transition transition) {
        return TransitionImpl.transform(transform, value, transition);
    }

    public static Transition unwrap(Transition transition) {
        return TransitionImpl.unwrap(transition);
    }

    public static Object transformPair(PairTransform pairTransform, Object first, Object second, Transition transition) {
        return TransitionImpl.transformPair(pairTransform, first, second, transition);
    }

    /**
     * The superclass is named explicitly so the call reaches TransitionBase's static method; an
     * unqualified call here would resolve to this method and recurse.
     */
    public static Object createDefaultState() {
        return TransitionBase.createDefaultState();
    }
}
