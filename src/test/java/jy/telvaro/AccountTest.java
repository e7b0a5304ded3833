/*
 * Robolectric tests of the account flows: launch with the update prompt and ad screen, login,
 * registration by SMS code, password reset, logout, opened push notifications and refused inputs.
 * Each test opens screens from intents, types into their fields and taps with click(). It then
 * waits on the main looper for the StubServer database or the screen to change, because replies
 * arrive on other threads. The static helpers tab, digest, dialog, started and code take an
 * AppTest, so other test classes use them too.
 */
package jy.telvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import jy.telvaro.activity.AdHomeActivity;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.InitActivity;
import jy.telvaro.activity.LoginActivity;
import jy.telvaro.activity.MainActivity;
import jy.telvaro.activity.OrderInfoActivity;
import jy.telvaro.activity.ResetPsdActivity;
import jy.telvaro.activity.ResetPsdPhoneActivity;
import jy.telvaro.activity.SignInActivity;
import jy.telvaro.activity.mine.MsgInfoActivity;
import jy.telvaro.fragment.WeChat2DBarcodeFragment;
import stubserver.StubServer;

public class AccountTest extends AppTest {

    @Test
    public void launchOffersTheUpdateThenTheAdScreenLeadsHome() {
        // Row 0 of the server's config table is edited before launch(), so the initialization
        // reply carries these ifForce and homeUrl values; the test then expects the new-version
        // prompt.
        Map<String, String> config = server.db.t("config").get(0);
        config.put("ifForce", "01");
        config.put("homeUrl", "http://127.0.0.1/img/ad.png");
        launch();
        Dialog prompt = dialog(this, "发现新版本");
        // Cancelling the prompt moves on to the ad screen, and its skip control leads to
        // MainActivity.
        click(prompt.findViewById(R.id.prompt_dialog_cancel));
        Activity ad = open(started(this, AdHomeActivity.class));
        click(ad.findViewById(R.id.ad_jump_ll));
        started(this, MainActivity.class);
        // A second ad screen is opened and left alone, so MainActivity must start without a tap.
        open(new Intent(app, AdHomeActivity.class));
        started(this, MainActivity.class); // the 3-second countdown
    }

    @Test
    public void theMineTabAsksToLogInAndShowsTheAccountAfterwards() {
        launch();
        MainActivity main = open(started(this, MainActivity.class));
        tab(main, R.id.main_mine_rb);
        // While logged out, the mine tab starts the login screen instead of showing the account.
        LoginActivity login = open(started(this, LoginActivity.class));
        ((TextView) login.findViewById(R.id.login_user)).setText("13800000001");
        ((TextView) login.findViewById(R.id.login_psd)).setText("a123456");
        click(login.findViewById(R.id.login_login));
        // The login reply arrives on another thread, so the test polls until the screen finishes
        // before it reads the saved user.
        waitUntil(login::isFinishing);
        assertEquals("U1", TelvaRo.getLoginUserId());
        assertEquals("100000", TelvaRo.userData.getValue("balance"));
        tab(main, R.id.main_home_rb);
        // Leaving the tab and coming back shows the account, with the mobile masked: 13800000001
        // shows as 138****0001.
        tab(main, R.id.main_mine_rb);
        TextView phone = main.findViewById(R.id.mine_user_phone);
        waitUntil(() -> "138****0001".contentEquals(phone.getText()));
    }

    @Test
    public void registeringWithTheSmsCodeCreatesTheUserWithItsShop() {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        // The sign-up link is a ClickableSpan inside this text rather than a view, so the next
        // line calls onClick on its first span directly.
        TextView signUp = login.findViewById(R.id.login_sign_in);
        ((Spanned) signUp.getText()).getSpans(0, signUp.length(), ClickableSpan.class)[0].onClick(signUp);
        SignInActivity sign = open(started(this, SignInActivity.class));
        click(sign.findViewById(R.id.sign_in_agreement));
        assertEquals(AgreementActivity.AGREEMENT_TYPE.SIGN_IN, started(this, AgreementActivity.class).getSerializableExtra("url"));
        fillSignIn(sign, "13900000009", "b123456", false);
        click(sign.findViewById(R.id.sign_in));
        // Registration is done once the server's user table has the mobile; the user id is read
        // from that row.
        waitUntil(() -> server.db.find("user", "mobile", "13900000009") != null);
        String userId = server.db.find("user", "mobile", "13900000009").get("userId");
        assertEquals("00", server.db.find("user", "userId", userId).get("role"));
        assertNotNull(server.db.find("shop", "userId", userId));
        // Logging in with the new mobile and password checks that the stored password matches what
        // the app sends.
        login("13900000009", "b123456");
        assertEquals(userId, TelvaRo.getLoginUserId());
    }

