package app.transition;

/**
 * Builds and takes apart transitions.
 */
final class TransitionImpl {
    private TransitionImpl() {
    }

    /**
     * Gives a transition that applies the transform to the value when it runs,
     * wrapping the given transition.
     */
    static Transition transform(Transform transform, Object value, Transition transition) {
        return new Wrapped(transition) {
            @Override
            public Object run() {
                return transform.apply(value, transition);
            }
        };
    }

    /**
     * Gives the transition a wrapped one stands for, or the transition itself when not wrapped.
     */
    static Transition unwrap(Transition transition) {
        if (transition instanceof Wrapped) {
            return ((Wrapped) transition).inner;
        }
        return transition;
    }

    /**
     * Applies the pair transform to both values at once.
     */
    static Object transformPair(PairTransform pairTransform, Object first, Object second, Transition transition) {
        return pairTransform.apply(first, second, transition);
    }

    private abstract static class Wrapped implements Transition {
        final Transition inner;

        Wrapped(Transition inner) {
            this.inner = inner;
        }
    }
}
