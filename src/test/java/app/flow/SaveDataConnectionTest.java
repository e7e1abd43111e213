/*
 * Checks that the results of save requests made through the host's save data service reach the
 * game event listener installed on the application. setUp boots the app past the splash to the top
 * screen. It then replaces the listener with one that records each callback as a short tag in
 * events, and any save param in params in the order they arrive. Tests wait for a tag with
 * host.await and then inspect the recorded params.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.application.GBApplication;
import app.application.GameEventListener;
import app.data.http.GomipoiGameSaveParam;
import app.http.ConnectionManager;
import app.preference.AppPreferences;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.GameServerStub;

/** SaveDataService's events reach GBApplication's game listener through SaveDataConnection. */
@RunWith(RobolectricTestRunner.class)
public class SaveDataConnectionTest {

    private Host host;
    private final List<String> events = new ArrayList<>();
    private final List<GomipoiGameSaveParam> params = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        GBApplication app = (GBApplication) RuntimeEnvironment.getApplication();
        // With the tutorial off, the three-second splash leads to the top screen, not the
        // tutorial.
        new AppPreferences(app).setTutorialRequired(false);
        host.launch();
        host.run(Duration.ofSeconds(3));
        // The listener is installed only after startup has settled, so any callbacks fired during
        // launch are not recorded.
        app.setEventListener(new GameEventListener() {
            @Override
            public void onRefresh() {
                events.add("refresh");
            }

            @Override
            public void onRetryPending(ConnectionManager.RetryData retryData) {
                events.add("retry");
            }

            @Override
            public void onSyncCompleted() {
                events.add("sync");
            }

            @Override
            public void onSaveCompleted(GomipoiGameSaveParam param) {
                events.add("saved");
                params.add(param);
            }

            @Override
            public void onSaveFailed(GomipoiGameSaveParam param) {
                events.add("failed");
                params.add(param);
            }
        });
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void saveSuccessAndFailureReachTheGame() {
        // No guest user exists yet, so this first save fails. The listener's param has status 0
        // while the caller's param ends at status 1, which means the failure callback receives a
        // different object from the one passed in.
        GomipoiGameSaveParam param = new GomipoiGameSaveParam(10, 5, 2, "");
        host.saveDataService.saveGameData(param, null);
        host.await(() -> events.contains("failed"));
        assertEquals(0, params.get(0).status);
        assertEquals(1, param.status);

        // Registering a guest through a ConnectionManager built with a null second argument lets
        // the same param then save successfully.
        new ConnectionManager(RuntimeEnvironment.getApplication(), null).postGuestUser((success, data) -> events.add("guest"));
        host.await(() -> events.contains("guest"));
        host.saveDataService.saveGameData(param, null);
        host.await(() -> events.contains("saved"));
        // Identity check: on success the caller's own instance is handed back, unlike the failure
        // path above.
        assertTrue(params.get(1) == param);
    }

    @Test
    public void lostAndRestoredConnectionReachTheGameAsRetryAndSync() throws Exception {
        // The port is kept so a new stub can take over the same address. With the server stopped,
        // the next save ends in a retry-pending callback.
        int port = host.server.getPort();
        host.server.stop();
        host.saveDataService.saveGameData(new GomipoiGameSaveParam(1, 1, 1, ""), null);
        host.await(() -> events.contains("retry"));

        // A stub restarted on the same port lets the next save finish with the sync callback. The
        // finally block stops this stub even if the wait fails.
        GameServerStub again = GameServerStub.start(port);
        try {
            host.saveDataService.saveGameData(new GomipoiGameSaveParam(1, 1, 1, ""), null);
            host.await(() -> events.contains("sync"));
        } finally {
            again.stop();
        }
    }
}
