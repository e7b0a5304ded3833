package jy.telvaro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jy.telvaro.activity.LoginActivity;
import jy.telvaro.activity.MainActivity;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.tools.CommonUtils;
import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in server on a loopback port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTelvaRo.class)
public abstract class AppTest {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the camera's photos go there
        // what the app keeps in statics from an earlier test: user, tab, code digest, screens, dialogs
        TelvaRo.userData = null;
        TelvaRo.searchKeyword = "";
        TelvaRo.defaultPageSize = "40";
        TelvaRo.orderPageSize = "10";
        LoginActivity.userId = null;
        MainActivity.curCheck = 0;
        MessageCodec.pendingKeys.clear();
        CommonUtils.keyboardDialog = null;
        for (String[] f : new String[][]{{"jy.telvaro.ActivityStack", "instance"}, {"jy.telvaro.tools.CommonUtils", "loadingDialog"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Waits until every reply the app waits for has been handled, then stops the server. */
    @After
    public void stopServer() {
        waitUntil(MessageCodec.pendingKeys::isEmpty);
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started, waiting for it. */
    protected Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(type, intent);
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher: InitActivity, which sends Initialization 2 s after it resumes. */
    protected Activity launch() {
        Activity init = Robolectric.buildActivity(jy.telvaro.activity.InitActivity.class).setup().get();
        idleFor(2000);
        return init;
    }

    /** A tap as a person makes it: taps closer than 500 ms apart are dropped by the app. */
    protected void click(View view) {
        try {
            java.lang.reflect.Field last = CommonUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        assertTrue("not clickable: " + view, view.performClick());
    }

    /** An address on this machine where nothing listens: a request to it gets no reply. */
    protected static String deadAddress() {
        try (java.net.ServerSocket gone = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + gone.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the login screen, as the app's gated actions do. */
    protected LoginActivity login(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_user)).setText(mobile);
        ((TextView) login.findViewById(R.id.login_psd)).setText(password);
        click(login.findViewById(R.id.login_login));
        waitUntil(() -> TelvaRo.userData != null);
        return login;
    }
}
