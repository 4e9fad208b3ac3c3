/*
 * Restores the effectsContainer to full opacity; AnimationStep posts it at tick 200 to undo the
 * tick-0 fade.
 */
package evdador.neurodraw;

class ResetAlphaRunnable implements Runnable
{
    final AnimationStep step;

    ResetAlphaRunnable(AnimationStep step)
    {
        this.step = step;
    }

    @Override
    public void run() {
        step.timer.activity.effectsContainer.setAlpha(1f);
    }
}
