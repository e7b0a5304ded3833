/*
 * Launches the app as the home screen would and checks where the start-up screen goes after its
 * Initialization request: to the home tab of MainActivity, to a forced-update prompt that closes
 * the app when cancelled, or to an error dialog that starts nothing. texts() collects the visible
 * text of a view tree for these checks and for other tests.
 */
package jy.telvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jy.telvaro.activity.MainActivity;

public class StartTest extends AppTest {

    @Test
    public void launchRoutesThroughInitializationToTheHomeTab() {
        launch();
        Intent next = nextStarted();
        // Only the class named in the started intent is compared; the activity is opened after
        // that.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = open(next);
        RadioGroup tabs = main.findViewById(R.id.home_bottom_rg);
        // The home tab's radio button is checked and the home fragment is attached under its tag.
        assertEquals(R.id.main_home_rb, tabs.getCheckedRadioButtonId());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home_fragment"));
    }

    @Test
    public void forcedUpdateShowsTheTextAndCancelClosesTheApp() {
        // The config row is changed before launch, so the Initialization reply carries ifForce 02.
        server.db.t("config").get(0).put("ifForce", "02");
        Activity init = launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("发现新版本"));
        prompt.cancel();
        // Runs the callbacks that cancelling queued on the main looper, which finish the start
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(init.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anErrorReplyIsShownAndDoesNotRoute() {
        server.on("Initialization", (req, r) -> {
            // The handler refuses the request, so the reply carries this error text instead of
            // data.
            throw stubserver.Reply.refuse("系统维护中");
        });
        launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("系统维护中"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** Every text a view tree shows. */
    static String texts(android.view.View v) {
        // Walks the tree depth first and adds each visible TextView's text followed by a newline;
        // a child that is not VISIBLE is skipped with its whole subtree, while the root's own
        // visibility is checked only when it is a TextView.
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == android.view.View.VISIBLE) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (g.getChildAt(i).getVisibility() == android.view.View.VISIBLE) sb.append(texts(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
