/*
 * Moves the app's screens as the system would. The constructor points the preferences at a fresh
 * GameServerStub, lets MediaPlayer and the GL check pass, and hands SaveDataService's binder over
 * by hand. start pushes activity controllers onto a stack. run and await advance the main looper
 * and then call follow, which turns one started or finished activity into lifecycle steps.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import app.application.GBApplication;
import app.preference.AppPreferences;
import app.service.SaveDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.jalmetor.gomipoi.SplashActivity;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import server.GameServerStub;

/**
 * The host's part for the start command and the tests: the server stand-in on this machine, media info for
 * MediaPlayer, an OpenGL ES 2 device, and an activity stack driven as the system would.
 */
public class Host {

    public final GameServerStub server;
    public final SaveDataService saveDataService;
    /**
     * The front screen's controller. When the last screen on the stack finishes, it keeps pointing
     * at that destroyed one.
     */
    public ActivityController<? extends Activity> current;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public Host() throws java.io.IOException {
        server = GameServerStub.start(0);
        Context context = RuntimeEnvironment.getApplication();
        new AppPreferences(context).setServerUrl(server.getUrl());
        // Every data source counts as 1000 ms long and ready with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ConfigurationInfo gl = new ConfigurationInfo();
        // The major version sits in the upper 16 bits and the minor in the lower, so this reads as
        // ES 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        Intent bind = new Intent(context, SaveDataService.class);
        saveDataService = Robolectric.buildService(SaveDataService.class, bind).create().get();
        // The system's part of GBApplication's bindService: the connection gets the service's binder.
        ((GBApplication) context).getSaveDataConnection().getServiceConnection().onServiceConnected(
                new ComponentName(context, SaveDataService.class), saveDataService.onBind(bind));
    }

    public void stop() {
        server.stop();
    }

    /** Starts the manifest's launcher activity. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return start(SplashActivity.class, intent);
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the screen is in front
        // before it is pushed.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.push(controller);
        current = controller;
        return controller.get();
    }

    public Activity activity() {
        return current.get();
    }

    /** Lets the main clock run for the given time. */
    public void run(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        // follow takes one started or finished screen per call. A screen started during that
        // follow waits for the next run or await.
        follow();
    }

    /** Runs the main looper until the condition holds, waiting for the server stand-in's answers. */
    public void await(BooleanSupplier condition) {
        // This uses wall-clock time because the server's answers arrive on other threads in real
        // time, not on the looper's clock.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app goes to the background: its last screen pauses and stops. */
    public void background() {
        current.pause().stop();
    }

    /** The app comes back: its last screen restarts and resumes. */
    public void foreground() {
        current.restart().resume();
    }

    /**
     * Opens the activity the current one started, or returns to the one below a finished one, in Android's
     * order: the old one pauses, the next is created, started and resumed (or the one below restarts and
     * resumes) and the main thread goes idle, then the old one stops, and is destroyed if it finished.
     */
    public void follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends Activity> old = current;
        // Only the stack's top counts. After the last screen finishes with none below it, the
        // stack is empty and current stays that screen, so later calls return here instead of
        // popping again.
        boolean finishing = old.get().isFinishing() && stack.peek() == old;
        if (next == null && !finishing) {
            return;
        }
        // For example, when Top starts Help: Top pauses, Help is set up and pushed, then Top
        // stops. When Help later finishes: Help pauses and is popped, Top restarts and resumes,
        // then Help stops and is destroyed.
        old.pause();
        if (finishing) {
            // Popped before the next start, so a screen that finished while starting another, as
            // the tutorial does into login, is never returned to.
            stack.pop();
        }
        if (next != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                start(type, next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        } else if (!stack.isEmpty()) {
            current = stack.peek();
            current.restart().resume();
        }
        // The new screen's posted work runs before the old one stops, as on a device.
        shadowOf(Looper.getMainLooper()).idle();
        old.stop();
        if (finishing) {
            old.destroy();
        }
    }
}
