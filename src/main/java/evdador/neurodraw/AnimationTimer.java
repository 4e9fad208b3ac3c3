/*
 * Each run posts a new AnimationStep to the UI thread; ticks starts at -1 so the first step sees
 * 0.
 */
package evdador.neurodraw;

import java.util.TimerTask;

class AnimationTimer extends TimerTask
{
    int ticks = -1;
    int score = 0;
    final GameActivity activity;

    AnimationTimer(GameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.runOnUiThread(new AnimationStep(this));
    }
}
