/*
 * Timer task holding the splash state; each timer run only posts a SplashTickRunnable to the UI
 * thread, where tickCount changes.
 */
package evdador.neurodraw;

import android.widget.ImageView;

import java.util.TimerTask;

class SplashTickTask extends TimerTask {
    final SplashActivity activity;
    ImageView img_splash;
    final boolean use_ib30;
    int tickCount;

    SplashTickTask(SplashActivity activity, boolean use_ib30) {
        this.activity = activity;
        this.use_ib30 = use_ib30;
        this.img_splash = activity.findViewById(R.id.img_splash);
        this.tickCount = -2;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new SplashTickRunnable(this));
    }
}
