/*
 * Drives the login screens end to end on a Robolectric host. Each test launches the app, pages to
 * the login activity, then clicks, fills fields and advances the host's clock so posted work and
 * fragment transactions run. The helpers all read the host's current activity and find things
 * through it: the fragment in the layoutFragment container, and dialogs tagged with a DialogCode
 * name. The click-based helpers run the clock 100 ms after each click so results are in place
 * before assertions. The preferences object reads the same application storage the app writes, so
 * stored login state can be checked after a flow ends.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.ContactActivity;
import app.activity.LoginActivity;
import app.activity.TopActivity;
import app.define.DialogCode;
import app.dialog.MessageDialog;
import app.fragment.LoginFragment;
import app.fragment.LoginTopFragment;
import app.preference.AppPreferences;

import com.jalmetor.gomipoi.R;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Host host;
    private AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        host.launch();
        // Lets launch-time work settle before the first screen's pager is looked up.
        host.run(Duration.ofSeconds(3));
        ((android.support.v4.view.ViewPager) host.activity().findViewById(R.id.viewPager)).setCurrentItem(5, false);
        // The run lets the page change take effect; the assertion requires that moving the pager
        // to item 5 without animation ends in LoginActivity, so every test starts there.
        host.run(Duration.ofMillis(100));
        assertTrue(host.activity() instanceof LoginActivity);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private FragmentActivity activity() {
        // The cast is needed because the support fragment manager exists only on FragmentActivity;
        // it throws ClassCastException if the current activity is another type.
        return (FragmentActivity) host.activity();
    }

    private Fragment shown() {
        // Returns null when the container holds no fragment.
        return activity().getSupportFragmentManager().findFragmentById(R.id.layoutFragment);
    }

    private MessageDialog dialog(DialogCode code) {
        // Looks a dialog up by the enum constant's name as its tag; null if it is not shown.
        return (MessageDialog) activity().getSupportFragmentManager().findFragmentByTag(code.name());
    }

    private void click(int id) {
        // Throws NullPointerException if the id is not in the current activity's layout.
        activity().findViewById(id).performClick();
        // The 100 ms run lets the click's posted work and transactions finish before callers
        // assert.
        host.run(Duration.ofMillis(100));
    }

    private void openLoginForm() {
        // The same buttonLogin id opens the form here from the top fragment and submits it again
        // in login(), so this must come first.
        click(R.id.buttonLogin);
        assertTrue(shown() instanceof LoginFragment);
    }

    private void login(String id, String password) {
        openLoginForm();
        ((EditText) activity().findViewById(R.id.editTextId)).setText(id);
        ((EditText) activity().findViewById(R.id.editTextPass)).setText(password);
        // The result is not awaited, so callers wait on the dialog or activity they expect.
        click(R.id.buttonLogin);
    }

    private String message(MessageDialog dialog) {
        // Reads from the dialog's own view, so the dialog must be showing.
        return ((TextView) dialog.getDialog().findViewById(R.id.textViewMessage)).getText().toString();
    }

    @Test
    public void loginFormOpensThroughTheNavigatorAndBackReturns() {
        openLoginForm();
        // Back pops the form and the run lets the pop finish; the lock check shows the top
        // fragment accepts touches again.
        activity().onBackPressed();
        host.run(Duration.ofMillis(100));
        assertTrue(shown() instanceof LoginTopFragment);
        assertFalse(((LoginTopFragment) shown()).isTouchLocked());
    }

    @Test
    public void guestConfirmationStartsGuestPlay() {
        click(R.id.buttonGuest);
        MessageDialog confirm = dialog(DialogCode.LoginGuestConfirm);
        // The left button accepts the confirmation; the next test uses the right one to decline.
        confirm.getDialog().findViewById(R.id.buttonLeft).performClick();
        // Polls rather than running a fixed time, since reaching the top screen takes an unknown
        // number of steps.
        host.await(() -> host.activity() instanceof TopActivity);
        assertTrue(preferences.isGuest());
        assertFalse(preferences.isTutorialRequired());
        // A guest still gets a stored, non-empty login id.
        assertFalse(preferences.getLoginId().isEmpty());
    }

    @Test
    public void declinedGuestConfirmationStaysAndReleasesTheButtons() {
        click(R.id.buttonGuest);
        dialog(DialogCode.LoginGuestConfirm).getDialog().findViewById(R.id.buttonRight).performClick();
        host.run(Duration.ofMillis(100));
        assertTrue(host.activity() instanceof LoginActivity);
        assertFalse(((LoginTopFragment) shown()).isTouchLocked());
    }

    @Test
    public void fieldsTakeOnlyAsciiLettersAndDigits() {
        openLoginForm();
        EditText id = activity().findViewById(R.id.editTextId);
        // The field filters input: "-x" is rejected whole, "Z9" is kept, giving "ab12Z9", and the
        // half-width katakana character below is rejected too.
        id.setText("ab12");
        id.append("-x");
        id.append("Z9");
        assertEquals("ab12Z9", id.getText().toString());
        id.append("ｱ");
        assertEquals("ab12Z9", id.getText().toString());
    }

    @Test
    public void blankFieldShowsInputShortageAndSendsNothing() {
        // Empty password; the absent Indicator fragment shows no request was started.
        login("player1", "");
        assertNotNull(dialog(DialogCode.InputShortage));
        assertNull(activity().getSupportFragmentManager().findFragmentByTag("Indicator"));
        assertTrue(host.activity() instanceof LoginActivity);
    }

    @Test
    public void loginStoresTheAccountAndOpensTheTopScreen() {
        // The host's server must know the account before the form is submitted.
        host.server.addAccount("player1", "pass123");
        openLoginForm();
        ((EditText) activity().findViewById(R.id.editTextId)).setText("player1");
        ((EditText) activity().findViewById(R.id.editTextPass)).setText("pass123");
        // Clicks without running the clock, then executes pending transactions, so the Indicator
        // is caught while the request is still pending.
        activity().findViewById(R.id.buttonLogin).performClick();
        activity().getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity().getSupportFragmentManager().findFragmentByTag("Indicator"));
        host.await(() -> host.activity() instanceof TopActivity);
        assertEquals("player1", preferences.getLoginId());
        assertFalse(preferences.isGuest());
        assertFalse(preferences.isTutorialRequired());

        // Restarting LoginActivity checks that the saved id and password are refilled into the
        // form.
        host.start(LoginActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        openLoginForm();
        assertEquals("player1", ((EditText) activity().findViewById(R.id.editTextId)).getText().toString());
        assertEquals("pass123", ((EditText) activity().findViewById(R.id.editTextPass)).getText().toString());
    }

    @Test
    public void wrongPasswordAndUnknownIdShowErrorsAndReleaseTheForm() {
        host.server.addAccount("player1", "pass123");
        login("player1", "wrong1");
        host.await(() -> dialog(DialogCode.ERROR) != null);
        // The error text tells a wrong password apart from an unknown id; the left button
        // dismisses the dialog, and the form must be unlocked for another try.
        assertEquals(activity().getString(R.string.message_login_failed_password), message(dialog(DialogCode.ERROR)));
        dialog(DialogCode.ERROR).getDialog().findViewById(R.id.buttonLeft).performClick();
        host.run(Duration.ofMillis(100));
        assertFalse(((LoginFragment) shown()).isTouchLocked());

        ((EditText) activity().findViewById(R.id.editTextId)).setText("nobody");
        // The password field still holds "wrong1"; only the id changes, to one the server does not
        // know.
        click(R.id.buttonLogin);
        host.await(() -> dialog(DialogCode.ERROR) != null);
        assertEquals(activity().getString(R.string.message_login_failed_not_found), message(dialog(DialogCode.ERROR)));
        assertTrue(host.activity() instanceof LoginActivity);
    }

    @Test
    public void contactButtonOpensTheForgottenPasswordPage() {
        openLoginForm();
        click(R.id.buttonContact);
        assertTrue(host.activity() instanceof ContactActivity);
        // The loaded page is read through the WebView shadow's last loaded URL.
        assertEquals("https://web.app.example/app/contact/password",
                shadowOf((WebView) host.activity().findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
