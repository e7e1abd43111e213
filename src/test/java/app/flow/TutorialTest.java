/*
 * Robolectric tests of the tutorial pager reached after the splash. setUp gives each test a fresh
 * Host and lets the splash's three seconds run. It then keeps the activity Host is following,
 * which the helpers cast to TutorialActivity. Arrow clicks start smooth scrolls that settle has to
 * finish by hand, while setCurrentItem without smoothing moves the pager at once.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.LoginActivity;
import app.activity.TutorialActivity;
import app.fragment.TutorialFragment;

import com.jalmetor.gomipoi.R;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private Host host;
    private Activity tutorial;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.launch();
        // Host.run also follows the splash's startActivity, so host.activity() on the next line is
        // the screen after the splash.
        host.run(Duration.ofSeconds(3));
        tutorial = host.activity();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private ViewPager pager() {
        return tutorial.findViewById(R.id.viewPager);
    }

    private TutorialFragment fragment() {
        // The cast fails with ClassCastException if the splash led anywhere but TutorialActivity.
        return (TutorialFragment) ((TutorialActivity) tutorial).getSupportFragmentManager().findFragmentById(R.id.layoutFragment);
    }

    /** Lets the pager's scroll run to its end, as drawing frames would. */
    private void settle() {
        // The clock run lets the scroll's time pass. The first computeScroll then moves the pager
        // to the scroll's end, and the second finds the scroller finished and completes the
        // scroll. The last run lets work posted at that point happen.
        host.run(Duration.ofSeconds(1));
        pager().computeScroll();
        pager().computeScroll();
        host.run(Duration.ofMillis(100));
    }

    private void assertPage(int page) {
        int[] indicators = {R.id.imageViewPage1, R.id.imageViewPage2, R.id.imageViewPage3, R.id.imageViewPage4, R.id.imageViewPage5};
        for (int i = 0; i < indicators.length; i++) {
            // Exactly one indicator is selected: for page 2, only imageViewPage3.
            assertEquals(i == page, ((ImageView) tutorial.findViewById(indicators[i])).isSelected());
        }
        assertEquals(page == 0 ? View.GONE : View.VISIBLE, tutorial.findViewById(R.id.buttonArrowLeft).getVisibility());
    }

    @Test
    public void pagesShowTheirTextAndArrowsMoveThePagerOnceItSettles() {
        assertPage(0);
        TextView text = pager().getChildAt(0).findViewById(R.id.textViewDescript);
        assertEquals(tutorial.getString(R.string.tutorial_1), text.getText().toString());

        tutorial.findViewById(R.id.buttonArrowRight).performClick();
        // The first click locks touch while its scroll runs. The second comes while still locked,
        // yet the pager ends on item 1, not 2.
        assertTrue(fragment().isTouchLocked());
        tutorial.findViewById(R.id.buttonArrowRight).performClick();
        settle();
        assertEquals(1, pager().getCurrentItem());
        assertPage(1);
        assertFalse(fragment().isTouchLocked());

        tutorial.findViewById(R.id.buttonArrowLeft).performClick();
        settle();
        assertPage(0);
    }

    @Test
    public void swipingPastTheFifthPageOpensLoginAndEndsTheTutorial() {
        // Without smooth scrolling the item changes at once, so no settle is needed.
        pager().setCurrentItem(4, false);
        assertPage(4);
        pager().setCurrentItem(5, false);
        host.run(Duration.ofMillis(100));
        assertTrue(tutorial.isFinishing());
        assertTrue(host.activity() instanceof LoginActivity);
    }
}
