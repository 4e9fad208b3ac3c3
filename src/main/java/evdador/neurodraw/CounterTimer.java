/*
 * Each run posts a new CounterUpdate to the UI thread; tick starts at -1 so the first update sees
 * 0.
 */
package evdador.neurodraw;

import java.util.TimerTask;

class CounterTimer extends TimerTask
{
    int step = 0;
    int tick = -1;
    final MenuActivity activity;

    CounterTimer(MenuActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new CounterUpdate(this));
    }
}
