package evdador.neurodraw;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import app.neurodraw.ProfileManager;
import app.neurodraw.PromptConfig;
import evdador.neurodraw.classes.Sound;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webservices.WebServices;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host's part under Robolectric, as the device would: it starts the activities and
 * services the app asks for, delivers activity results, lets the main looper and the clock run, and
 * gives the media framework's answers. It holds no class, layout or data of the app.
 */
public final class AppHost {
    static WebServices webServices;
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity on the stack, the intent that asked for its result, or null. */
    final List<Intent> requests = new ArrayList<>();
    /** The running services by class; a start of one that runs only hands it the intent. */
    final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    int startId;

    /**
     * Starts the web-service stand-ins on this machine once and points the app's settings at them,
     * and creates the content providers the manifest declares, as the system does at the app's start.
     */
    public static String startServices() {
        createProviders();
        if (webServices == null) webServices = WebServices.start(0);
        String base = webServices.baseUrl();
        PromptConfig.descriptionService = base;
        PromptConfig.translateService = base;
        PromptConfig.imageService = base;
        PromptConfig.tagsService = base;
        System.setProperty("stubs.imageHost", base);
        // The device decodes every sound the app asks for: an hour of audio each, longer than any run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // Frames are drawn as the clock moves, not ahead of it.
        ShadowChoreographer.setPaused(true);
        // A fresh process: no music left playing and no screen listening to the profile.
        Sound.stopMusic();
        ProfileManager.setListener(null);
        return base;
    }

    @SuppressWarnings("unchecked")
    static void createProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves the clock one frame at a time, so that every frame in the time is drawn. */
    public static void frames(long millis) {
        long frame = Math.min(ShadowChoreographer.getFrameDelay().toMillis(), millis);
        for (long passed = 0; passed < millis; passed += frame) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frame));
    }

    /** Lets the clock run, as the main thread waits, until the server has answered the task. */
    public static <T> T await(Task<T> task) {
        while (!task.isComplete()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return task.getResult();
    }

    /** Starts the launcher activity that the manifest names, as a tap on the app's icon does. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), false);
    }

    /** Starts the activity the intent names above the current one, as startActivity does. */
    public Activity start(Intent intent, boolean forResult) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                if (current().isFinishing()) finishTop(false);
                else top().pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            requests.add(forResult ? intent : null);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Lets the given time pass on the clock and in real threads, following what the app starts and finishes. */
    public Activity run(long millis) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        for (long passed = 0; passed < millis; passed += 50) {
            frames(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Intent service = application.getNextStartedService();
            if (service != null) startService(service);
            Intent next = application.getNextStartedActivity();
            if (next != null) {
                start(next, current() != null && shadowOf(current()).getNextStartedActivityForResult() != null);
            } else if (current() != null && current().isFinishing()) {
                finishTop(true);
            }
        }
        return current();
    }

    void startService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> running = services.get(type);
            if (running == null) services.put(type, running = Robolectric.buildService(type, intent).create());
            running.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys the finished activity on top, hands its result to the one below and, if asked, resumes that one. */
    void finishTop(boolean resumeBelow) {
        ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
        Intent request = requests.remove(requests.size() - 1);
        Activity done = finished.get();
        finished.pause().stop().destroy();
        if (stack.isEmpty()) return;
        if (request != null) shadowOf(current()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        if (resumeBelow) top().restart().resume();
    }
}