    @Test
    public void resettingTheLoginPasswordReplacesTheOldOne() throws Exception {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        click(login.findViewById(R.id.tv_forget_psw_login));
        Activity phone = open(started(this, ResetPsdPhoneActivity.class));
        ((TextView) phone.findViewById(R.id.mobile)).setText("13800000003");
        click(phone.findViewById(R.id.sign_in));
        ResetPsdActivity reset = open(started(this, ResetPsdActivity.class));
        // Reset codes are looked up with code type "02"; registration codes use "01" in
        // fillSignIn.
        String code = code(this, "13800000003", "02");
        ((TextView) reset.findViewById(R.id.sign_in_psd)).setText("c123456");
        ((TextView) reset.findViewById(R.id.sign_in_message)).setText(code);
        click(reset.findViewById(R.id.sign_in));
        Map<String, String> u3 = server.db.find("user", "userId", "U3");
        String newDigest = digest("13800000003", "c123456");
        // The server stores the password digest, so the test waits until U3's loginPwd equals the
        // digest the app would compute for the new password.
        waitUntil(() -> newDigest.equals(u3.get("loginPwd")));
        login("13800000003", "c123456");
        assertEquals("U3", TelvaRo.getLoginUserId());
    }

    @Test
    public void loggingOutShowsTheLoginScreenAndTheTabsAskAgain() {
        login("13800000001", "a123456");
        MainActivity main = open(new Intent(app, MainActivity.class));
        tab(main, R.id.main_mine_rb);
        click(main.findViewById(R.id.mine_exit));
        click(dialog(this, app.getString(R.string.logout_tip)).findViewById(R.id.prompt_dialog_ok));
        Intent toLogin = started(this, LoginActivity.class);
        assertEquals(2, toLogin.getIntExtra("data", 0));
        // Logout clears both sides: the app's userData and the token in the server's user row.
        assertNull(TelvaRo.userData);
        assertNull(server.db.find("user", "userId", "U1").get("token"));
        // Backing out of the login screen keeps the logged-out state, so the mine tab starts the
        // login screen again.
        open(toLogin).onBackPressed();
        tab(main, R.id.main_home_rb);
        tab(main, R.id.main_mine_rb);
        started(this, LoginActivity.class);
    }

