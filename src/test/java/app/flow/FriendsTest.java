/*
 * Robolectric tests of the friend features. Most tests launch the app through Host and build
 * accounts on its server with ConnectionManager. They then drive the friend screen, its dialogs
 * and the game surface with clicks and touches, and check both views and server state. setUp skips
 * the tutorial and notice, and start() seeds a fixed cast of three players before each flow. Every
 * wait goes through host.await, so each step sees the result of the one before. The last three
 * tests run without Host and check message dates, message sorting and the friend list's section
 * row directly.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.FriendActivity;
import app.activity.GameActivity;
import app.adapter.FriendListAdapter;
import app.data.http.FriendsForPresentRequestResponse;
import app.data.http.GomipoiFriendsResponse;
import app.data.http.GomipoiGameSaveParam;
import app.data.http.UserSessionsParam;
import app.dialog.FriendMessageDialog;
import app.dialog.SearchFriendDialog;
import app.fragment.FriendQrFragment;
import app.http.ConnectionManager;
import app.http.rxandroid.FriendMessage;
import app.jni.JniBridge;
import app.preference.AppPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalmetor.gomipoi.R;

import host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * One hour in milliseconds, used to build sent_at times in the date test.
     */
    private static final long H = 3600_000L;
    /**
     * Fragment tags used to find the broken-can and friend-search dialogs.
     */
    private static final String CAN = "BrokenGarbageCan", SEARCH = "SearchFriendDialog";

    private Host host;
    private Context app;
    private AppPreferences prefs;
    private ConnectionManager cm;
    private FragmentActivity act;
    /**
     * Filled by start() from server responses; aName and bName are the login ids the server
     * assigns to the guests.
     */
    private String myCode, aName, aCode, bName, bCode;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        // Set before launch so the app reads them at start-up.
        prefs.setTutorialRequired(false);
        prefs.setNoticeConfirmed(true);
        // Used directly by the tests to set up accounts and read server state, alongside the app's
        // own requests.
        cm = new ConnectionManager(app, null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Turns a callback API into a blocking call. The lambda stores the JSON in a one-element
     * array, and host.await runs the app until that slot is non-null, so a response with null data
     * is never taken as an answer.
     */
    private JSONObject call(Consumer<ConnectionManager.ResponseCallback> request) {
        JSONObject[] out = {null};
        request.accept((success, data) -> out[0] = data);
        host.await(() -> out[0] != null);
        return out[0];
    }

    /**
     * Logs in as "me"; it runs again at the end of start() to switch the acting account back.
     */
    private void login() {
        call(c -> cm.postUserSessions(new UserSessionsParam(UserSessionsParam.ParentActivity.LOGIN_ACTIVITY, "me", "pw", null), c));
    }

    private void save(int point, int level) {
        boolean[] saved = {false};
        // Only onSuccess ends the wait, so a failed save leaves host.await waiting.
        cm.saveGameData(new GomipoiGameSaveParam(point, 0, level, ""), null, new ConnectionManager.SaveCallback() {
            public void onSuccess() { saved[0] = true; }
            public void onFailure() { }
        });
        host.await(() -> saved[0]);
    }

    /** Launches; member "me" (900 pt, Lv.3); guest a (500 pt, Lv.12) applied my code; guest b applied a's, so b is my invite target. */
    private void start() throws Exception {
        host.launch();
        // Three seconds of app time let the launch settle before the server is set up.
        host.run(Duration.ofSeconds(3));
        host.server.addAccount("me", "pw");
        prefs.setAccount("me", "pw", false);
        login();
        // Order matters. Each getFriendCode, save and applyFriend below acts for the account
        // created or logged in just before it, so a applies my code and b applies a's.
        myCode = call(cm::getFriendCode).getString("code");
        aName = call(cm::postGuestUser).getString("login_id");
        aCode = call(cm::getFriendCode).getString("code");
        save(500, 12);
        call(c -> cm.applyFriend(myCode, c));
        bName = call(cm::postGuestUser).getString("login_id");
        bCode = call(cm::getFriendCode).getString("code");
        call(c -> cm.applyFriend(aCode, c));
        // Logging in again makes "me" the acting account for its own 900-point save.
        login();
        save(900, 3);
    }

    private ListView openFriends() throws Exception {
        start();
        tap(R.id.buttonFriend);
        assertTrue(host.activity() instanceof FriendActivity);
        act = (FragmentActivity) host.activity();
        ListView list = act.findViewById(R.id.listViewFriend);
        // Three rows: friend a, the section row and invite target b.
        host.await(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    private void click(View view) {
        assertTrue(view.performClick());
        // performClick returns true only when a click listener ran; the 100 ms run lets posted
        // work finish.
        run(100);
    }

    private void tap(int id) {
        click(host.activity().findViewById(id));
    }

    private void run(long millis) {
        host.run(Duration.ofMillis(millis));
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row without a convertView, so each call reflects the adapter's current
        // data; waits call it again rather than reuse an old row.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View view, int... ids) {
        // Joins the texts of the given ids with single spaces.
        return IntStream.of(ids).mapToObj(id -> ((TextView) view.findViewById(id)).getText()).collect(Collectors.joining(" "));
    }

    private static String shown(View view, int... ids) {
        // Joins visibility constants, so VISIBLE and GONE give "0 8".
        return IntStream.of(ids).mapToObj(id -> String.valueOf(view.findViewById(id).getVisibility())).collect(Collectors.joining(" "));
    }

    private DialogFragment tag(String name) {
        // Reads act, so openFriends or an explicit assignment must come first; returns null once
        // the dialog is dismissed.
        return (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(name);
    }

    private <T extends View> T view(String name, int id) {
        // Searches the dialog's own window, because dialog views are not under the activity's
        // content view.
        return tag(name).getDialog().findViewById(id);
    }

    @Test
    public void friendListShowsFriendsThenInviteTargetsAndDeleteAndInviteReachTheServer() throws Exception {
        ListView list = openFriends();
        View a = row(list, 0);
        View b = row(list, 2);
        // Level 12 shows as the band Lv.10〜19.
        assertEquals(aName + " Lv.10〜19 100%", text(a, R.id.textViewName, R.id.textViewLevel, R.id.textViewLife));
        assertEquals(View.VISIBLE + " " + View.GONE, shown(a, R.id.btn_delete_friend, R.id.imageViewInvite));
        // Row 1 is the section row, view type 1, between friends and invite targets.
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals(bName + " " + View.GONE + " " + View.VISIBLE, text(b, R.id.textViewName) + " " + shown(b, R.id.btn_delete_friend, R.id.imageViewInvite));
        View invite = b.findViewById(R.id.imageViewInvite);
        assertTrue(invite.isEnabled() && invite.getAlpha() == 1f);

        click(invite);
        // Once the server answers, inviting b disables its icon and dims it to half alpha.
        host.await(() -> !row(list, 2).findViewById(R.id.imageViewInvite).isEnabled());
        assertEquals(0.5f, row(list, 2).findViewById(R.id.imageViewInvite).getAlpha(), 0.01);
        click(row(list, 0).findViewById(R.id.btn_delete_friend));
        // Deleting a empties the list, including the section row and invite target b.
        host.await(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void rankingListsThePlayerAndFriendsByPoints() throws Exception {
        openFriends();
        RecyclerView rank = act.findViewById(R.id.recyclerViewRank);
        host.await(() -> rank.getAdapter().getItemCount() == 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder holder = rank.getAdapter().createViewHolder(rank, 0);
            rank.getAdapter().bindViewHolder(holder, i);
            rows.add(text(holder.itemView, R.id.tv_rank_no, R.id.tv_points, R.id.tv_name, R.id.tv_extra_string));
        }
        // The ranking holds only me and a, ordered by points: 900 before 500.
        assertEquals("[1位 900pt meさん Lv.3, 2位 500pt " + aName + "さん Lv.12]", rows.toString());
    }

    @Test
    public void myCodePageShowsTheCodeAndAQrImageThatDecodesToIt() throws Exception {
        openFriends();
        tap(R.id.buttonFriendCode);
        host.await(() -> act.getSupportFragmentManager().findFragmentById(R.id.layoutFragment) instanceof FriendQrFragment);
        assertEquals(myCode, text(act.findViewById(R.id.layoutFragment), R.id.textViewCode));
        // The progress bar turns invisible once the QR image is set.
        host.await(() -> act.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        Bitmap qr = ((BitmapDrawable) ((ImageView) act.findViewById(R.id.imageView_qr)).getDrawable()).getBitmap();
        int w = qr.getWidth();
        int[] px = new int[w * qr.getHeight()];
        qr.getPixels(px, 0, w, 0, 0, w, qr.getHeight());
        // Decoding the shown bitmap with ZXing's reader proves the image encodes exactly myCode.
        assertEquals(myCode, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, qr.getHeight(), px)))).getText());
    }

    @Test
    public void searchIgnoresAnEmptyCodeShowsTheFoundNameOrNoNameAddsTheFriendAndBackCloses() throws Exception {
        ListView list = openFriends();
        tap(R.id.buttonFriendSearch);
        EditText code = view(SEARCH, R.id.editTextCode);
        // An empty search does nothing and leaves the dialog's touch lock off.
        click(view(SEARCH, R.id.buttonSearch));
        assertFalse(((SearchFriendDialog) tag(SEARCH)).isTouchLocked());
        code.setText("000");
        click(view(SEARCH, R.id.buttonSearch));
        // An unknown code shows the no-name text.
        host.await(() -> code.getRootView().findViewById(R.id.textViewNoName).isShown());
        code.setText(bCode);
        click(view(SEARCH, R.id.buttonSearch));
        host.await(() -> code.getRootView().findViewById(R.id.buttonAdd).isShown());
        assertEquals(bName + " " + View.GONE, text(code.getRootView(), R.id.textViewName) + " " + shown(code.getRootView(), R.id.textViewNoName));
        click(view(SEARCH, R.id.buttonAdd));
        // Adding b closes the dialog and the list shrinks from three rows to two.
        host.await(() -> tag(SEARCH) == null && list.getAdapter().getCount() == 2);

        tap(R.id.buttonFriendSearch);
        // The back button closes the dialog, and reopening it still works.
        click(view(SEARCH, R.id.back_button));
        assertNull(tag(SEARCH));
        tap(R.id.buttonFriendSearch);
        assertNotNull(tag(SEARCH));
    }

    @Test
    public void messagesShowTheServersMessagesAndAcceptAndInviteReachTheServer() throws Exception {
        openFriends();
        tap(R.id.buttonFriendMessage);
        ListView list = view("FriendMessage", R.id.listView);
        host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0 is a received message less than an hour old with an accept action; row 1 is an
        // invite bonus with an invite action.
        assertEquals(app.getString(R.string.friend_message, 1, 10) + " 1時間以内 受け取る",
                text(row(list, 0), R.id.textViewName, R.id.textViewDate, R.id.imageViewInvite));
        assertEquals(app.getString(R.string.friend_invite_new_comer_bonus, 5) + " 招待する",
                text(row(list, 1), R.id.textViewName, R.id.imageViewInvite));

        int gem = JniBridge.nativeGetGem();
        for (int i = 0; i < 2; i++) {
            int at = i;
            click(row(list, at).findViewById(R.id.imageViewInvite));
            host.await(() -> shown(row(list, at), R.id.imageViewInvite).equals("" + View.INVISIBLE));
            // The expected total is the same after both clicks: accepting row 0 adds 10 gems and
            // the invite in row 1 adds none.
            assertEquals(gem + 10, JniBridge.nativeGetGem());
        }
        click(view("FriendMessage", R.id.buttonLeft));
        assertNull(tag("FriendMessage"));
    }

    /** One gesture sweeping pieces on the game surface; the can breaks at the last. */
    private DialogFragment brokenCan(int pieces) {
        View gl = act.findViewById(R.id.glView);
        for (int i = -1; i <= pieces; i++) {
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i == pieces ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x moves 50 px per event. For pieces = 1 this sends DOWN at 0, MOVE at 50 and UP at
            // 100, all at y = 100; the can dialog must be up 100 ms later.
            gl.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50 * Math.max(i + 1, 0), 100, 0));
        }
        run(100);
        assertNotNull(tag(CAN));
        return tag(CAN);
    }

    private ListView gimme() {
        click(view(CAN, R.id.buttonGimme));
        // The 300 ms run lets the switch from the top layout to the list finish.
        run(300);
        ListView list = view(CAN, R.id.listView);
        host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertFalse(list.getRootView().findViewById(R.id.layoutTop).isShown());
        return list;
    }

    @Test
    public void brokenCanDialogAsksFriendsForPresentsGoesBackAndOpensTheItemDialog() throws Exception {
        // Written before launch so the game starts from this engine state.
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "engine_state.txt"))) {
            writer.write("fullness=9800\n");
        }
        prefs.setBgmEnabled(false);  // Robolectric's looping MediaPlayer floods the looper during long sweeps
        start();
        // Still before launch, me adds b as a friend and requests a present from a. That leaves a
        // no longer requestable, so only b's gimme icon is enabled.
        String aId = call(c -> cm.searchFriend(aCode, c)).getString("friend_id");
        call(c -> cm.applyFriend(bCode, c));
        call(c -> cm.requestPresent(aId, c));
        tap(R.id.buttonStart);
        run(400);
        assertTrue(host.activity() instanceof GameActivity);
        act = (FragmentActivity) host.activity();

        brokenCan(1);
        ListView list = gimme();
        View gift = null;
        for (int i = 0; i < 2; i++) {
            boolean b = ((FriendsForPresentRequestResponse) list.getAdapter().getItem(i)).name.equals(bName);
            View icon = row(list, i).findViewById(R.id.imageViewGimme);
            assertEquals(b, icon.isEnabled());
            gift = b ? icon : gift;
        }
        // Asking b for a present closes the dialog and leaves no requestable friend on the server.
        click(gift);
        host.await(() -> tag(CAN) == null);
        assertFalse(call(cm::getPresentFriends).toString().contains("\"requestable\":true"));

        // A 50-piece sweep opens the can dialog again for the back-key checks.
        DialogFragment dialog = brokenCan(50);
        gimme();
        View root = dialog.getDialog().getWindow().getDecorView();
        // The first back returns from the list to the top layout; the second closes the dialog.
        dialog.getDialog().onBackPressed();
        run(300);
        assertEquals(View.VISIBLE + " " + View.GONE, shown(root, R.id.layoutTop, R.id.layoutList));
        dialog.getDialog().onBackPressed();
        run(100);
        assertNull(tag(CAN));

        for (int button : new int[] {R.id.buttonUpgrade, R.id.buttonClean}) {
            // Upgrade and Clean each close the can dialog and open ItemDialog, which back closes
            // before the next round.
            click(brokenCan(50).getDialog().findViewById(button));
            assertNull(tag(CAN));
            tag("ItemDialog").getDialog().onBackPressed();
            run(100);
        }
    }

    private static String ago(long millis) {
        // The same UTC layout as the server's sent_at texts.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void messagesSortOldestFirstAndElapsedTextCountsWholeHoursThenDays() {
        // The ages are 59 min 58 s, 1 h, 23 h 59 min 58 s, 24 h, 47 h, one hour in the future, and
        // unparseable text. Elapsed text counts whole hours below a day and whole days from then
        // on, so 47 h still reads 1日前. The future time reads 1時間以内 and the bad text reads empty.
        String json = Stream.of(ago(H - 2000), ago(H), ago(24 * H - 2000), ago(24 * H), ago(47 * H), ago(-H), "bad")
                .map(s -> "{\"sent_at\":\"" + s + "\"}").collect(Collectors.joining(",", "[", "]"));
        List<FriendMessage> m = new Gson().fromJson(json, new TypeToken<ArrayList<FriendMessage>>() { }.getType());
        assertEquals("[1時間以内, 1時間前, 23時間前, 1日前, 1日前, 1時間以内, ]",
                m.stream().map(FriendMessage::getDateText).collect(Collectors.toList()).toString());
        // The unparseable message is left out of sorting. The comparator puts the oldest first, so
        // the 47 h message leads and the future one comes last.
        List<FriendMessage> sorted = new ArrayList<>(m.subList(0, 6));
        Collections.sort(sorted, new FriendMessageDialog());
        assertEquals(List.of(m.get(4), m.get(3), m.get(2), m.get(1), m.get(0), m.get(5)), sorted);
        // Here an unparseable time compares equal to a valid one.
        assertEquals(0, new FriendMessageDialog().compare(m.get(6), m.get(0)));
    }

    /** Rows of a FriendListAdapter over friends named by index: "S" for the section row. */
    private static String rows(boolean... inviteTargets) {
        List<GomipoiFriendsResponse> items = new ArrayList<>();
        for (boolean target : inviteTargets) {
            GomipoiFriendsResponse friend = new GomipoiFriendsResponse();
            friend.inviteTarget = target;
            // Names are the indexes "0", "1" and so on, so the joined result shows the row order.
            friend.name = String.valueOf(items.size());
            items.add(friend);
        }
        FriendListAdapter adapter = new FriendListAdapter(RuntimeEnvironment.getApplication(), items, null);
        // Section rows map to "S" and all other rows to their names.
        return IntStream.range(0, adapter.getCount()).mapToObj(i -> adapter.getItemViewType(i) == 1 ? "S"
                : ((GomipoiFriendsResponse) adapter.getItem(i)).name).collect(Collectors.joining());
    }

    @Test
    public void friendListAdapterPutsOneSectionRowBeforeTheFirstInviteTarget() {
        // There is one section row before the first invite target, none when there are no targets,
        // and one at the top when the first item is a target.
        assertEquals("01S23", rows(false, false, true, true));
        assertEquals("01", rows(false, false));
        assertEquals("S0", rows(true));
    }
}
