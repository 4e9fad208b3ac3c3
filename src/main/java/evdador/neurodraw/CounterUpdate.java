/*
 * On each CounterTimer run, moves the four displayed MenuActivity counters toward their saved
 * values, each at its own pace. The creative value moves by 1 every fifth tick, money moves every
 * tick by a step fixed on the first move, life moves by 1 every 50th tick, and wins move by 1
 * every tenth tick from tick 100 onward. Every field is read and written on the UI thread through
 * the owner's activity. Once all four match, the timer is cancelled and the activity's
 * refreshTimer cleared.
 */
package evdador.neurodraw;

import evdador.neurodraw.classes.Sound;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class CounterUpdate implements Runnable
{
    final CounterTimer owner;

    CounterUpdate(CounterTimer owner)
    {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.tick++;

        // Tick 0 passes this test, so creative moves on the first update; going from 40 to 43
        // finishes at tick 10.
        if(owner.tick % 5 == 0) {
            if (owner.activity.creativeValue != owner.activity.savedCreative) {
                if (owner.activity.savedCreative > owner.activity.creativeValue)
                    owner.activity.creativeValue++;
                else
                    owner.activity.creativeValue--;

                owner.activity.creativeText.setText(owner.activity.creativeValue + "%");
                owner.activity.progressBar.setProgressWithAnimation(owner.activity.creativeValue);
            }
        }


        if(owner.activity.moneyValue != owner.activity.savedMoney)
        {
            // Pick the step size once, from the initial distance to the target
            if(owner.step == 0)
            {
                // Step by distance: within 100 it is 1, within 500 it is 2, within 1000 it is 5,
                // beyond that 25. For example, 0 to 740 uses 5. The step stays fixed for the rest
                // of this timer; the last one is cut to what is left, so the count lands on target.
                if(owner.activity.savedMoney <= owner.activity.moneyValue + 1000 && owner.activity.savedMoney >= owner.activity.moneyValue - 1000)
                    if ((owner.activity.savedMoney <= owner.activity.moneyValue + 500 && owner.activity.savedMoney >= owner.activity.moneyValue - 500))
                        if (owner.activity.savedMoney <= owner.activity.moneyValue + 100 && owner.activity.savedMoney >= owner.activity.moneyValue - 100)
                            owner.step = 1;
                        else
                            owner.step = 2;
                    else
                        owner.step = 5;
                else
                    owner.step = 25;
            }

            // Example: 0 to 742 uses step 5, reaches 740 after 148 updates, and then min(5, 2)
            // adds the last 2.
            if (owner.activity.savedMoney > owner.activity.moneyValue)
                owner.activity.moneyValue +=Math.min(owner.step, owner.activity.savedMoney - owner.activity.moneyValue);
            else
                owner.activity.moneyValue -=Math.min(owner.step, owner.activity.moneyValue - owner.activity.savedMoney);

            owner.activity.moneyText.setText("" + owner.activity.moneyValue);

            // The success sound plays on every fifth tick while money is still moving.
            if(owner.tick % 5 == 0)
                Sound.playSound(Sound.sfxSuccess);
        }


        // Excluding tick 0 makes life wait until tick 50; going from 3 to 5 finishes at tick 100.
        if(owner.tick != 0 && owner.tick % 50 == 0 && owner.activity.lifeValue != owner.activity.savedLife)
        {
            if (owner.activity.savedLife > owner.activity.lifeValue)
                owner.activity.lifeValue++;
            else
                owner.activity.lifeValue--;
            owner.activity.lifeText.setText("" + owner.activity.lifeValue);
        }

        if(owner.tick >= 100 && owner.tick % 10 == 0)
        {
            if(owner.activity.winValue != owner.activity.savedWin) {

                if (owner.activity.savedWin > owner.activity.winValue)
                    owner.activity.winValue += 1;
                else
                    owner.activity.winValue -= 1;

                // The text pulses to 1.5 times its size around its center for 200 ms, then
                // reverses once; fillAfter holds the reversed end state of 1.0.
                Animation pulse = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                pulse.setDuration(200);
                pulse.setFillAfter(true);
                pulse.setRepeatMode(Animation.REVERSE);
                pulse.setRepeatCount(1);
                owner.activity.winText.startAnimation(pulse);

                owner.activity.winText.setText("" + owner.activity.winValue);

                // True only on the step that lands on savedWin, so the sound and the review
                // request come once per run of the count.
                if(owner.activity.savedWin == owner.activity.winValue)
                {
                    Sound.playSound(Sound.sfxStart);

                    if(owner.activity.savedWin >= 2)
                        owner.activity.requestReview();
                }
            }
        }

        // Checked on every tick whatever the cadences, so if all four already match, the first
        // update ends the timer.
        if(owner.activity.creativeValue == owner.activity.savedCreative && owner.activity.savedMoney == owner.activity.moneyValue && owner.activity.savedLife == owner.activity.lifeValue && owner.activity.savedWin == owner.activity.winValue)
        {
            owner.cancel();
            owner.activity.refreshTimer = null;
        }
    }
}
