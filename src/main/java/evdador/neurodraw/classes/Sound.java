/*
 * Runs as a started service that keeps one SoundPool for effects, one looping MediaPlayer for
 * music and the Vibrator in static fields, so other code calls the static helpers directly.
 * onCreate stores the context, loads all effects and plays startTrack; before that, playMusic
 * finds no context and playSound finds no pool, so neither plays anything. playMusic, fadeOutMusic
 * and stopMusic share musicPlayer, currentTrack and fadeTimer. A fade only pauses the player, so a
 * later playMusic call resumes it.
 */
package evdador.neurodraw.classes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.IBinder;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

public class Sound extends Service {
    /*
    List of IDs for MUSIC tracks
     */
    public static int currentTrack=-1;
    public static int startTrack;
    public static int trackOne = 1;
    public static int trackTwo = 2;
    public static int trackThree = 3;
    public static int trackFour = 4;
    /*
    List of IDs for sfx
     */
    public static int sfxTap;
    public static int sfxSwipe;
    public static int sfxHold;
    public static int sfxRelease;
    public static int sfxCountdown;
    public static int sfxStart;
    public static int sfxEnd;
    public static int sfxTick;
    public static int sfxBonus;
    public static int sfxError;
    public static int sfxSelect;
    public static int sfxWarn;
    public static int sfxPoint;
    public static int sfxAlert;
    public static int sfxPress;
    public static int sfxSuccess;
    public static int sfxFail;
    public static int soundBlip;
    public static int soundChime;
    public static int soundBuzz;
    public static int soundPulse;

    static Context appContext;
    /*
    Sound effects
     */
    static SoundPool soundPool;
    static float musicVolume = 0.5f;
    /*
    Background music
     */
    static MediaPlayer musicPlayer;
    static Timer fadeTimer;
    static float fadeVolume;
    /*
    Vibration
     */
    static Vibrator vibrator;

    public Sound() {

    }
    /*
    Fade out background music
     */
    public static void fadeOutMusic(){
        if(musicPlayer!=null){
            // Starting from a musicVolume of 0.5, the task lowers the volume by 0.01 every 50 ms,
            // so the player pauses after about 50 ticks, roughly 2.5 seconds; currentTrack stays
            // set.
            fadeVolume = musicVolume;
            // A fade still running is stopped first: playMusic cancels only the latest one.
            if (fadeTimer!=null) fadeTimer.cancel();
            fadeTimer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    fadeVolume = fadeVolume - 0.01f;
                    try {
                        musicPlayer.setVolume(fadeVolume,fadeVolume);
                        if(fadeVolume<=0) {
                            musicPlayer.pause();
                            fadeTimer.cancel();
                            fadeTimer.purge();
                        }
                    }
                    catch (Exception ignored){}
                }
            };
            fadeTimer.schedule(timerTask,50,50);
        }
    }
    /*
    Apply new background music
     */
    public static void playMusic(int track) {
        // Stopping a running fade first keeps it from muting or pausing the track started below.
        if (fadeTimer!=null){
            fadeTimer.cancel();
            fadeTimer.purge();
        }
        // Nothing loads before onCreate sets appContext, and asking for the track already loaded
        // skips the reload.
        if (appContext!=null && track!=currentTrack){
            currentTrack = track;
            if (musicPlayer != null) {
                musicPlayer.reset();
                musicPlayer.release();
            }
            // Any number other than trackOne to trackFour, including the default startTrack of 0,
            // loads the last resource.
            if (currentTrack==trackOne)
                musicPlayer = MediaPlayer.create(appContext, 2131623937);
            else if (currentTrack==trackTwo)
                musicPlayer = MediaPlayer.create(appContext, 2131623938);
            else if (currentTrack==trackThree)
                musicPlayer = MediaPlayer.create(appContext, 2131623939);
            else if (currentTrack==trackFour)
                musicPlayer = MediaPlayer.create(appContext, 2131623940);
            else
                musicPlayer = MediaPlayer.create(appContext, 2131623941);
            musicPlayer.setLooping(true);
            musicPlayer.setVolume(musicVolume, musicVolume);
            musicPlayer.start();
        }
        // Runs for both a new and an unchanged track, so after a fade it restores musicVolume and
        // resumes the paused player.
        if (musicPlayer != null) {
            musicPlayer.setVolume(musicVolume, musicVolume);
            musicPlayer.start();
        }
    }
    /*
    PLAY various sound effects
     */
    public static void playSound(int soundId){
        // The arguments are left and right volume 1, priority 1, no loop and normal rate; the
        // vibration lengths below are in milliseconds.
        if (soundPool!=null) soundPool.play(soundId,1,1,1,0,1);
        if (soundId==sfxTap) vibrate(30);
        if (soundId==sfxPress) vibrate(30);
        if (soundId==sfxError) vibrate(200);
        if (soundId==sfxWarn) vibrate(50);
        if (soundId==sfxAlert) vibrate(50);
    }
    /*
    CAUSE vibration
     */
    public static void vibrate(int time){
        if (vibrator!=null) vibrator.vibrate(time);
    }
    /*
    KILL background music instantly
     */
    public static void stopMusic(){
        // Resetting currentTrack makes the next playMusic call reload even the same track.
        if (musicPlayer!=null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
            currentTrack = -1;
        }
    }
    /*
    BACKGROUND - override unused methods
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null refuses binding, so the service is used only by starting it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext must be set before the loads and the playMusic call below, which both use it.
        appContext = this;
        /*
        Initiate sfx
         */
        soundPool = new SoundPool.Builder().setMaxStreams(100).build();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        sfxTap = soundPool.load(appContext,2131623943,1);
        sfxSwipe = soundPool.load(appContext,2131623963,1);
        sfxHold = soundPool.load(appContext,2131623964,1);
        sfxRelease = soundPool.load(appContext,2131623958,1);
        sfxCountdown = soundPool.load(appContext,2131623951,1);
        sfxStart = soundPool.load(appContext,2131623936,1);
        sfxEnd = soundPool.load(appContext,2131623955,1);
        sfxTick = soundPool.load(appContext,2131623957,1);
        sfxBonus = soundPool.load(appContext,2131623962,1);
        sfxError = soundPool.load(appContext,2131623947,1);
        sfxSelect = soundPool.load(appContext,2131623944,1);
        sfxPoint = soundPool.load(appContext,2131623959,1);
        sfxWarn = soundPool.load(appContext,2131623953,1);
        sfxAlert = soundPool.load(appContext,2131623946,1);
        sfxPress = soundPool.load(appContext,2131623961,1);
        sfxSuccess = soundPool.load(appContext,2131623945,1);
        sfxFail = soundPool.load(appContext,2131623956,1);
        soundBlip = soundPool.load(appContext,2131623952,1);
        soundChime = soundPool.load(appContext,2131623950,1);
        soundBuzz = soundPool.load(appContext,2131623965,1);
        soundPulse = soundPool.load(appContext,2131623949,1);

        playMusic(startTrack);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again and restarts startTrack.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (musicPlayer!=null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
            currentTrack = -1;
        }
        // onCreate builds a new pool, so playSound does nothing until the service is created again.
        if (soundPool!=null) {
            soundPool.release();
            soundPool = null;
        }
        // Cancelling the fade stops its task from running against the released player.
        if (fadeTimer!=null) fadeTimer.cancel();
    }

    @Override
    public void onLowMemory() {
    }

}
