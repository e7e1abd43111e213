/*
 * Exercises the jewel shop, reached from the top screen and from the in-game item dialog. setUp
 * writes an engine state file with 1234 jewels before launch, skips the tutorial, marks the notice
 * confirmed, and checks that the top screen is shown. StoreBillingStub's paid flag decides whether
 * a purchase succeeds, and tearDown resets it so one test cannot affect the next. Dialogs are
 * found by fragment tag, and after each purchase both the displayed jewel count and the engine's
 * count are compared.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.ExchangeActivity;
import app.activity.GameActivity;
import app.activity.TopActivity;
import app.jni.JniBridge;
import app.preference.AppPreferences;

import billing.StoreBillingStub;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.setTutorialRequired(false);
        preferences.setNoticeConfirmed(true);
        // The engine takes its starting state from this file in the app's files directory, so the
        // count is 1234 before anything is bought.
        try (FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "engine_state.txt"))) {
            writer.write("gem=1234\n");
        }
        host.launch();
        host.run(Duration.ofSeconds(3));
        assertTrue(host.activity() instanceof TopActivity);
    }

    @After
    public void tearDown() {
        // The paid flag is set through a static call, so it is cleared after every test.
        StoreBillingStub.setPaid(false);
        host.stop();
    }

    private FragmentActivity activity() {
        return (FragmentActivity) host.activity();
    }

    private BaseDialogFragment dialog(String name) {
        return (BaseDialogFragment) activity().getSupportFragmentManager().findFragmentByTag(name);
    }

    private String message(String name) {
        return ((TextView) dialog(name).getDialog().findViewById(R.id.textViewMessage)).getText().toString();
    }

    private void answer(String name, int button) {
        dialog(name).getDialog().findViewById(button).performClick();
        host.run(Duration.ofMillis(100));
    }

    private String gem() {
        return ((TextView) activity().findViewById(R.id.outlineTextViewGem)).getText().toString();
    }

    /**
     * A ListView only creates child rows after measure and layout. Forcing a 640 by 2000 pixel
     * layout makes all six rows exist as children, so getChildAt works by position.
     */
    private ListView list() {
        ListView list = activity().findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 640, 2000);
        return list;
    }

    private void tap(int position) {
        list().performItemClick(list().getChildAt(position), position, position);
        host.run(Duration.ofMillis(100));
    }

    @Test
    public void sixPacksAndAnUnpaidPurchaseAddsNoJewels() {
        host.activity().findViewById(R.id.buttonExchange).performClick();
        host.run(Duration.ofMillis(300));
        assertTrue(host.activity() instanceof ExchangeActivity);
        assertEquals("1,234", gem());
        // Each row shows its formatted price and an image whose drawable level equals the row
        // index.
        String[] prices = {"120", "600", "1,080", "2,900", "4,700", "8,800"};
        assertEquals(6, list().getCount());
        for (int i = 0; i < 6; i++) {
            View row = list().getChildAt(i);
            assertEquals(prices[i], ((TextView) row.findViewById(R.id.outlineTextViewPrice)).getText().toString());
            assertEquals(i, ((ImageView) row.findViewById(R.id.imageViewCell)).getDrawable().getLevel());
        }

        // Pack 2 opens the confirm dialog. A second tap on pack 1 while that dialog is open does
        // not replace it, so the message still names the 1,080 price.
        tap(2);
        assertEquals(activity().getString(R.string.shop_message_buy_confirm, "100", "1,080"), message("BuyGem"));
        tap(1);
        assertEquals(activity().getString(R.string.shop_message_buy_confirm, "100", "1,080"), message("BuyGem"));
        // The left button confirms. With the stub unpaid, the buy dialog closes, an ERROR dialog
        // reports failure, and the engine count stays at 1234.
        answer("BuyGem", R.id.buttonLeft);
        assertNull(dialog("BuyGem"));
        assertEquals(activity().getString(R.string.shop_message_purchase_failed), message("ERROR"));
        answer("ERROR", R.id.buttonLeft);
        assertEquals(1234, JniBridge.nativeGetGem());

        // The right button cancels: no error appears and nothing is added.
        tap(0);
        answer("BuyGem", R.id.buttonRight);
        assertNull(dialog("ERROR"));
        assertEquals(1234, JniBridge.nativeGetGem());
    }

    @Test
    public void itemDialogGemFrameOpensTheShopWhereAPaidPackAddsItsJewels() {
        host.activity().findViewById(R.id.buttonStart).performClick();
        host.run(Duration.ofMillis(500));
        FragmentActivity game = activity();
        assertTrue(game instanceof GameActivity);
        game.findViewById(R.id.buttonItem).performClick();
        host.run(Duration.ofMillis(100));
        // The gem frame in the item dialog opens the shop on top of the game.
        dialog("ItemDialog").getDialog().findViewById(R.id.imageViewGemFrame).performClick();
        host.run(Duration.ofMillis(300));
        assertTrue(host.activity() instanceof ExchangeActivity);

        // With payment succeeding, pack 5 adds 1000 jewels, so 1234 becomes 2234, shown with a
        // thousands separator.
        StoreBillingStub.setPaid(true);
        tap(5);
        answer("BuyGem", R.id.buttonLeft);
        assertNull(dialog("ERROR"));
        assertEquals(2234, JniBridge.nativeGetGem());
        assertEquals("2,234", gem());
        // After a completed purchase, touch is released again, so another confirm dialog can open.
        tap(0);
        assertNotNull(dialog("BuyGem"));

        // Leaving the shop returns to the same game activity, still active, and its jewel display
        // shows the purchase.
        host.activity().finish();
        host.run(Duration.ofMillis(100));
        assertSame(game, host.activity());
        assertTrue(JniBridge.nativeIsGameActive());
        assertEquals("2,234", gem());
    }
}
