/*
 * Runs the game's dialogs end to end under Robolectric, checking both the views and the engine
 * state read back through JniBridge. Each test first writes an engine state file and walks from
 * the top screen into GameActivity through Host. It then opens footer dialogs and drives their
 * pagers and buttons. `footer` stores the opened dialog's ViewPager in the shared `pager` field,
 * so `slot`, `garbage`, `pick` and `picked` only work after a `footer` call. Adapter rules are
 * checked without any dialog by building pages directly with `page`.
 */
package app.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.GameActivity;
import app.activity.TopActivity;
import app.adapter.BookPagerAdapter;
import app.data.BookGarbageData;
import app.data.ListItemData;
import app.define.GarbageId;
import app.define.ItemCode;
import app.define.ItemId;
import app.define.StageType;
import app.http.ConnectionManager;
import app.jni.JniBridge;
import app.pager.BuyPagerAdapter;
import app.pager.UsePagerAdapter;
import app.preference.AppPreferences;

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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameDialogsTest {

    /**
     * Positions in these arrays become positions in the boolean array returned by `shown(parent,
     * ids)`, so expected arrays read in the same order.
     */
    private static final int[] GRAYOUTS = {R.id.imageViewGrayout1, R.id.imageViewGrayout2, R.id.imageViewGrayout3};
    private static final int[] SLOTS = {R.id.imageButtonSynthesis1, R.id.imageButtonSynthesis2, R.id.imageButtonSynthesis3};
    private static final int[] CELLS = {R.id.imageViewCell1, R.id.imageViewCell2, R.id.imageViewCell3, R.id.imageViewCell4};

    private Host host;
    private AppPreferences preferences;
    private FragmentActivity game;
    /**
     * Set only by `footer` and read by `slot` and `garbage`, so it always points at the pager of
     * the most recently opened footer dialog that had one.
     */
    private ViewPager pager;

    /**
     * The notice flag starts as confirmed; the notice test clears it again before opening the game
     * to make Notice4 appear.
     */
    @Before
    public void setUp() throws Exception {
        host = new Host();
        preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.setTutorialRequired(false);
        preferences.setNoticeConfirmed(true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Seeds the engine, then Top → Start. */
    private void openGame(String state) throws Exception {
        // The state file must be fully written and closed before `host.launch()`, which is why the
        // writer sits in its own try-with-resources block ahead of the launch.
        try (FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "engine_state.txt"))) {
            writer.write(state);
        }
        host.launch();
        // Three seconds lets the top screen settle before Start is tapped; the 500 ms afterwards
        // covers the switch to the game activity.
        host.run(Duration.ofSeconds(3));
        host.activity().findViewById(R.id.buttonStart).performClick();
        host.run(Duration.ofMillis(500));
        game = (FragmentActivity) host.activity();
        assertTrue(game instanceof GameActivity);
    }

    /** An engine list line from index/value pairs. */
    private static String list(String key, int size, int... pairs) {
        // Unlisted positions stay zero. For example, list("items", 64, 3, 1) fills index 3 with 1,
        // and Arrays.toString gives "[0, 0, 0, 1, …]".
        int[] values = new int[size];
        for (int i = 0; i < pairs.length; i += 2) {
            // An odd-length `pairs`, or an index at or beyond `size`, throws
            // ArrayIndexOutOfBoundsException here.
            values[pairs[i]] = pairs[i + 1];
        }
        // The regex strips brackets and commas, leaving "0 0 0 1 0 …" followed by a newline, so
        // several lists can be concatenated into one state string.
        return key + "=" + Arrays.toString(values).replaceAll("[\\[\\],]", "") + "\n";
    }

    private BaseDialogFragment dialog(String name) {
        // Returns null once the dialog is dismissed, which the tests use to assert that a dialog
        // closed or never opened.
        return (BaseDialogFragment) game.getSupportFragmentManager().findFragmentByTag(name);
    }

    private <T extends View> T view(String name, int id) {
        // Looks only inside the dialog's own window, so ids in the activity layout are not found
        // here; a missing dialog fails with NullPointerException.
        return dialog(name).getDialog().findViewById(id);
    }

    private String text(String name, int id) {
        return ((TextView) view(name, id)).getText().toString();
    }

    private void click(View view) {
        view.performClick();
        // Running the host for 100 ms after each click lets posted work such as fragment
        // transactions and dialog dismissals finish before the next assertion.
        host.run(Duration.ofMillis(100));
    }

    private void click(String name, int id) {
        click(view(name, id));
    }

    /** Opens a dialog from the footer; its pager, if any, becomes the current one. */
    private BaseDialogFragment footer(int button, String name) {
        click(game.findViewById(button));
        // If the dialog did not open, `pager` keeps its previous value rather than being cleared.
        if (dialog(name) != null) {
            pager = view(name, R.id.viewPager);
        }
        return dialog(name);
    }

    private static int image(View view) {
        // Reads the resource id the drawable was inflated from through Robolectric's shadow, which
        // lets tests compare against R.drawable constants.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static boolean[] shown(View parent, int... ids) {
        boolean[] result = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = shown(parent.findViewById(ids[i]));
        }
        return result;
    }

    private View page(PagerAdapter adapter, int position) {
        // Builds a page into a throwaway FrameLayout, independent of any pager on screen. Each
        // call makes a fresh page from the current engine state.
        return (View) adapter.instantiateItem(new FrameLayout(game), position);
    }

    private static List<ListItemData> items(ItemId... ids) {
        return Arrays.stream(ids).map(ListItemData::new).collect(Collectors.toList());
    }

    private View slot(int page, int id) {
        // Pages are found by their position as an Integer tag, so the page must already have been
        // instantiated by the pager.
        return pager.findViewWithTag(page).findViewById(id);
    }

    private View garbage(GarbageId id) {
        // Matches a view whose tag equals a newly built BookGarbageData for the id.
        return pager.findViewWithTag(new BookGarbageData(id));
    }

    private void pick(GarbageId... ids) {
        for (GarbageId id : ids) {
            // Clicks here are not followed by a host run, unlike `click`, so selection changes
            // must take effect synchronously.
            garbage(id).performClick();
        }
    }

    private boolean picked(GarbageId id) {
        // The selected state is read from the garbage view's parent, not from the view itself.
        return ((View) garbage(id).getParent()).isSelected();
    }

    @Test
    public void itemDialogPagesTheUseTabAndUsingAnItemAppliesItInTheEngine() throws Exception {
        // Gives 900 gems and one or two of items 0, 2, 3 and 21, which fills two use-tab pages.
        openGame("gem=900\n" + list("items", 64, 0, 1, 2, 2, 3, 1, 21, 1));
        footer(R.id.buttonItem, "ItemDialog");
        LinearLayout dots = view("ItemDialog", R.id.layoutPage);
        assertEquals(2, pager.getAdapter().getCount());
        // The indicator holds eight dots but only as many are visible as there are pages. Here
        // that is two, with the first one selected.
        assertEquals(8, dots.getChildCount());
        assertTrue(shown(dots.getChildAt(1)) && !shown(dots.getChildAt(2)) && dots.getChildAt(0).isSelected());
        assertFalse(shown(view("ItemDialog", R.id.buttonArrowLeft)));

        click(slot(0, R.id.layoutItem1));
        click("ItemUseDialog", R.id.buttonLeft);
        assertNull(dialog("ItemUseDialog"));
        assertTrue(JniBridge.nativeIsBonusTime());
        // Using the first item on page 0 consumes Z_DRINK, so its count drops from 1 to 0 and
        // bonus time starts.
        assertEquals(0, JniBridge.nativeGetItemOwnCount(ItemCode.Z_DRINK.getValue()));
        View drink = slot(0, R.id.layoutItem1);
        // With nothing left, the cell is greyed out, and a second tap opens no use dialog.
        assertTrue(shown(drink.findViewById(R.id.imageViewGrayout1)));
        click(drink);
        assertNull(dialog("ItemUseDialog"));

        // After the arrow starts the smooth scroll, the two manual computeScroll calls step the
        // scroll to its end before the current item and the selected dot are checked.
        click("ItemDialog", R.id.buttonArrowRight);
        host.run(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        host.run(Duration.ofMillis(100));
        assertTrue(pager.getCurrentItem() == 1 && dots.getChildAt(1).isSelected());
        assertFalse(shown(view("ItemDialog", R.id.buttonArrowRight)));
        boolean[] guest = {false};
        // Guest registration must succeed before the page-1 item is used; its effect is then
        // awaited as the gem count rising from 900 to 920.
        new ConnectionManager(game, null).postGuestUser((success, data) -> guest[0] = success);
        host.await(() -> guest[0]);
        click(slot(1, R.id.layoutItem1));
        click("ItemUseDialog", R.id.buttonLeft);
        host.await(() -> JniBridge.nativeGetGem() == 920);
        assertEquals("920", text("ItemDialog", R.id.outlineTextViewGem));
        // Opening another footer dialog after the back press shows the footer still reacts once
        // ItemDialog is gone.
        dialog("ItemDialog").getDialog().onBackPressed();
        host.run(Duration.ofMillis(100));
        assertNotNull(footer(R.id.buttonPictureBook, "PictureBook"));
    }

    @Test
    public void buyingSpendsGemsInTheEngineAndTheTicketTakesItsOwnPair() throws Exception {
        // Starts with 1000 gems and one of item 3; the gem label shows grouping separators, so
        // 1000 appears as "1,000".
        openGame("gem=1000\n" + list("items", 64, 3, 1));
        footer(R.id.buttonItem, "ItemDialog");
        click("ItemDialog", R.id.buttonBuyIndex);
        assertEquals("1,000", text("ItemDialog", R.id.outlineTextViewGem));

        click(slot(0, R.id.layoutItem2));
        click("ItemBuyDialog", R.id.buttonLeft);
        assertNull(dialog("ItemBuyDialog"));
        // The second item on buy page 0 is DROP: buying it adds one to the engine and takes 1000 →
        // 980 gems.
        assertEquals(1, JniBridge.nativeGetItemOwnCount(ItemCode.DROP.getValue()));
        assertEquals("980", text("ItemDialog", R.id.outlineTextViewGem));

        pager.setCurrentItem(2, false);
        // The third item on buy page 2 is the ticket. It opens its own confirm dialog instead of
        // ItemBuyDialog, and on success a separate success dialog, while the price takes 980 →
        // 480.
        click(slot(2, R.id.layoutItem3));
        assertNull(dialog("ItemBuyDialog"));
        click("ItemBuyTicketDialog", R.id.buttonLeft);
        assertNotNull(dialog("ItemBuyTicketSuccessDialog"));
        assertEquals(1, JniBridge.nativeGetItemOwnCount(ItemCode.TICKET.getValue()));
        assertEquals("480", text("ItemDialog", R.id.outlineTextViewGem));
        click("ItemBuyTicketSuccessDialog", R.id.buttonRight);

        click("ItemDialog", R.id.imageViewGemFrame);
        // Tapping the gem frame must leave the dialog with touches unlocked.
        assertFalse(dialog("ItemDialog").isTouchLocked());
    }

    @Test
    public void useAndBuyPagersGreyOutByTheirRules() throws Exception {
        // BASIC_ISO_DATE writes today as yyyyMMdd, marking DROP as already used today.
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        openGame("used_drop=" + today + "\n" + list("items", 64, 0, 1, 1, 1, 2, 1, 8, 1, 9, 1, 13, 1, 15, 1, 21, 1));
        Context app = game.getApplicationContext();
        // Adapters are given a null listener because only page layout is checked, not clicks.
        View use = page(new UsePagerAdapter(app, items(ItemId.Z_DRINK, ItemId.DROP, ItemId.BATTERY), null), 0);
        assertArrayEquals(new boolean[] {true, true, false}, shown(use, GRAYOUTS));

        BuyPagerAdapter buy = new BuyPagerAdapter(app, items(ItemId.BATTERY, ItemId.DustboxMiddle, ItemId.GARBAGE_CAN_XL,
                ItemId.RoomSecret1, ItemId.RoomSecret2, ItemId.BookOfSecrets1), null);
        // Six items split into two pages of three, each checked separately.
        assertArrayEquals(new boolean[] {true, true, false}, shown(page(buy, 0), GRAYOUTS));
        assertArrayEquals(new boolean[] {true, false, true}, shown(page(buy, 1), GRAYOUTS));
        assertFalse(page(buy, 0).findViewById(R.id.layoutItem1).isEnabled());

        JniBridge.nativeBuyItem(ItemCode.AUTO_BRROM.getValue(), 0);
        JniBridge.nativeChangeStage(StageType.Garden.getValue());
        // Buying AUTO_BRROM and changing the stage to Garden changes which page-0 cells are
        // greyed; `page` rebuilds the page, so it reflects the new engine state.
        assertArrayEquals(new boolean[] {false, true, true}, shown(page(buy, 0), GRAYOUTS));
    }

    @Test
    public void synthesisTakesThreeOwnedUsableKindsAndTheEngineMakesTheResult() throws Exception {
        // Owns one each of garbage 0–4 and has 0–4 and 6 opened, so the first page holds a mix of
        // usable and unusable kinds.
        openGame(list("garbage", 15, 0, 1, 1, 1, 2, 1, 3, 1, 4, 1) + list("garbage_opened", 15, 0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 6, 1));
        footer(R.id.buttonSynthesis, "Synthesis");
        View window = dialog("Synthesis").getDialog().getWindow().getDecorView();
        assertFalse(view("Synthesis", R.id.buttonScroll).isEnabled());
        pick(GarbageId.Dust, GarbageId.Bottlecap);
        // Dust and Bottlecap fill no slot, so they cannot be picked.
        assertArrayEquals(new boolean[] {false, false, false}, shown(window, SLOTS));

        pick(GarbageId.PaperBall, GarbageId.Tissue);
        click("Synthesis", R.id.buttonSynthesis);
        assertNotNull(dialog("Synthesis"));
        // With only two picked, synthesis does not run: the dialog stays open and PaperBall is not
        // consumed.
        assertEquals(1, JniBridge.nativeGetGarbageCount(GarbageId.PaperBall.getId()));
        pick(GarbageId.Tissue);
        // Tapping Tissue again leaves one filled slot, so a second tap on a picked kind releases
        // it.
        assertArrayEquals(new boolean[] {true, false, false}, shown(window, SLOTS));

        pick(GarbageId.Tissue, GarbageId.CandyWrapper, GarbageId.Crumbs);
        assertArrayEquals(new boolean[] {true, true, true}, shown(window, SLOTS));
        // Once three slots are full, a fourth pick (Crumbs) is refused.
        assertTrue(picked(GarbageId.CandyWrapper) && !picked(GarbageId.Crumbs));
        click("Synthesis", R.id.buttonSynthesis);
        assertNull(dialog("Synthesis"));
        // Synthesis closes the dialog, adds Newspaper to the engine and shows it in
        // SynthesisSuccess.
        assertEquals(1, JniBridge.nativeGetGarbageCount(GarbageId.Newspaper.getId()));
        assertEquals(R.drawable.garbage_newspaper, image(view("SynthesisSuccess", R.id.imageViewBackground)));
    }

    @Test
    public void pictureBookShowsOpenedGarbageAndATapEnlargesItAndClearsNew() throws Exception {
        // Only garbage 2 (PaperBall) is owned, opened and flagged new.
        openGame(list("garbage", 15, 2, 1) + list("garbage_opened", 15, 2, 1) + list("garbage_new", 15, 2, 1));
        footer(R.id.buttonPictureBook, "PictureBook");
        View window = dialog("PictureBook").getDialog().getWindow().getDecorView();
        Set<Integer> columns = new HashSet<>();
        int[] at = new int[2];
        for (GarbageId id : Arrays.copyOf(GarbageId.values(), 6)) {
            garbage(id).getLocationInWindow(at);
            assertTrue(garbage(id).getWidth() > 0 && at[0] >= 0 && at[0] + garbage(id).getWidth() <= window.getWidth());
            columns.add(at[0]);
        }
        // The first six cells must lie inside the window at three distinct x positions, i.e. three
        // columns.
        assertEquals(3, columns.size());
        assertEquals(R.drawable.book_unopened, image(garbage(GarbageId.Dust)));
        assertEquals(R.drawable.book_unopened_color, image(garbage(GarbageId.Newspaper)));
        // An unopened cell has no click handling, so performClick returns false.
        assertFalse(garbage(GarbageId.Dust).performClick());
        assertEquals(R.drawable.garbage_paperball, image(garbage(GarbageId.PaperBall)));
        assertTrue(shown(slot(0, R.id.imageViewNew3)));

        click(garbage(GarbageId.PaperBall));
        assertTrue(shown(view("PictureBook", R.id.layoutEnlarged)));
        assertEquals(R.drawable.garbage_paperball, image(view("PictureBook", R.id.imageViewEnlarged)));
        // Enlarging a new item clears its new flag in the engine at once. The badge on the cell
        // goes only after the enlarged view is closed.
        assertFalse(JniBridge.nativeIsGarbageNew(GarbageId.PaperBall.getId()));
        click("PictureBook", R.id.layoutEnlarged);
        assertFalse(shown(view("PictureBook", R.id.layoutEnlarged)));
        assertFalse(shown(slot(0, R.id.imageViewNew3)));
    }

    @Test
    public void bookPagesHoldSixAndTheScrollOpensRecipesWithEachGroupOnANewPageOfFour() throws Exception {
        openGame(list("items", 64, 15, 1, 16, 1, 17, 1, 18, 1, 19, 1, 20, 1));
        Context app = game.getApplicationContext();
        // Pages hold six entries: 12 entries make 2 pages, 13 make 3, and the last page shows only
        // its first cell.
        assertEquals(2, new BookPagerAdapter(app, BookGarbageData.getList().subList(0, 12), null).getCount());
        BookPagerAdapter books = new BookPagerAdapter(app, BookGarbageData.getList().subList(0, 13), null);
        assertEquals(3, books.getCount());
        assertArrayEquals(new boolean[] {true, false}, shown(page(books, 2), R.id.layoutItem1, R.id.layoutItem2));

        footer(R.id.buttonSynthesis, "Synthesis");
        // With items 15–20 owned, the scroll button becomes enabled.
        assertTrue(view("Synthesis", R.id.buttonScroll).isEnabled());
        click("Synthesis", R.id.buttonScroll);
        PagerAdapter recipes = ((ViewPager) view("Recipe", R.id.viewPager)).getAdapter();
        // Each recipe group starts a new page of up to four cells. Page 0 shows two cells; page 1,
        // titled with the old sock, shows one.
        assertEquals(6, recipes.getCount());
        assertArrayEquals(new boolean[] {true, true, false, false}, shown(page(recipes, 0), CELLS));
        View sock = page(recipes, 1);
        assertArrayEquals(new boolean[] {true, false, false, false}, shown(sock, CELLS));
        assertEquals(R.drawable.garbage_oldsock, image(sock.findViewById(R.id.imageViewTitle)));
        assertEquals(R.drawable.garbage_magazine, image(page(recipes, 2).findViewById(R.id.imageViewTitle)));
    }

    @Test
    public void menuShowsTheLevelChangesToAnUnlockedRoomAndGoesBackToTop() throws Exception {
        // Level 3 with 120 exp; the menu shows 180 as the remainder. Item 7 owned unlocks
        // PoikoRoom.
        openGame("level=3\nexp=120\n" + list("items", 64, 7, 1));
        footer(R.id.buttonMenu, "GameMenu");
        assertEquals("3", text("GameMenu", R.id.level_textview));
        assertEquals("180", text("GameMenu", R.id.rest_textview));
        click("GameMenu", R.id.poiko_room_button);
        assertEquals(StageType.PoikoRoom.getValue(), JniBridge.nativeGetCurrentStage());
        // The room change also swaps the footer background to that room's drawable.
        assertEquals(R.drawable.room_footer_poiko, shadowOf(game.findViewById(R.id.layoutFooter).getBackground()).getCreatedFromResId());

        footer(R.id.buttonMenu, "GameMenu");
        click("GameMenu", R.id.garden_button);
        // Garden is not unlocked by this state, so its button leaves the stage at PoikoRoom.
        assertEquals(StageType.PoikoRoom.getValue(), JniBridge.nativeGetCurrentStage());

        footer(R.id.buttonMenu, "GameMenu");
        click("GameMenu", R.id.to_top_button);
        assertTrue(game.isFinishing() && host.activity() instanceof TopActivity);
    }

    @Test
    public void noticeCheckTogglesItsStoredFlagAndCloseConfirms() throws Exception {
        // Clearing the confirmed flag makes Notice4 appear on entering the game.
        preferences.setNoticeConfirmed(false);
        openGame("");
        click("Notice4", R.id.checkButton);
        assertTrue(view("Notice4", R.id.checkButton).isSelected() && preferences.isNotice4Checked());
        click("Notice4", R.id.checkButton);
        // A second tap clears both the selected state and the stored preference.
        assertFalse(view("Notice4", R.id.checkButton).isSelected() || preferences.isNotice4Checked());
        click("Notice4", R.id.closeButton);
        assertNull(dialog("Notice4"));
        // Closing the notice is what records it as confirmed.
        assertTrue(preferences.isNoticeConfirmed());
    }
}
