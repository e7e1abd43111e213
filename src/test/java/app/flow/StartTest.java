/*
 * Checks the splash screen timing. The splash stays for three seconds, then opens the tutorial
 * when it is required and the top screen otherwise, and finishes itself. host.launch returns the
 * splash activity, host.run advances the clock, and host.current pauses and resumes the running
 * activity.
 */
package app.flow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.activity.TopActivity;
import app.activity.TutorialActivity;
import app.application.GBApplication;
import app.preference.AppPreferences;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstRunOpensTheTutorialAfterThreeSecondsAndDropsTheSplash() {
        Activity splash = host.launch();
        // Screen size is already recorded on the application by the time launch returns.
        assertFalse(((GBApplication) splash.getApplication()).isScreenSizeUnset());

        // At 2900 ms the splash is still shown, and 200 ms more crosses the three-second mark.
        host.run(Duration.ofMillis(2900));
        assertSame(splash, host.activity());

        host.run(Duration.ofMillis(200));
        assertTrue(host.activity() instanceof TutorialActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutTheTutorialTheSplashOpensTheTopScreen() {
        new AppPreferences(RuntimeEnvironment.getApplication()).setTutorialRequired(false);
        host.launch();
        host.run(Duration.ofSeconds(3));
        assertTrue(host.activity() instanceof TopActivity);
    }

    @Test
    public void pausingTheSplashStopsTheTimerAndResumingRestartsIt() {
        Activity splash = host.launch();
        host.run(Duration.ofSeconds(2));
        // Pausing at two seconds stops the timer, so five more seconds change nothing. Resuming
        // starts a full three seconds again, not the remaining one, as the 2900 ms check shows.
        host.current.pause();
        host.run(Duration.ofSeconds(5));
        assertSame(splash, host.activity());

        host.current.resume();
        assertFalse(((GBApplication) splash.getApplication()).isScreenSizeUnset());
        host.run(Duration.ofMillis(2900));
        assertSame(splash, host.activity());
        host.run(Duration.ofMillis(200));
        assertTrue(host.activity() instanceof TutorialActivity);
    }
}
