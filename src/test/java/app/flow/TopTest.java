/*
 * Covers the top screen: the point wheels, the buttons that open other screens, the guest friend
 * restriction, and background music. setUp turns off the tutorial and writes an engine state file
 * with 1234567 points before any launch. openTop then starts the app, waits out the splash, and
 * returns the top activity. Digits are read from each NumberWheelView's current item, music from
 * the BGM manager's private player field, and tap sounds from the sound manager's SoundPool
 * playback record.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.v4.app.FragmentActivity;

import app.activity.ExchangeActivity;
import app.activity.HelpActivity;
import app.activity.InfoActivity;
import app.activity.RankingActivity;
import app.activity.SettingsActivity;
import app.activity.SnsActivity;
import app.activity.TopActivity;
import app.application.GBApplication;
import app.define.DialogCode;
import app.define.SeData;
import app.fragment.TopFragment;
import app.preference.AppPreferences;
import app.wheel.lib.number.NumberWheelView;

import com.jalmetor.gomipoi.R;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TopTest {

    private Host host;
    private AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Context context = RuntimeEnvironment.getApplication();
        preferences = new AppPreferences(context);
        preferences.setTutorialRequired(false);
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "engine_state.txt"))) {
            writer.write("point=1234567\n");
        }
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private FragmentActivity openTop() {
        host.launch();
        host.run(Duration.ofSeconds(3));
        assertTrue(host.activity() instanceof TopActivity);
        return (FragmentActivity) host.activity();
    }

    private TopFragment fragment() {
        return (TopFragment) ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentById(R.id.layoutFragment);
    }

    private int digit(int id) {
        return ((NumberWheelView) host.activity().findViewById(id)).getCurrentItem();
    }

    private MediaPlayer bgmPlayer() throws ReflectiveOperationException {
        Object manager = ((GBApplication) RuntimeEnvironment.getApplication()).getBgmManager();
        Field player = manager.getClass().getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(manager);
    }

    @Test
    public void pointWheelShowsThePointsTheEngineReportsAfterTheServerTimeCheck() {
        openTop();
        // Waits until the millions wheel shows 1, which happens only after the points arrive. The
        // extra two seconds let the other wheels finish turning.
        host.await(() -> digit(R.id.wheel1000000) == 1);
        host.run(Duration.ofSeconds(2));
        int[] wheels = {R.id.wheel1, R.id.wheel10, R.id.wheel100, R.id.wheel1000, R.id.wheel10000, R.id.wheel100000, R.id.wheel1000000, R.id.wheel10000000};
        // Reading 1234567 from the ones wheel upward gives 7, 6, 5, 4, 3, 2, 1, and the
        // ten-millions wheel shows 0.
        int[] expected = {7, 6, 5, 4, 3, 2, 1, 0};
        for (int i = 0; i < wheels.length; i++) {
            assertEquals(expected[i], digit(wheels[i]));
        }
    }

    @Test
    public void withoutTheServerTheEngineIsNotToldTheTime() throws Exception {
        // Stopping the host before launch leaves no server to answer, so the millions wheel stays
        // at 0.
        host.stop();
        openTop();
        host.run(Duration.ofSeconds(2));
        assertEquals(0, digit(R.id.wheel1000000));
    }

    @Test
    public void buttonsOpenTheirScreensWithTheTapSound() throws Exception {
        FragmentActivity top = openTop();
        int[] buttons = {R.id.buttonRanking, R.id.buttonExchange, R.id.buttonSettings, R.id.buttonHelp, R.id.buttonInfo, R.id.layoutSns};
        Class<?>[] screens = {RankingActivity.class, ExchangeActivity.class, SettingsActivity.class, HelpActivity.class, InfoActivity.class, SnsActivity.class};
        GBApplication app = (GBApplication) RuntimeEnvironment.getApplication();
        for (int i = 0; i < buttons.length; i++) {
            // Each click must play YES exactly once before the new screen opens. After that screen
            // finishes, the same top activity returns unlocked, with music still playing.
            int before = yesPlays(app);
            top.findViewById(buttons[i]).performClick();
            assertEquals(before + 1, yesPlays(app));
            host.run(Duration.ofMillis(100));
            assertTrue(screens[i].isInstance(host.activity()));
            host.activity().finish();
            host.run(Duration.ofMillis(100));
            assertSame(top, host.activity());
            assertFalse(fragment().isTouchLocked());
            assertTrue(bgmPlayer().isPlaying());
        }
    }

    /**
     * SoundPool's shadow records each play by resource, so counting the YES entries gives the
     * number of taps so far.
     */
    private int yesPlays(GBApplication app) throws ReflectiveOperationException {
        Field pool = app.getSoundManager().getClass().getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(app.getSoundManager())).getResourcePlaybacks(SeData.YES.getResId()).size();
    }

    @Test
    public void friendButtonTellsAGuestToRegister() {
        // The last argument true stores the account as a guest.
        preferences.setAccount("g123", "pw", true);
        FragmentActivity top = openTop();
        top.findViewById(R.id.buttonFriend).performClick();
        host.run(Duration.ofMillis(100));
        assertNotNull(top.getSupportFragmentManager().findFragmentByTag(DialogCode.GuestLimitedFuncFriend.name()));
    }

    @Test
    public void normalBgmPlaysOnTheTopScreenAndFollowsTheSetting() throws Exception {
        openTop();
        assertTrue(bgmPlayer().isPlaying());

        // Pausing releases the player. With BGM turned off while paused, resuming creates no
        // player.
        host.current.pause();
        assertNull(bgmPlayer());
        preferences.setBgmEnabled(false);
        host.current.resume();
        assertNull(bgmPlayer());
    }
}
