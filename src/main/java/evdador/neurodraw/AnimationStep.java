/*
 * Runs one frame of a tick-driven timeline on the UI thread. AnimationTimer posts a new step on
 * each run, and each step increments the shared ticks counter, then fires whatever actions match
 * that tick, changing GameActivity views and its progressIconOne field. At tick 0, gameState picks
 * the track: 0 gives the level-up sequence (ticks 50 to 250), and any other value jumps to the
 * finish sequence (400, 450, then a score count-up from 550). The level-up track cancels the timer
 * at 250; the finish track cancels once the score reaches its reward, or at tick 1000.
 */
package evdador.neurodraw;

import evdador.neurodraw.classes.Sound;

import android.os.Handler;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

class AnimationStep implements Runnable
{
    final AnimationTimer timer;

    AnimationStep(AnimationTimer timer)
    {
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.ticks++;

        // The new value is seen by the checks below in this same run, and neither 300 nor 100
        // matches any of them. With gameState 1, the next step sees 301, so the tick-400 actions
        // come 100 steps later. Level 1 with state 0 skips the tick-50 shrink and level-image
        // move.
        if(timer.ticks == 0) {
            if (timer.activity.gameState != 0)
                timer.ticks = 300;
            else if (timer.activity.level != 1)
                timer.activity.effectsContainer.animate().alpha(0.0f).setDuration(1800);
            else
                timer.ticks = 100;
        }

        // Reached only with gameState 0 and a level other than 1. Only levels 2 to 4 pick an icon
        // here, and levelScales and levelOffsets need an entry at index level.
        if(timer.ticks == 50)
        {
            if(timer.activity.level == 2)
                timer.activity.progressIconOne = timer.activity.progressIconTwo;
            if(timer.activity.level == 3)
                timer.activity.progressIconOne = timer.activity.progressIconThree;
            if(timer.activity.level == 4)
                timer.activity.progressIconOne = timer.activity.progressIconFour;

            timer.activity.progressIconOne.animate().scaleX(0.3f).scaleY(0.3f).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(1000);

            ViewPropertyAnimator levelAnimator = timer.activity.levelImage.animate();
            levelAnimator.scaleX(timer.activity.levelScales[timer.activity.level]).translationX(timer.activity.levelOffsets[timer.activity.level]).setInterpolator(new LinearInterpolator()).setDuration(1000);

        }

        if(timer.ticks == 113)
        {
            Sound.playSound(Sound.sfxBonus);
        }

        // Makes the next level's icon current (level 1 picks icon two, level 4 icon five) and
        // grows it to full size. After 800 ms progressView rises by a fifth of its height; integer
        // division makes both 100 px and 103 px give 20.
        if(timer.ticks == 120)
        {
            if(timer.activity.level == 1)
                timer.activity.progressIconOne = timer.activity.progressIconTwo;
            if(timer.activity.level == 2)
                timer.activity.progressIconOne = timer.activity.progressIconThree;
            if(timer.activity.level == 3)
                timer.activity.progressIconOne = timer.activity.progressIconFour;
            if(timer.activity.level == 4)
                timer.activity.progressIconOne = timer.activity.progressIconFive;

            timer.activity.progressIconOne.animate().scaleX(1.f).scaleY(1.f).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(1000);

            timer.activity.levelTitleView.animate().scaleX(1.f).scaleY(1.f).alpha(1.f).setInterpolator(new AnticipateOvershootInterpolator()).setStartDelay(0).setDuration(1000);
            timer.activity.progressView.animate().alpha(1.f).translationY(timer.activity.progressView.getTranslationY() - timer.activity.progressView.getHeight() / 5).setInterpolator(new OvershootInterpolator()).setStartDelay(800).setDuration(2000);
        }

        if(timer.ticks == 170)
        {
            timer.activity.progressIconOne.setColorFilter(timer.activity.getResources().getColor(timer.activity.themeColor));
            // Every "1" character in the string is replaced by the level number, not just the
            // first.
            timer.activity.levelTitleView.setText(timer.activity.getString(R.string.status_levelup).replace("1", ""+timer.activity.level));
        }

        if(timer.ticks == 200)
        {
            // The Handler is created on the UI thread, where this step runs, so the reset runs
            // there 3 s later and undoes the tick-0 fade.
            final Handler handler = new Handler();
            handler.postDelayed(new ResetAlphaRunnable(this), 3000);
        }

        if(timer.ticks == 250)
        {
            // The level-up track ends here, and only levels above 2 show the interstitial.
            if(timer.activity.level >2)
                timer.activity.showInterstitial();
            timer.cancel();
        }

        if(timer.ticks == 400)
        {
            // Reached only through the jump to 300. A loss (gameState -1) plays the bonus sound
            // and shrinks the title to 0.8; any other state grows it to 1.1.
            if(timer.activity.gameState == -1)
                Sound.playSound(Sound.sfxBonus);
            if(timer.activity.level == 2)
                timer.activity.progressIconOne = timer.activity.progressIconTwo;
            if(timer.activity.level == 3)
                timer.activity.progressIconOne = timer.activity.progressIconThree;
            if(timer.activity.level == 4)
                timer.activity.progressIconOne = timer.activity.progressIconFour;
            if(timer.activity.level == 5)
                timer.activity.progressIconOne = timer.activity.progressIconFive;

            timer.activity.progressIconOne.animate().scaleX(0.3f).scaleY(0.3f).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(1000);

            timer.activity.levelTitleView.animate().scaleX((timer.activity.gameState == -1) ? 0.8f : 1.1f).scaleY((timer.activity.gameState == -1) ? 0.8f : 1.1f).alpha(1.f).setInterpolator(new AnticipateOvershootInterpolator()).setStartDelay(0).setDuration(1000);
        }

        //Level Finish
        if(timer.ticks == 450) {

            //Win
            if (timer.activity.gameState == 1){
                timer.activity.levelTitleView.setText(timer.activity.getString(R.string.status_win));
                timer.activity.animateConfetti();
                Sound.playSound(Sound.soundBuzz);
            }
            //Loose
            if(timer.activity.gameState == -1)
            {
                timer.activity.levelTitleView.setText(timer.activity.getString(R.string.status_loose));
                timer.activity.progressIconOne.setColorFilter(timer.activity.getResources().getColor(R.color.Red));
                timer.activity.levelTitleView.setTextColor(timer.activity.getResources().getColor(R.color.Red));
            }

            // The score is still 0 here, so "+0Ⓜ" shows for 100 steps until the count-up starts at
            // 550. Statistics are saved before that count-up.
            timer.activity.progressView.setText("+"+timer.score+"Ⓜ");
            timer.activity.progressView.setTextColor(timer.activity.getResources().getColor(R.color.Green));
            timer.activity.progressView.animate().alpha(1.f).scaleX(1.5f).scaleY(1.5f).setInterpolator(new OvershootInterpolator()).setDuration(1000);

            timer.activity.saveStatistics();
        }

        //Animate score
        if(timer.ticks >=550)
        {
            if(timer.activity.gameState == -1) {
                // On a loss the target is levelRewards[level - 2], so level must be at least 2
                // here. The score rises by 1 per tick.
                if (timer.score < timer.activity.levelRewards[timer.activity.level - 2]) {
                    timer.score++;

                    // While counting, the sound plays only on every fifth tick.
                    if(timer.ticks %5 == 0)
                        Sound.playSound(Sound.sfxSuccess);
                }
            }

            // Example, a win at level 3 with levelRewards[2] of 40: ticks 550 to 569 show 2, 4, up
            // to 40, and the timer stops at 569.
            if(timer.activity.gameState == 1)
                if(timer.score < timer.activity.levelRewards[timer.activity.level-1])
                {
                    // The compound assignment casts the sum back to int, so a win adds 2 per tick
                    // toward levelRewards[level - 1].
                    timer.score+=2.0;

                    if(timer.ticks %5 == 0)
                        Sound.playSound(Sound.sfxSuccess);
                }

            timer.activity.progressView.setText("+"+timer.score+"Ⓜ");

            // The count-up ends once the score has reached its target, so the ad is asked for once.
            if(timer.activity.gameState == -1 && timer.score == timer.activity.levelRewards[timer.activity.level-2]) {
                timer.activity.showInterstitial();
                timer.cancel();
            }
            if(timer.activity.gameState == 1 && timer.score == timer.activity.levelRewards[timer.activity.level-1]) {
                timer.activity.showInterstitial();
                timer.cancel();
            }
        }

        // Hard stop: whatever score has been reached, the count-up ends by tick 1000, at most 451
        // steps after 550.
        if(timer.ticks == 1000) {
            timer.cancel();
        }
    }
}
