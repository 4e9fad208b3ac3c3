/*
 * Declares nine no-argument hooks for lifecycle events, game resets, ticks and the finish of a
 * game.
 */
package callbacks;

public interface GameCallback
{
    public void onPause();
    public void onResume();
    public void onDestroy();
    public void onStop();
    public void onStart();
    public void onCreate();
    public void onReset();
    public void onTick();
    public void onFinish();
}
