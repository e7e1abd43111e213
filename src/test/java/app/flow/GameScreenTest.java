/*
 * Tests the main game screen end to end: the status display mirrors engine values, touch gestures
 * on the GL surface score points, saves reach the server with a retry, and pause or background
 * stop the engine. Further tests cover gauge geometry, the point message queue and how often
 * interstitial ads appear. `open` writes a space-separated engine state and walks from the top
 * screen into GameActivity, keeping the activity and its GameFragment in fields used by every
 * helper. `sweep` sends a touch gesture and advances the main looper a bounded amount. Private
 * state of application objects is read by reflection through `bgm` and `field`.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.GameActivity;
import app.application.GBApplication;
import app.application.GameEventListener;
import app.data.http.GomipoiGameSaveParam;
import app.fragment.GameFragment;
import app.http.ConnectionManager;
import app.jni.JniBridge;
import app.message.PointMessageQueue;
import app.preference.AppPreferences;
import app.wheel.lib.number.NumberWheelView;

import com.google.android.gms.ads.AdActivity;
import com.jalmetor.gomipoi.R;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * Ordered from the ones digit up to the ten-millions digit.
     */
    private static final int[] WHEELS = {R.id.wheel1, R.id.wheel10, R.id.wheel100, R.id.wheel1000, R.id.wheel10000, R.id.wheel100000, R.id.wheel1000000, R.id.wheel10000000};

    private Host host;
    private GBApplication app;
    private GameActivity game;
    private GameFragment fragment;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        app = (GBApplication) RuntimeEnvironment.getApplication();
        // Unlike the dialog tests, the notice flag is left unset here, so Notice4 opens on
        // entering the game.
        new AppPreferences(app).setTutorialRequired(false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Seeds the engine, then Top → Start. */
    private void open(String state) throws Exception {
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "engine_state.txt"))) {
            // Spaces become newlines, so "gem=100 fullness=5000" becomes two lines plus a trailing
            // newline. Values themselves therefore cannot contain spaces.
            writer.write(state.replace(' ', '\n') + "\n");
        }
        host.launch();
        host.run(Duration.ofSeconds(3));
        host.activity().findViewById(R.id.buttonStart).performClick();
        host.run(Duration.ofMillis(500));
        game = (GameActivity) host.activity();
        fragment = (GameFragment) game.getSupportFragmentManager().findFragmentById(R.id.layoutFragment);
    }

    private <T extends View> T view(int id) {
        return game.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String message(String tag) {
        return ((TextView) dialog(tag).getDialog().findViewById(R.id.textViewMessage)).getText().toString();
    }

    private int px(float units) {
        // Converts layout units to pixels with the activity's own helper and truncates to int, so
        // results compare equal to layout param widths and margins.
        return (int) game.getScreenLayoutHelper().toPixel(units);
    }

    private int wheelPoint() {
        // Reads digits from the highest wheel down; for 1234567 the value builds as 0, 1, 12, …,
        // 1234567.
        int point = 0;
        for (int i = WHEELS.length - 1; i >= 0; i--) {
            point = point * 10 + ((NumberWheelView) view(WHEELS[i])).getCurrentItem();
        }
        return point;
    }

    /** One gesture on the GL surface, then 50 ms task by task (idling lets the save text's endless blink run the frame clock on). */
    private void sweep(int moves) {
        View gl = view(R.id.glView);
        for (int i = -1; i <= moves; i++) {
            // The loop sends DOWN at x=0, then `moves` MOVE events, then UP. With sweep(3) the x
            // values are 0, 50, 100, 150 and 200, all at y=100.
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i == moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            gl.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50 * Math.max(i + 1, 0), 100, 0));
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 50;
        // Stops at 50 ms of uptime or when no task is scheduled, whichever comes first.
        while (SystemClock.uptimeMillis() < end && looper.getNextScheduledTaskTime().toMillis() != 0) {
            looper.runOneTask();
        }
    }

    private String bgm() throws ReflectiveOperationException {
        Field type = app.getBgmManager().getClass().getDeclaredField("bgmType");
        type.setAccessible(true);
        // String.valueOf turns the private field into text, so enum values compare by name.
        return String.valueOf(type.get(app.getBgmManager()));
    }

    @Test
    public void gameScreenShowsTheEngineStatusTakesTouchesAndOpensNotice4() throws Exception {
        open("point=1234567 gem=1234 level=7 fullness=8500");
        host.run(Duration.ofSeconds(2));
        // The fragment itself must be the GL view's touch listener.
        assertSame(fragment, shadowOf((View) view(R.id.glView)).getOnTouchListener());
        assertEquals("1,234", text(R.id.outlineTextViewGem));
        assertEquals("7", text(R.id.outlineTextViewLevel));
        assertEquals(View.GONE, view(R.id.imageViewLevelMax).getVisibility());
        // Fullness 8500 gives gauge level 8500 and icon level 1, matching the rates table in the
        // gauge test.
        assertEquals(1, ((ImageView) view(R.id.imageViewIconCan)).getDrawable().getLevel());
        assertEquals(8500, view(R.id.viewGauge).getBackground().getLevel());
        assertEquals(1234567, wheelPoint());
        assertNotNull(dialog("Notice4"));
    }

    @Test
    public void sweepShowsWhatTheEngineReports() throws Exception {
        // A state close to several thresholds, so one short sweep triggers a level-up, bonus time
        // and a broken-broom warning together.
        open("point=100 level=1 exp=40 broom_wear=398 fullness=5800 pieces=149");
        sweep(3);
        assertEquals("11P 12P 3combo", text(R.id.outlineTextViewPoint1) + " " + text(R.id.outlineTextViewPoint2) + " " + text(R.id.outlineTextViewPoint3));
        host.run(Duration.ofSeconds(2));
        assertEquals(JniBridge.nativeGetPoint(), wheelPoint());
        assertTrue(wheelPoint() > 100);
        assertEquals(6400, view(R.id.viewGauge).getBackground().getLevel());
        assertEquals("2", text(R.id.outlineTextViewLevel));
        assertEquals(View.VISIBLE, view(R.id.bonus_time_left_layout).getVisibility());
        // Bonus time counts down from 60, so a small delay may already show a value in the 50s.
        assertTrue(text(R.id.bonus_time_left_text).matches("60|5\\d"));
        assertTrue(message("BrokenBroom").contains("50%"));
        assertEquals(View.GONE, view(R.id.layoutFooter).getVisibility());
        assertEquals("JIROKICHI", bgm());

        // A longer sweep brings the footer back, returns the music to NORMAL and opens the
        // BrokenGarbageCan dialog.
        sweep(18);
        assertEquals(View.VISIBLE, view(R.id.layoutFooter).getVisibility());
        assertEquals("NORMAL", bgm());
        assertNotNull(dialog("BrokenGarbageCan"));
    }

    @Test
    public void saveRequestReachesTheServerAndAFailedSaveIsRetriedThenReported() throws Exception {
        open("level=1 exp=40");
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        GameEventListener listener = game;
        // The proxy records each callback's name and then its arguments, so a method's first
        // argument sits right after its name in `events`. It forwards every call to the game so
        // the screen still reacts.
        app.setEventListener((GameEventListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GameEventListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    events.addAll(args == null ? Collections.emptyList() : Arrays.asList(args));
                    return method.invoke(listener, args);
                }));
        View saveText = view(R.id.outlineTextView_saveData);

        // Before any guest registration the save fails. It is tried twice and then reported in the
        // ERROR dialog.
        sweep(1);
        assertEquals(View.VISIBLE, saveText.getVisibility());
        assertNotNull(saveText.getAnimation());
        host.await(() -> dialog("ERROR") != null);
        assertEquals(2, Collections.frequency(events, "onSaveFailed"));
        assertEquals(game.getString(R.string.message_save_failed), message("ERROR"));
        // The save text hides about a second after the result.
        host.run(Duration.ofMillis(1100));
        assertEquals(View.GONE, saveText.getVisibility());

        new ConnectionManager(app, null).postGuestUser((success, data) -> events.add("guest"));
        host.await(() -> events.contains("guest"));
        events.clear();
        sweep(10);
        assertEquals(View.VISIBLE, saveText.getVisibility());
        host.await(() -> events.contains("onSaveCompleted"));
        // The saved parameter is the element after "onSaveCompleted"; it must carry the engine's
        // current point and the level reached after sweep(10).
        GomipoiGameSaveParam saved = (GomipoiGameSaveParam) events.get(events.indexOf("onSaveCompleted") + 1);
        assertEquals(JniBridge.nativeGetPoint(), saved.point);
        assertEquals(3, saved.level);
        host.run(Duration.ofMillis(1100));
        assertEquals(View.GONE, saveText.getVisibility());
    }

    private Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void backgroundStopsTheEngineTimeCheckerAndSaveListenerAndComingBackResumesThem() throws Exception {
        open("gem=100");
        host.background();
        assertFalse(JniBridge.nativeIsGameActive());
        // Going to the background clears the time checker's connection manager and the save
        // connection's listener; coming back sets both again.
        assertEquals(null, field(field(app, "timeChecker"), "connectionManager"));
        assertEquals(null, field(app.getSaveDataConnection(), "listener"));

        host.foreground();
        host.run(Duration.ofMillis(100));
        assertTrue(JniBridge.nativeIsGameActive());
        assertNotNull(field(field(app, "timeChecker"), "connectionManager"));
        assertNotNull(field(app.getSaveDataConnection(), "listener"));
        int point = JniBridge.nativeGetPoint();
        sweep(3);
        assertTrue(JniBridge.nativeGetPoint() > point);
    }

    @Test
    public void pauseStopsTheEngineAndItsReportsAndResumeShowsCurrentValues() throws Exception {
        open("gem=100 fullness=5000");
        host.current.pause();
        assertFalse(JniBridge.nativeIsGameActive());
        int point = JniBridge.nativeGetPoint();
        sweep(3);
        assertEquals(point, JniBridge.nativeGetPoint());
        JniBridge.nativeAddGem(50);
        // While paused, engine changes such as +50 gems and buying can 9 are not shown. The
        // display keeps 100 gems and the 75-unit frame until resume shows 150 and 140.
        JniBridge.nativeBuyItem(9, 0);
        host.run(Duration.ofMillis(100));
        assertEquals("100", text(R.id.outlineTextViewGem));
        assertEquals(px(75), view(R.id.viewGaugeFrame).getLayoutParams().width);

        host.current.resume();
        host.run(Duration.ofMillis(100));
        assertTrue(JniBridge.nativeIsGameActive());
        assertEquals("150", text(R.id.outlineTextViewGem));
        assertEquals(px(140), view(R.id.viewGaugeFrame).getLayoutParams().width);
        sweep(3);
        assertTrue(JniBridge.nativeGetPoint() > point);
    }

    @Test
    public void gaugeSizeFollowsTheCanTypeAndClipAndIconLevelsFollowTheRate() throws Exception {
        open("fullness=0");
        // Cans are bought one after another; -1 checks the default before any purchase. Can 9 sets
        // 140/150 units, and cans 11 and 13 both give 210/80.
        int[] cans = {-1, 9, 11, 13};
        int[][] sizes = {{75, 215}, {140, 150}, {210, 80}, {210, 80}};
        double[] rates = {-0.1, 0.4567, 0.7999, 0.8, 0.9999, 1.0, 1.2};
        // The clip level tracks rate × 10000 within 0..10000: -0.1 → 0, 0.4567 → 4567, 1.2 →
        // 10000.
        int[] clips = {0, 4567, 7999, 8000, 9999, 10000, 10000};
        // The icon level is 0 below 0.8, 1 from 0.8 to below 1.0, and 2 from 1.0 up.
        int[] icons = {0, 0, 0, 1, 1, 2, 2};
        ImageView icon = view(R.id.imageViewIconCan);
        for (int c = 0; c < cans.length; c++) {
            if (cans[c] >= 0) {
                JniBridge.nativeBuyItem(cans[c], 0);
            }
            for (int r = 0; r < rates.length; r++) {
                fragment.updateGauge(rates[r]);
                for (int id : new int[] {R.id.viewGaugeFrame, R.id.viewGauge}) {
                    // The frame and the gauge must share the same width and left margin for every
                    // can.
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view(id).getLayoutParams();
                    assertEquals(px(sizes[c][0]), lp.width);
                    assertEquals(px(sizes[c][1]), lp.leftMargin);
                }
                assertEquals(clips[r], view(R.id.viewGauge).getBackground().getLevel());
                assertEquals(icons[r], icon.getDrawable().getLevel());
            }
        }
    }

    @Test
    public void pointMessagesUseThreeViewsAndPlayTheRestInArrivalOrder() throws Exception {
        open("");
        // A standalone queue on the point effect layout; only three views exist, so the other
        // messages wait.
        PointMessageQueue queue = new PointMessageQueue(app, view(R.id.layoutPointEffect));
        for (String message : new String[] {"a", "b", "c", "d", "e"}) {
            queue.showMessage(message);
        }
        int[] views = {R.id.outlineTextViewPoint1, R.id.outlineTextViewPoint2, R.id.outlineTextViewPoint3};
        for (int i = 0; i < 3; i++) {
            assertEquals("abc".substring(i, i + 1), text(views[i]));
            assertTrue(view(views[i]).getVisibility() != View.GONE);
        }
        host.run(Duration.ofMillis(350));
        // After 350 ms the first view frees and takes "d"; about 200 ms later the second takes
        // "e", keeping arrival order.
        assertEquals("d", text(views[0]));
        host.run(Duration.ofMillis(200));
        assertEquals("e", text(views[1]));
        host.run(Duration.ofSeconds(1));
        for (int id : views) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
    }

    @Test
    public void everyThirdRoomChangeAfterTheFirstThreeShowsAnInterstitial() throws Exception {
        open("");
        List<Integer> ads = new ArrayList<>();
        // Ten changes to stage 0 give ads on changes 4, 7 and 10. Each ad activity is finished so
        // the next change starts from the game.
        for (int change = 1; change <= 10; change++) {
            JniBridge.nativeChangeStage(0);
            host.run(Duration.ofMillis(100));
            if (host.activity() instanceof AdActivity) {
                ads.add(change);
                host.activity().finish();
                host.run(Duration.ofMillis(100));
            }
        }
        assertEquals(Arrays.asList(4, 7, 10), ads);
        assertSame(game, host.activity());
        // After the ads, the application's event listener must be the game again.
        assertSame(game, field(app, "eventListener"));
    }
}
