/*
 * Checks the web screens opened from TopActivity. setUp writes tutorialRequired false before any
 * launch, so the splash leads to TopActivity. The test taps each button in turn and checks four
 * things: the screen's type, the URL its WebView loaded last, the banner placeholder inside
 * layoutAd, and that the WebViewClient leaves an HTTP auth request unanswered. It then finishes
 * that screen so Host returns to TopActivity. Last, it swaps a NewsFragment into the info screen
 * to see its URL loaded.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import app.activity.HelpActivity;
import app.activity.InfoActivity;
import app.activity.RankingActivity;
import app.activity.SnsActivity;
import app.activity.TopActivity;
import app.fragment.NewsFragment;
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
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        new AppPreferences(RuntimeEnvironment.getApplication()).setTutorialRequired(false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private WebView webView() {
        return host.activity().findViewById(R.id.webView);
    }

    @Test
    public void topOpensHelpRankingInfoAndSnsWithTheirPagesBannerAndUnansweredAuth() {
        host.launch();
        host.run(Duration.ofSeconds(3));
        int[] buttons = {R.id.buttonHelp, R.id.buttonRanking, R.id.buttonInfo, R.id.layoutSns};
        Class<?>[] screens = {HelpActivity.class, RankingActivity.class, InfoActivity.class, SnsActivity.class};
        // The expected URLs match buttons and screens by index. The ranking one is on a different
        // host from the other three.
        String[] urls = {"https://web.app.example/app/help/game", "https://web.example/app/ranking",
                "https://web.app.example/app/push_histories", "https://web.app.example/app/sns"};
        List<String> answers = new ArrayList<>();
        // Records any answer. The asserts expect none, so the client must neither proceed nor
        // cancel.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(host.activity() instanceof TopActivity);
            host.activity().findViewById(buttons[i]).performClick();
            host.run(Duration.ofMillis(100));
            assertTrue(screens[i].isInstance(host.activity()));
            assertEquals(urls[i], shadowOf(webView()).getLastLoadedUrl());
            assertNotNull(host.activity().findViewById(R.id.layoutAd).findViewById(R.id.bannerPlaceholder));
            // Calls the screen's WebViewClient directly with the recording handler, as the WebView
            // would on an auth challenge.
            shadowOf(webView()).getWebViewClient().onReceivedHttpAuthRequest(webView(), handler, "web.app.example", "realm");
            assertEquals(0, answers.size());
            // Finishing, then running the clock, lets Host.follow pop this screen and restart and
            // resume TopActivity for the next pass.
            host.activity().finish();
            host.run(Duration.ofMillis(100));
        }

        // Reopens the info screen, then replaces its fragment. commitNow runs the replace at once,
        // so webView() then finds the news fragment's WebView.
        host.activity().findViewById(R.id.buttonInfo).performClick();
        host.run(Duration.ofMillis(100));
        ((FragmentActivity) host.activity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutFragment, NewsFragment.newInstance("https://web.app.example/news/7")).commitNow();
        assertEquals("https://web.app.example/news/7", shadowOf(webView()).getLastLoadedUrl());
    }
}