    @Test
    public void anOpenedPushRoutesToTheMessageOrItsPageAndAPaymentToTheOrder() {
        login("13800000001", "a123456");
        // A notification opened from the tray goes through InitActivity. After its 2-second launch
        // delay, the message screen opens and loads the title of message M1.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, "{\"msgId\":\"M1\",\"flag\":\"2101\"}");
        Intent viaInit = started(this, InitActivity.class);
        open(viaInit);
        idleFor(2000);
        Activity msg = open(started(this, MsgInfoActivity.class));
        waitUntil(() -> "系统公告".contentEquals(((TextView) msg.findViewById(R.id.msg_detail_title)).getText()));
        open(new Intent(app, MainActivity.class));
        // With a messageLink, the push opens the web screen and passes the link in the "id" extra.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, "{\"msgId\":\"M2\",\"flag\":\"2201\",\"messageLink\":\"http://127.0.0.1/h5/spring\"}");
        assertEquals("http://127.0.0.1/h5/spring", started(this, AgreementActivity.class).getStringExtra("id"));
        server.db.insert("payorder", null, "orderId", "O9", "userId", "U1", "orderType", "07", "account", "13800000001",
                "price", "5000", "amount", "5000", "payBy", "30", "payType", "07", "status", "03", "payStatus", "02", "createTime", "2026-12-05 10:00:00");
        // The pushed message carries no order id. The order screen shows the one held in this
        // static field, so it names the order inserted just above.
        WeChat2DBarcodeFragment.orderId = "O9";
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "0002", null);
        Activity order = open(started(this, OrderInfoActivity.class));
        assertEquals("O9", ((TextView) order.findViewById(R.id.order_info_payordernum)).getText().toString());
    }

    @Test
    public void wrongPasswordsTakenMobilesAndWrongOrExpiredCodesAreRefused() throws Exception {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        ((TextView) login.findViewById(R.id.login_user)).setText("13800000001");
        ((TextView) login.findViewById(R.id.login_psd)).setText("a654321");
        click(login.findViewById(R.id.login_login));
        // The server refuses a wrong password in a dialog, and no user data is kept.
        dialog(this, "手机号或密码错误");
        assertNull(TelvaRo.userData);

        SignInActivity sign = open(new Intent(app, SignInActivity.class));
        ((TextView) sign.findViewById(R.id.sign_in_user)).setText("13800000001");
        click(sign.findViewById(R.id.sign_in_get_msn));
        // Asking for a code for a mobile that is already registered is refused with a toast.
        waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        String code = fillSignIn(sign, "13900000008", "b123456", true);
        click(sign.findViewById(R.id.sign_in));
        // The toast is checked right after the tap with no waiting, so the wrong code is refused
        // on the device before any reply.
        assertEquals(app.getString(R.string.wrong_message), ShadowToast.getTextOfLatestToast());
        // Setting the stored code's expires to "0" makes even the right code too old, so the
        // server refuses it and creates no user.
        server.db.find("smscode", "code", code).put("expires", "0");
        ((TextView) sign.findViewById(R.id.sign_in_message)).setText(code);
        click(sign.findViewById(R.id.sign_in));
        dialog(this, "验证码错误或已过期");
        assertNull(server.db.find("user", "mobile", "13900000008"));

        // no reply at all (nothing listens at the address): the screen tells why instead of failing
        System.setProperty("telvaro.apiUrl", deadAddress() + "/");
        SignInActivity again = open(new Intent(app, SignInActivity.class));
        ((TextView) again.findViewById(R.id.sign_in_user)).setText("13900000007");
        click(again.findViewById(R.id.sign_in_get_msn));
        // The failure toast includes the exception's class name, here for a refused connection.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
    }

    /** Types the mobile, asks for the code and fills the form with it, or with another one when wrong. */
    private String fillSignIn(SignInActivity sign, String mobile, String password, boolean wrong) {
        ((TextView) sign.findViewById(R.id.sign_in_user)).setText(mobile);
        click(sign.findViewById(R.id.sign_in_get_msn));
        // Registration codes use code type "01". With wrong set, the field gets a code that always
        // differs from the sent one: "111111" when the real code is "000000", otherwise "000000".
        String code = code(this, mobile, "01");
        ((TextView) sign.findViewById(R.id.sign_in_psd)).setText(password);
        ((TextView) sign.findViewById(R.id.sign_in_psd_confirm)).setText(password);
        ((TextView) sign.findViewById(R.id.sign_in_message)).setText(!wrong ? code : code.equals("000000") ? "111111" : "000000");
        return code;
    }

    private void push(String action, String contentType, String extra) {
        // setPackage limits the broadcast to this app's receivers; the content type and the JSON
        // extra go in under the push library's keys.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_CONTENT_TYPE, contentType).putExtra(JPushInterface.EXTRA_EXTRA, extra));
    }

    /** A tap on a bottom tab (its radio button has no click listener of its own). */
    static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling the main looper lets the tab switch posted by the click run before the test looks
        // at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A password as the app sends it. */
    static String digest(String mobile, String password) throws Exception {
        // The salt is the tail of a fixed 30-character string, starting at the combined length of
        // mobile and password. An 11-digit mobile with a 7-character password takes the last 12
        // characters. A combined length above 30 would throw StringIndexOutOfBoundsException.
        return StubServer.md5(mobile + password + "QWERTYUIOPASDFGHJKLASDFGHJKLOL".substring(mobile.length() + password.length()));
    }

    /** The showing dialog, waiting for one that shows the text. */
    static Dialog dialog(AppTest t, String text) {
        // Polls until the latest dialog is showing and some text in its window contains the given
        // text, so an earlier dialog still on record does not satisfy it.
        t.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** The next activity started, which must be of the given class. */
    static Intent started(AppTest t, Class<?> type) {
        Intent next = t.nextStarted();
        // Compared by class name, so the test fails if a different activity starts next.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The code the SMS stand-in sent to the mobile, once the app holds its digest. */
    static String code(AppTest t, String mobile, String codeType) {
        // The app keeps the digest of the code it was sent in TelvaRo.searchKeyword. Waiting for
        // exactly one row with that digest, mobile and type makes the find below return that row's
        // code.
        t.waitUntil(() -> t.server.db.where("smscode", c -> c.get("mobile").equals(mobile) && c.get("codeType").equals(codeType)
                && c.get("digest").equals(TelvaRo.searchKeyword)).size() == 1);
        return t.server.db.find("smscode", "digest", TelvaRo.searchKeyword).get("code");
    }
}
