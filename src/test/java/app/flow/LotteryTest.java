/*
 * Drives the daily lottery screen on a Robolectric host with the choreographer paused and frames
 * 16 ms apart, so time moves only through run and await. open seeds the engine's gem count through
 * its state file, signs in a guest and navigates to the lottery. slot then plants a seeded Random
 * in the fragment so the wheel's stop is known in advance. Assertions read the three visible
 * controls, the wheel's rotation, the score drawable, the tagged result dialog, sound playbacks
 * counted in the sound pool, and the stored draw dates. open, or visit after it, must run before
 * any helper that uses the lottery field.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.GameActivity;
import app.activity.LotteryActivity;
import app.application.GBApplication;
import app.define.SeData;
import app.dialog.LotteryResultGetDialog;
import app.dialog.LotteryResultZeroDialog;
import app.fragment.LotteryFragment;
import app.http.ConnectionManager;
import app.jni.JniBridge;
import app.preference.AppPreferences;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

    /**
     * Tag shared by the get and zero result dialogs.
     */
    private static final String FINISH = "LotteryFinish";

    private Host host;
    private GBApplication app;
    private AppPreferences prefs;
    /**
     * The engine's current date string, compared with stored draw dates to tell today's draws from
     * older ones.
     */
    private String today;
    private FragmentActivity lottery;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        app = (GBApplication) RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        // Set before launch so the app reads them on start; BGM is off while sound effects are
        // counted.
        prefs.setTutorialRequired(false);
        prefs.setNoticeConfirmed(true);
        prefs.setBgmEnabled(false);
        today = JniBridge.nativeGetCurrentDate();
        // Ad loads fill by default; one test turns no-fill on to reach the load-failure dialog.
        RewardedVideoAd.setNoFill(false);
        // A paused choreographer with a fixed 16 ms frame delay makes frames advance only with the
        // host clock, which is why run steps by 16 ms.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Seeds the engine's gems, signs in as a guest, then Top → Start → footer Lottery. */
    private void open(int gem) throws Exception {
        // Written before launch so the file is in place when the engine starts.
        Files.write(new File(app.getFilesDir(), "engine_state.txt").toPath(), ("gem=" + gem + "\n").getBytes());
        host.launch();
        host.run(Duration.ofSeconds(3));
        // Signs in through ConnectionManager directly rather than through the login UI.
        guest();
        click(host.activity().findViewById(R.id.buttonStart));
        visit();
    }

    private void guest() {
        boolean[] done = {false};
        // The one-element array lets the callback set a flag that the await can read.
        new ConnectionManager(app, null).postGuestUser((success, data) -> done[0] = true);
        await(() -> done[0]);
    }

    /** host.await with the clock moving: a pending frame's sync barrier holds posted answers. */
    private void await(BooleanSupplier condition) {
        host.await(() -> {
            host.run(Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
    }

    private void visit() {
        click(host.activity().findViewById(R.id.buttonLottery));
        assertTrue(host.activity() instanceof LotteryActivity);
        // Kept for view and dialog lookups until the next visit replaces it.
        lottery = (FragmentActivity) host.activity();
    }

    private void leave() {
        lottery.onBackPressed();
        run(100);
        // Back from the lottery must return to GameActivity.
        assertTrue(host.activity() instanceof GameActivity);
    }

    /** The clock in frame steps: one long idle skips the timers' ticks while a frame is pending. */
    private void run(long ms) {
        // Steps until t reaches ms, so run(100) makes seven 16 ms steps (112 ms) and run(9000)
        // makes 563.
        for (long t = 0; t < ms; t += 16) {
            host.run(Duration.ofMillis(16));
        }
    }

    private void click(View view) {
        view.performClick();
        run(100);
    }

    private View view(int id) {
        return lottery.findViewById(id);
    }

    /** Which of Start, the ad draw's result button and the finished text show. */
    private String screen() {
        String shown = "";
        // Order is Start, result button, finished text; "-+-" means only the ad draw's result
        // button shows, and "---" means none does.
        for (int id : new int[] {R.id.buttonStart, R.id.buttonLotteryResult, R.id.outlineTextViewLotteryFinished}) {
            shown += view(id).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        return shown;
    }

    private float angle() {
        // Modulo 360 drops full turns; each slot stops at slot × 45 degrees, so slot 3 stops at
        // 135.
        return view(R.id.imageViewLottery).getRotation() % 360;
    }

    private int score() {
        // Identifies the score image by the resource id it was created from.
        return shadowOf(((ImageView) view(R.id.imageViewLotteryScore)).getDrawable()).getCreatedFromResId();
    }

    private BaseDialogFragment dialog(String tag) {
        return (BaseDialogFragment) lottery.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String count() {
        // Used only on the get dialog; the payout test skips it when the payout is zero.
        return ((TextView) dialog(FINISH).getDialog().findViewById(R.id.outlineTextView)).getText().toString();
    }

    private void close(String tag, int button) {
        // Throws NullPointerException if the tagged dialog is not shown.
        click(dialog(tag).getDialog().findViewById(button));
    }

    /** Seeds the fragment's generator as it does itself, with a seed whose first draw is the slot. */
    private void slot(int slot) throws Exception {
        // Finds the smallest seed whose first nextInt(8) equals the slot, matching the fragment's
        // own draw.
        long seed = 0;
        while (new Random(seed).nextInt(8) != slot) {
            seed++;
        }
        // Replaces the fragment's private random field by reflection; this must happen after the
        // screen opens and before each draw it should steer.
        Field random = LotteryFragment.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(lottery.getSupportFragmentManager().findFragmentById(R.id.layoutFragment), new Random(seed));
    }

    private int plays(SeData se) throws Exception {
        // Reaches the sound manager's private SoundPool; playback counts accumulate over the whole
        // test.
        Field pool = app.getSoundManager().getClass().getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(app.getSoundManager())).getResourcePlaybacks(se.getResId()).size();
    }

    @Test
    public void firstDrawStopsOnTheSlotSendsItsGemsAndClosingTheResultReloadsTheScreen() throws Exception {
        open(100);
        slot(3);
        // Spinning for 900 ms must play the picker tick at least eight times.
        click(view(R.id.buttonStart));
        run(900);
        assertTrue(plays(SeData.PICKER) >= 8);
        // After stop, 2250 ms lets the wheel settle on slot 3 at 135 degrees with the score image
        // for 3, and the result dialog is not shown yet.
        click(view(R.id.buttonStop));
        run(2250);
        assertEquals(135f, angle(), 0);
        assertEquals(R.drawable.lottery_get_3, score());
        assertNull(dialog(FINISH));

        // Later the gems reach 100 + 3 = 103, today is stored as the draw date, and the get dialog
        // shows 3 with an animated light and one level-up sound.
        run(1500);
        await(() -> JniBridge.nativeGetGem() == 103);
        assertEquals(today, prefs.getLotteryDate());
        assertTrue(dialog(FINISH) instanceof LotteryResultGetDialog);
        assertEquals("3", count());
        assertNotNull(dialog(FINISH).getDialog().findViewById(R.id.imageViewLight).getAnimation());
        assertEquals(1, plays(SeData.LEVELUP));

        // Nothing of the three shows under the dialog; closing it reloads into the ad-draw state
        // with the wheel still at 135.
        assertEquals("---", screen());
        close(FINISH, R.id.buttonBack);
        assertEquals("-+-", screen());
        assertEquals(135f, angle(), 0);
        leave();
        // The game screen's gem label shows the new count after leaving.
        assertEquals("103", ((TextView) host.activity().findViewById(R.id.outlineTextViewGem)).getText().toString());
    }

    @Test
    public void zeroPayoutStampsTheDayUnderItsDrawsKeyAndShowsTheZeroDialog() throws Exception {
        open(100);
        // Slot 4 pays 0: running 9000 ms without pressing stop ends at 180 degrees, shows the zero
        // dialog and stores only the normal draw's date.
        slot(4);
        click(view(R.id.buttonStart));
        run(9000);
        assertEquals(180f, angle(), 0);
        assertTrue(dialog(FINISH) instanceof LotteryResultZeroDialog);
        assertEquals(today, prefs.getLotteryDate());
        assertNull(prefs.getAdLotteryDate());
        assertEquals(1, plays(SeData.GETZERO));

        close(FINISH, R.id.buttonBack);
        // The result button starts the ad draw; the slot is seeded before the ad dialog is
        // dismissed, since the spin begins when the ad ends.
        click(view(R.id.buttonLotteryResult));
        slot(4);
        ShadowDialog.getLatestDialog().dismiss();
        run(9000);
        assertTrue(dialog(FINISH) instanceof LotteryResultZeroDialog);
        // A zero ad draw also stores its own date, ends in the finished state, and leaves the gems
        // at 100.
        assertEquals(today, prefs.getAdLotteryDate());
        close(FINISH, R.id.buttonBack);
        assertEquals("--+", screen());
        assertEquals(100, JniBridge.nativeGetGem());
    }

    @Test
    public void secondVisitIsTheAdDrawAndAThirdShowsTheFinishedResult() throws Exception {
        // Today's draw date sends the first visit straight to the ad draw.
        prefs.setLotteryDate(today);
        open(100);
        assertEquals("-+-", screen());
        // With no fill the load fails at once: no Indicator appears, and a load-failed dialog is
        // closed with its left button.
        RewardedVideoAd.setNoFill(true);
        click(view(R.id.buttonLotteryResult));
        assertNull(dialog("Indicator"));
        close("RewardedVideoLoadFailed", R.id.buttonLeft);

        RewardedVideoAd.setNoFill(false);
        click(view(R.id.buttonLotteryResult));
        // With fill the Indicator and the ad dialog show; dismissing the ad removes the Indicator
        // and leaves the spinning state.
        assertNotNull(dialog("Indicator"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        slot(1);
        ShadowDialog.getLatestDialog().dismiss();
        run(100);
        assertNull(dialog("Indicator"));
        assertEquals("---", screen());
        // Slot 1 pays 1, so the gems go from 100 to 101, stored under the ad date.
        click(view(R.id.buttonStop));
        run(3700);
        await(() -> JniBridge.nativeGetGem() == 101);
        assertEquals(today, prefs.getAdLotteryDate());
        close(FINISH, R.id.buttonBack);
        leave();

        // A third visit shows the finished text, with the wheel at 45 degrees and the score for 1.
        visit();
        assertEquals("--+", screen());
        assertEquals(45f, angle(), 0);
        assertEquals(R.drawable.lottery_get_1, score());
    }

    @Test
    public void pauseDuringASpinHoldsWheelAndTicksAndResumeContinuesThem() throws Exception {
        open(100);
        slot(0);
        click(view(R.id.buttonStart));
        run(400);
        // A pause followed at once by resume must not stop the spin; the later real pause must
        // freeze both the angle and the ticks across 1000 ms.
        host.current.pause().resume();
        run(500);
        host.current.pause();
        run(200);
        float angle = angle();
        int ticks = plays(SeData.PICKER);
        run(1000);
        assertEquals(angle, angle(), 0);
        assertEquals(ticks, plays(SeData.PICKER));

        // After resuming, another quick pause and resume, then 2000 ms, the wheel has moved.
        host.current.resume();
        run(50);
        host.current.pause().resume();
        run(2000);
        assertTrue(angle() != angle);
        host.current.pause();
        run(200);
        ticks = plays(SeData.PICKER);
        run(1000);
        assertEquals(ticks, plays(SeData.PICKER));

        // After the last resume, ticks return, at least four in 500 ms, and keep coming until slot
        // 0's get dialog appears.
        host.current.resume();
        ticks = plays(SeData.PICKER);
        run(500);
        assertTrue(plays(SeData.PICKER) - ticks >= 4);
        run(1500);
        ticks = plays(SeData.PICKER);
        run(800);
        assertTrue(plays(SeData.PICKER) > ticks);
        await(() -> dialog(FINISH) instanceof LotteryResultGetDialog);
    }

    @Test
    public void backAndTheBackArrowLeave() throws Exception {
        open(100);
        // The on-screen back arrow returns to GameActivity; visit then leave covers system back.
        click(view(R.id.buttonBackArrow));
        assertTrue(host.activity() instanceof GameActivity);
        visit();
        leave();
    }

    @Test
    public void payoutTableGivesEachSlotItsGems() throws Exception {
        // Gems per slot 0–7; slot i's wheel angle is i × 45.
        int[] payout = {10, 1, 2, 3, 0, 3, 2, 1};
        // Starting from 0 gems makes the running sum the expected total, for example 10 + 1 + 2 =
        // 13 after slots 0, 1 and 2.
        open(0);
        int gem = 0;
        for (int i = 0; i < 8; i++) {
            if (i > 0) {
                // Clearing the stored date before closing the previous result lets the reload
                // offer a normal draw again.
                prefs.setLotteryDate(null);
                guest();
                close(FINISH, R.id.buttonBack);
            }
            slot(i);
            click(view(R.id.buttonStart));
            run(9000);
            // Copied into a local because the lambda needs an effectively final value.
            int expected = gem += payout[i];
            await(() -> JniBridge.nativeGetGem() == expected);
            assertEquals(i * 45f, angle(), 0);
            // Looks up lottery_get_N by name so the score image matches the payout, including
            // lottery_get_0.
            assertEquals(app.getResources().getIdentifier("lottery_get_" + payout[i], "drawable", app.getPackageName()), score());
            assertEquals(payout[i] == 0, dialog(FINISH) instanceof LotteryResultZeroDialog);
            assertTrue(payout[i] == 0 || count().equals(String.valueOf(payout[i])));
        }
    }

    @Test
    public void sameDayRoutingTakesOnlyTodaysDates() throws Exception {
        // Dates from another day are ignored, so Start shows even with a stored result.
        prefs.setLotteryDate("20000101");
        prefs.setAdLotteryDate("20000101");
        prefs.setLotteryResult(3);
        open(100);
        assertEquals("+--", screen());
        leave();

        // Only today's draw date moves the screen to the ad draw, with the wheel at the stored
        // result: 3 × 45 = 135.
        prefs.setLotteryDate(today);
        visit();
        assertEquals("-+-", screen());
        assertEquals(135f, angle(), 0);
        leave();

        // With both dates set to today, the finished state shows the stored result's score.
        prefs.setAdLotteryDate(today);
        visit();
        assertEquals("--+", screen());
        assertEquals(R.drawable.lottery_get_3, score());
    }
}
