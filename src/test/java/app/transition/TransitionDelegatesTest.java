/*
 * Checks TransitionDelegates against one fixed Transition whose run gives "inner". transform
 * yields a Transition that, when run, calls the lambda with the value and that transition.
 * transformPair calls its lambda with both values and the transition at once. unwrap undoes
 * transform and returns an unwrapped transition as it is, and createDefaultState hands out one
 * shared object.
 */
package app.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TransitionDelegatesTest {
    private final Transition inner = () -> "inner";

    @Test
    public void transformAppliesTransformWhenRun() {
        Transition result = TransitionDelegates.transform(
                (value, transition) -> value + "-" + transition.run(), "card", inner);

        assertEquals("card-inner", result.run());
    }

    @Test
    public void unwrapGivesWrappedTransitionOrItself() {
        Transition wrapped = TransitionDelegates.transform((value, transition) -> value, "card", inner);

        assertSame(inner, TransitionDelegates.unwrap(wrapped));
        assertSame(inner, TransitionDelegates.unwrap(inner));
    }

    @Test
    public void transformPairAppliesToBothValues() {
        Object result = TransitionDelegates.transformPair(
                (first, second, transition) -> first + "+" + second + "@" + transition.run(), "a", "b", inner);

        assertEquals("a+b@inner", result);
    }

    @Test
    public void createDefaultStateGivesSameSharedObject() {
        Object state = TransitionDelegates.createDefaultState();

        assertNotNull(state);
        assertSame(state, TransitionDelegates.createDefaultState());
        // Both classes give the very same object, not merely an equal one.
        assertSame(TransitionBase.createDefaultState(), state);
    }
}
