/*
 * Runs one splash tick on the UI thread, advancing the shared counter and acting at fixed counts.
 */
package evdador.neurodraw;

import android.animation.ObjectAnimator;

class SplashTickRunnable implements Runnable {
    final SplashTickTask task;

    SplashTickRunnable(SplashTickTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The counter starts at -2, so the fade in begins on the second tick (about 100 ms), the
        // fade out at 30 (about 3.1 s), and the menu opens at 40.
        task.tickCount++;
        if (task.tickCount == 0) {
            task.activity.fadeAnim = ObjectAnimator.ofFloat(task.img_splash, "Alpha", 1.0f);
            task.activity.fadeAnim.setDuration(1000).start();
        }
        if (task.tickCount == 30) {
            task.activity.fadeAnim = ObjectAnimator.ofFloat(task.img_splash, "Alpha", 0.0f);
            task.activity.fadeAnim.setDuration(1000).start();
        }
        if (task.tickCount == 40) {
            task.activity.go_menu(task.use_ib30);
            task.cancel();
        }
    }
}
