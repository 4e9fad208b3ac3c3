/*
 * Chains two animation steps on an effect view: when the animation it listens to ends, it fades
 * the view to transparent over 2 s. A RemoveViewListener then removes the view from the activity's
 * effectsContainer.
 */
package evdador.neurodraw;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

class FadeOutListener extends AnimatorListenerAdapter {
    final GameActivity activity;
    final ImageView view;

    FadeOutListener(GameActivity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        view.animate().alpha(0.0f).setListener(new RemoveViewListener(this)).setDuration(2000);
    }
}
