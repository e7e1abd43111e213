/*
 * Drives the settings screen end to end. A member or guest account is stored in preferences, the
 * app is launched past the splash to the top screen, and Settings is opened. The rows, switches,
 * registration form and logout are then exercised through real clicks. Helpers read the shown
 * fragment from the layoutFragment container and find dialogs by using the DialogCode name as the
 * fragment tag. Every click is followed by a short host run so posted work settles before the next
 * check. Private fields of the sound managers are read by reflection to tell whether music plays
 * and which effects were played.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.activity.ContactActivity;
import app.activity.LoginActivity;
import app.activity.SettingsActivity;
import app.activity.TopActivity;
import app.application.GBApplication;
import app.data.SettingsItem;
import app.define.DialogCode;
import app.define.SeData;
import app.dialog.MessageDialog;
import app.fragment.RegisterFragment;
import app.fragment.SettingsFragment;
import app.preference.AppPreferences;
import app.sound.BgmManager;

import com.jalmetor.gomipoi.R;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Host host;
    private AppPreferences preferences;
    private GBApplication app;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        app = (GBApplication) RuntimeEnvironment.getApplication();
        preferences = new AppPreferences(app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Always returns the current foreground activity, so helpers follow screen changes instead of
     * holding an old one.
     */
    private FragmentActivity activity() {
        return (FragmentActivity) host.activity();
    }

    private Fragment shown() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.layoutFragment);
    }

    /**
     * Looks the dialog up by the fragment tag equal to the DialogCode constant's name; returns
     * null when none is shown.
     */
    private MessageDialog dialog(DialogCode code) {
        return (MessageDialog) activity().getSupportFragmentManager().findFragmentByTag(code.name());
    }

    /**
     * The 100 ms run after each click lets queued UI work and activity starts complete before the
     * caller asserts.
     */
    private void click(int id) {
        activity().findViewById(id).performClick();
        host.run(Duration.ofMillis(100));
    }

    /**
     * Clicks a button inside the dialog's own view tree, which is separate from the activity's
     * views.
     */
    private void answer(DialogCode code, int button) {
        dialog(code).getDialog().findViewById(button).performClick();
        host.run(Duration.ofMillis(100));
    }

    // Top with the stored account, or a guest made on the login screen, then Settings.
    private void openSettings(boolean viaGuestLogin) {
        // The guest path keeps the tutorial on, so launching reaches the tutorial pager, whose
        // page 5 holds the guest button. Guest creation is asynchronous, so the test waits until
        // the top screen is shown.
        preferences.setTutorialRequired(viaGuestLogin);
        host.launch();
        host.run(Duration.ofSeconds(3));
        if (viaGuestLogin) {
            ((ViewPager) activity().findViewById(R.id.viewPager)).setCurrentItem(5, false);
            host.run(Duration.ofMillis(100));
            click(R.id.buttonGuest);
            answer(DialogCode.LoginGuestConfirm, R.id.buttonLeft);
            host.await(() -> host.activity() instanceof TopActivity);
        }
        click(R.id.buttonSettings);
        assertTrue(host.activity() instanceof SettingsActivity);
    }

    private ListView list() {
        return activity().findViewById(R.id.listView);
    }

    /**
     * Titles come from the adapter's SettingsItem objects, so their order matches list positions.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            titles.add(((SettingsItem) list().getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /**
     * Child views are indexed from the first visible row, so this maps a title to its row only
     * while the list sits at the top. An unknown title gives -1 and a null row.
     */
    private View row(String title) {
        return list().getChildAt(titles().indexOf(title));
    }

    private String description(String title) {
        return ((TextView) row(title).findViewById(R.id.textViewDescript)).getText().toString();
    }

    /**
     * performItemClick calls the list's item click listener with the row view and its position,
     * the same route a touch takes.
     */
    private void tap(String title) {
        int position = titles().indexOf(title);
        list().performItemClick(list().getChildAt(position), position, position);
        host.run(Duration.ofMillis(100));
    }

    /**
     * Reads a private field declared on the exact runtime class; getDeclaredField does not find
     * inherited fields.
     */
    private Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Fills in account, ID and password, then submits. The click helper's short run gives
     * validation time to show its dialog.
     */
    private void fill(String account, String id, String password) {
        ((EditText) activity().findViewById(R.id.editTextAccount)).setText(account);
        ((EditText) activity().findViewById(R.id.editTextId)).setText(id);
        ((EditText) activity().findViewById(R.id.editTextPass)).setText(password);
        click(R.id.buttonRegist);
    }

    @Test
    public void rowsForMemberAndGuestLicenseInPlaceAndContact() {
        // A stored account with the last flag false yields a logout row. The guest account set
        // later yields the registration row in the same slot.
        preferences.setAccount("player1", "pass123", false);
        openSettings(false);
        assertEquals(Arrays.asList("ログインID", "アプリバージョン", "BGM", "SE", "お問い合わせ", "ログアウト", "Open Source License"), titles());
        assertEquals("player1", description("ログインID"));
        assertEquals("v.1.0.0", description("アプリバージョン"));
        SettingsFragment fragment = (SettingsFragment) shown();
        // Tapping the login ID and BGM rows must leave the fragment's touch lock released.
        tap("ログインID");
        tap("BGM");
        assertFalse(fragment.isTouchLocked());
        WebView license = activity().findViewById(R.id.webView);
        // The license row reveals the WebView inside this screen with a bundled asset page, rather
        // than starting a new activity.
        tap("Open Source License");
        assertEquals(View.VISIBLE, license.getVisibility());
        assertEquals("file:///android_asset/license/license.html", shadowOf(license).getLastLoadedUrl());
        assertFalse(fragment.isTouchLocked());
        // The contact row starts a separate activity whose WebView loads the contact page.
        tap("お問い合わせ");
        assertTrue(host.activity() instanceof ContactActivity);
        assertEquals("https://web.app.example/app/contact", shadowOf((WebView) activity().findViewById(R.id.webView)).getLastLoadedUrl());

        preferences.setAccount("g1", "pw", true);
        // Starting SettingsActivity again rebuilds the list from the updated preferences.
        host.start(SettingsActivity.class, new android.content.Intent(app, SettingsActivity.class));
        assertEquals(Arrays.asList("ログインID", "アプリバージョン", "BGM", "SE", "お問い合わせ", "会員登録", "Open Source License"), titles());
    }

    @Test
    public void switchesStoreTheirFlagsDriveTheMusicAndSilenceTheSe() throws Exception {
        openSettings(false);
        // The BGM switch stores its flag and acts at once. Off releases the player so the field
        // becomes null, and on creates a new player that is playing.
        Switch bgm = row("BGM").findViewById(R.id.switchView);
        assertTrue(bgm.isChecked());
        assertTrue(((MediaPlayer) field(app.getBgmManager(), "player")).isPlaying());
        bgm.setChecked(false);
        assertFalse(preferences.isBgmEnabled());
        assertNull(field(app.getBgmManager(), "player"));
        bgm.setChecked(true);
        assertTrue(preferences.isBgmEnabled());
        assertTrue(((MediaPlayer) field(app.getBgmManager(), "player")).isPlaying());

        ((Switch) row("SE").findViewById(R.id.switchView)).setChecked(false);
        assertFalse(preferences.isSeEnabled());
        activity().finish();
        host.run(Duration.ofMillis(100));
        SoundPool pool = (SoundPool) field(app.getSoundManager(), "soundPool");
        int played = shadowOf(pool).getResourcePlaybacks(SeData.YES.getResId()).size();
        click(R.id.buttonHelp);
        assertEquals(played, shadowOf(pool).getResourcePlaybacks(SeData.YES.getResId()).size());

        // Calling forceStop twice in a row must not throw, and requestPlay afterwards still starts
        // music. releasePlay drops the player entirely.
        BgmManager manager = app.getBgmManager();
        manager.forceStop();
        manager.forceStop();
        manager.requestPlay();
        assertTrue(((MediaPlayer) field(manager, "player")).isPlaying());
        manager.releasePlay();
        assertNull(field(manager, "player"));
    }

    @Test
    public void registrationChecksRunInOrderAndFiltersDropChunks() {
        preferences.setAccount("g1", "pw", true);
        openSettings(false);
        // Only a guest sees the registration row, which swaps RegisterFragment into the same
        // container.
        tap("会員登録");
        assertTrue(shown() instanceof RegisterFragment);
        // Each row holds account, ID, password and the expected dialog. Later inputs in the
        // earlier rows would also fail (ID "abc" beside the long account, password "a" beside the
        // five-character ID). Only the first dialog appears, which shows the checks run in order:
        // missing input first, then account length, then ID length, then password length. Two
        // spaces count as missing input, and 21 characters are too many for the account and the
        // password.
        Object[][] cases = {
                {"  ", "abcdef", "abcdef", DialogCode.InputShortage},
                {"123456789012345678901", "abc", "abc", DialogCode.InputAccountOverTextLength},
                {"name", "abc12", "a", DialogCode.InputUserIdOverTextLength},
                {"name", "abcdef", "123456789012345678901", DialogCode.InputPasswordOverTextLength},
        };
        for (Object[] c : cases) {
            fill((String) c[0], (String) c[1], (String) c[2]);
            assertNotNull(String.valueOf(c[3]), dialog((DialogCode) c[3]));
            // Closing each dialog must release the touch lock so the next submit can run.
            answer((DialogCode) c[3], R.id.buttonLeft);
            assertFalse(((RegisterFragment) shown()).isTouchLocked());
        }
        // The input filters drop a whole appended chunk that contains a disallowed character, so
        // earlier text is kept. For the ID, the x in "-x" is dropped together with the hyphen.
        EditText account = activity().findViewById(R.id.editTextAccount);
        account.setText("ab");
        account.append("\uD83D\uDE00");
        EditText id = activity().findViewById(R.id.editTextId);
        id.setText("ab1");
        id.append("-x");
        assertEquals("ab", account.getText().toString());
        assertEquals("ab1", id.getText().toString());
    }

    @Test
    public void guestRegistersWithAFreeIdThenLogoutAsksAndLeaves() {
        // The stub server already holds this ID. The first attempt therefore returns the ID-taken
        // error, and the user stays a guest.
        host.server.addAccount("taken1", "pass123");
        openSettings(true);
        tap("会員登録");
        fill("ななし", "taken1", "secret1");
        host.await(() -> dialog(DialogCode.ERROR) != null);
        assertEquals(activity().getString(R.string.regist_message_id_taken),
                ((TextView) dialog(DialogCode.ERROR).getDialog().findViewById(R.id.textViewMessage)).getText().toString());
        answer(DialogCode.ERROR, R.id.buttonLeft);
        assertTrue(preferences.isGuest());

        // A free ID succeeds asynchronously, and the extra second lets the screen go back from the
        // form to the settings list.
        fill("ななし", "newname1", "secret1");
        host.await(() -> !preferences.isGuest());
        host.run(Duration.ofSeconds(1));
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals("newname1", preferences.getLoginId());
        // Once the account is a member, row 5 becomes logout.
        assertEquals("ログアウト", titles().get(5));
        assertEquals("newname1", description("ログインID"));
        activity().finish();
        host.run(Duration.ofMillis(100));
        // Back on the top screen, the friend button no longer shows the guest-only dialog.
        FragmentActivity top = activity();
        click(R.id.buttonFriend);
        assertNull(top.getSupportFragmentManager().findFragmentByTag(DialogCode.GuestLimitedFuncFriend.name()));
        host.start(SettingsActivity.class, new android.content.Intent(app, SettingsActivity.class));

        tap("ログアウト");
        // In the logout confirm, the right button cancels: the ID stays and touch is unlocked. The
        // left button clears the ID to empty and the session token to null, and ends on the login
        // screen.
        answer(DialogCode.LogoutConfirm, R.id.buttonRight);
        assertEquals("newname1", preferences.getLoginId());
        assertFalse(((SettingsFragment) shown()).isTouchLocked());
        tap("ログアウト");
        answer(DialogCode.LogoutConfirm, R.id.buttonLeft);
        host.await(() -> host.activity() instanceof LoginActivity);
        assertEquals("", preferences.getLoginId());
        assertNull(preferences.getSessionToken());
    }
}
