/*
 * Ends the chain FadeOutListener starts: when the fade ends, the faded view is removed from the
 * activity's effectsContainer, both reached through the owner.
 */
package evdador.neurodraw;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RemoveViewListener extends AnimatorListenerAdapter
{
    final FadeOutListener owner;

    RemoveViewListener(FadeOutListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        owner.activity.effectsContainer.removeView(owner.view);
    }
}
