package evdador.neurodraw.classes;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.SoundPool;

import app.neurodraw.ProfileManager;

import com.google.firebase.firestore.FirebaseFirestore;

import evdador.neurodraw.AppHost;
import evdador.neurodraw.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    AppHost host = new AppHost();
    Resources res = RuntimeEnvironment.getApplication().getResources();

    @Before
    public void setUp() {
        AppHost.startServices();
        // A looping track under Robolectric queues its completion twice per loop (doubling each
        // second of clock): a track longer than any test keeps the looper able to idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        FirebaseFirestore.reset();
        // The audio state of an earlier test in this JVM is not this test's: start as a new process.
        Sound.stopMusic();
        Sound.soundPool = null;
        Sound.appContext = null;
        ProfileManager.setContext(RuntimeEnvironment.getApplication());
        ProfileManager.initDefaults();
        ProfileManager.putValue("user_id", "1");
        ProfileManager.putValue("date_now", "" + System.currentTimeMillis() / 86400000L);
        ProfileManager.saveToFile();
    }

    int raw(String name) {
        return res.getIdentifier(name, "raw", "evdador.neurodraw");
    }

    /** The menu starts the service: every effect is loaded from its raw file, the menu track plays, fades on pause, resumes. */
    @Test
    public void menuStartsServiceThatLoadsEffectsPlaysTrackAndFadesOnPause() throws Exception {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        host.run(300);
        ShadowSoundPool pool = shadowOf(Sound.soundPool);
        // Each effect the screens pass to playSound (sfxTap, soundBlip...) is a sample the pool
        // loaded from the raw file of that name (sfx_tap, sound_blip...).
        for (Field f : Sound.class.getFields()) {
            String name = f.getName();
            if (!Modifier.isStatic(f.getModifiers()) || !name.matches("(sfx|sound)[A-Z].*")) continue;
            int raw = raw(name.replaceAll("([A-Z])", "_$1").toLowerCase());
            assertNotEquals(name, 0, raw);
            Sound.playSound(f.getInt(null));
            assertTrue(name, pool.wasResourcePlayed(raw));
        }
        ShadowMediaPlayer player = shadowOf(Sound.musicPlayer);
        assertEquals("music_menu", res.getResourceEntryName(player.getSourceResId()));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        menu.pause();
        host.run(4000);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        pool.clearPlayed();
        menu.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(0.5f, player.getLeftVolume(), 0);
        assertTrue(pool.wasResourcePlayed(raw("sfx_swipe")));
        // Shown again after another screen, the menu starts the service again: the running one
        // keeps its loaded effects.
        SoundPool loaded = Sound.soundPool;
        menu.pause().stop().restart().resume();
        host.run(100);
        assertSame(loaded, Sound.soundPool);
    }

    /** A level's end fades, leaving the game fades again: the menu track then started plays on. */
    @Test
    public void secondFadeDoesNotPauseTheNextTrack() {
        Robolectric.buildService(Sound.class).create();
        Sound.playMusic(1);
        Sound.fadeOutMusic();
        host.run(500);
        Sound.fadeOutMusic();
        Sound.playMusic(Sound.startTrack);
        host.run(3000);
        ShadowMediaPlayer player = shadowOf(Sound.musicPlayer);
        assertEquals("music_menu", res.getResourceEntryName(player.getSourceResId()));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(0.5f, player.getLeftVolume(), 0);
    }

    /** A track change releases the old player; the service's end releases the pool and stops a fade; a new start builds them again. */
    @Test
    public void trackChangeReleasesOldPlayerAndDestroyReleasesPoolAndFade() {
        ServiceController<Sound> service = Robolectric.buildService(Sound.class).create();
        Sound.playMusic(1);
        MediaPlayer first = Sound.musicPlayer;
        Sound.playMusic(2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        Sound.fadeOutMusic();
        Timer fade = Sound.fadeTimer;
        service.destroy();
        assertNull(Sound.soundPool);
        assertThrows(IllegalStateException.class, () -> fade.schedule(new TimerTask() {
            @Override
            public void run() {}
        }, 0));
        Sound.playSound(Sound.sfxTap);
        service.create();
        Sound.playSound(Sound.sfxTap);
        assertTrue(shadowOf(Sound.soundPool).wasResourcePlayed(raw("sfx_tap")));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Sound.musicPlayer).getState());
    }
}
