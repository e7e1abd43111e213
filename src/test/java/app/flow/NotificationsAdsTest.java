/*
 * Covers push notifications, token registration, interstitial ads and the picture grid adapter
 * under Robolectric. Services and activities are either built directly with Robolectric or
 * launched through the host, whose clock is advanced to let posted work run. Private fields are
 * read by reflection where no getter exists. Tests share only the host, the application and the
 * preferences made in setUp, where the tutorial is turned off before any launch.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import app.activity.InfoActivity;
import app.activity.TopActivity;
import app.adapter.PictureAdapter;
import app.application.GBApplication;
import app.define.DialogCode;
import app.dialog.MessageDialog;
import app.notification.GBMessagingService;
import app.notification.InstanceIDListenerService;
import app.preference.AppPreferences;
import app.sound.BgmManager;

import com.a.a.e;
import com.google.android.gms.ads.AdActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.jalmetor.gomipoi.R;
import com.jalmetor.gomipoi.SplashActivity;

import host.Host;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdInterstitialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAdsTest {

    private Host host;
    private GBApplication app;
    private AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        app = (GBApplication) RuntimeEnvironment.getApplication();
        preferences = new AppPreferences(app);
        preferences.setTutorialRequired(false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Object field(Object owner, String name) throws ReflectiveOperationException {
        // Finds only fields declared on the object's own class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private Activity nend(int spotId) {
        // setup runs the activity through create, start and resume with the spot id in its intent.
        return Robolectric.buildActivity(NendAdInterstitialActivity.class, new Intent().putExtra("ARGS_SPOT_ID", spotId)).setup().get();
    }

    @Test
    public void messageBecomesANotificationWhoseTapOpensInfo() {
        GBMessagingService service = Robolectric.buildService(GBMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", "hello body"));
        // A message with a null body yields no notification, so only one of the two is posted.
        service.onMessageReceived(new RemoteMessage("sender", null));
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("sender", all.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello body", all.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The tap target is read from the shadow's saved intent.
        assertEquals(InfoActivity.class.getName(), shadowOf(all.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void splashStartedFromANotificationShowsInfoOnce() {
        // The "from" extra marks the launch as coming from a notification.
        host.start(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra("from", "sender"));
        host.run(Duration.ofSeconds(3));
        host.run(Duration.ofMillis(100));
        // After the splash delay Info shows; finishing it must leave Top, so Info is shown only
        // once.
        assertTrue(host.activity() instanceof InfoActivity);
        host.activity().finish();
        host.run(Duration.ofMillis(100));
        host.run(Duration.ofMillis(100));
        assertTrue(host.activity() instanceof TopActivity);
    }

    @Test
    public void refreshedTokenIsRegisteredWhenAScreenResumes() {
        preferences.setTutorialRequired(true);
        host.launch();
        host.run(Duration.ofSeconds(3));
        ((ViewPager) host.activity().findViewById(R.id.viewPager)).setCurrentItem(5, false);
        host.run(Duration.ofMillis(100));
        host.activity().findViewById(R.id.buttonGuest).performClick();
        host.run(Duration.ofMillis(100));
        ((MessageDialog) ((FragmentActivity) host.activity()).getSupportFragmentManager()
                .findFragmentByTag(DialogCode.LoginGuestConfirm.name())).getDialog().findViewById(R.id.buttonLeft).performClick();
        host.await(() -> host.activity() instanceof TopActivity);

        // A refresh stores the token, marks it updated and holds it as pending in the application.
        Robolectric.buildService(InstanceIDListenerService.class).create().get().onTokenRefresh();
        assertNotNull(preferences.getPushToken());
        assertTrue(preferences.isPushTokenUpdated());
        assertEquals(preferences.getPushToken(), app.getPendingToken());
        // Running the clock alone does not send the pending token; a pause and resume of the
        // current screen sends it, after which it becomes null.
        host.run(Duration.ofMillis(200));
        assertNotNull(app.getPendingToken());
        host.current.pause().resume();
        host.await(() -> app.getPendingToken() == null);
    }

    @Test
    public void interstitialSwitchesTheBgmToAdsAndBackAndReloads() throws Exception {
        host.launch();
        host.run(Duration.ofSeconds(3));
        assertTrue(app.interstitialAd.isLoaded());
        // Showing the ad switches the BGM type to Ads and drops the player; after the ad activity
        // finishes, the type is NORMAL again and playing, and another 100 ms reloads the ad.
        app.showInterstitialAd();
        assertEquals(BgmManager.BgmType.Ads, field(app.getBgmManager(), "bgmType"));
        assertNull(field(app.getBgmManager(), "player"));
        host.run(Duration.ofMillis(100));
        assertTrue(host.activity() instanceof AdActivity);
        host.activity().finish();
        host.run(Duration.ofMillis(100));
        assertTrue(host.activity() instanceof TopActivity);
        assertEquals(BgmManager.BgmType.NORMAL, field(app.getBgmManager(), "bgmType"));
        assertTrue(((MediaPlayer) field(app.getBgmManager(), "player")).isPlaying());
        host.run(Duration.ofMillis(100));
        assertTrue(app.interstitialAd.isLoaded());
    }

    @Test
    public void nendInterstitialClosesByItsButtonOrBackAndAnUnknownSpotFinishesAtOnce() {
        NendAdInterstitial.loadAd(app, "key", 100001);
        Activity shown = nend(100001);
        assertFalse(shown.isFinishing());
        List<View> close = new ArrayList<>();
        // findViewsWithText takes an ArrayList, hence the cast.
        shown.getWindow().getDecorView().findViewsWithText((ArrayList<View>) close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertTrue(shown.isFinishing());

        NendAdInterstitial.loadAd(app, "key", 100002);
        Activity back = nend(100002);
        assertFalse(back.isFinishing());
        back.onBackPressed();
        assertTrue(back.isFinishing());

        // Spot 5 finishes at once when opened, as does 100001 opened again after its ad was
        // closed.
        NendAdInterstitial.loadAd(app, "key", 5);
        assertTrue(nend(5).isFinishing());
        assertTrue(nend(100001).isFinishing());
    }

    @Test
    public void pictureGridTellsTheListenerRedrawsChecksAndIgnoresBlockedTaps() {
        // The same instances serve as set members and as tap records; their paths point into a
        // nonexistent folder.
        List<e> pictures = Arrays.asList(new e(1, "/none/a.jpg"), new e(2, "/none/b.jpg"), new e(3, "/none/c.jpg"));
        PictureAdapter adapter = new PictureAdapter(app, pictures, null);
        Set<e> selected = new HashSet<>();
        List<e> taps = new ArrayList<>();
        // isSelected reads the shared set, so adding on click is what lets the redraw show the
        // check.
        adapter.setSelectionListener(new PictureAdapter.SelectionListener() {
            public boolean isSelected(e info) {
                return selected.contains(info);
            }

            public void onItemClick(e info) {
                taps.add(info);
                selected.add(info);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        activity.setContentView(grid);
        grid.setAdapter(adapter);
        // An exact measure and layout make the grid create its three child views without a window
        // pass.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(3, grid.getChildCount());
        assertFalse(grid.getChildAt(1).findViewById(R.id.imageViewCheck).isSelected());
        grid.getChildAt(1).performClick();
        assertEquals(Arrays.asList(pictures.get(1)), taps);
        // The check shows only after the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getChildAt(1).findViewById(R.id.imageViewCheck).isSelected());
        // After blockClicks a tap on the first cell reaches no listener, so taps stays at one.
        adapter.blockClicks();
        grid.getChildAt(0).performClick();
        assertEquals(1, taps.size());
    }
}
