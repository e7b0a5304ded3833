/*
 * Robolectric tests of the Mine tab and the screens reached from it: the balance and counts, the
 * real-name check, messages, addresses, login and pay passwords, records, and about and feedback.
 * mine() logs in, builds MainActivity through a controller kept in mainScreen, switches to the
 * Mine tab and waits for the masked phone number. safe() and the other helpers then reach the sub
 * screens from there. Tests act through taps and text fields and check rows in the server's db.
 * Stored passwords are compared with AccountTest.digest of the mobile number and the password.
 */
package jy.telvaro;

import static jy.telvaro.AccountTest.code;
import static jy.telvaro.AccountTest.dialog;
import static jy.telvaro.AccountTest.digest;
import static jy.telvaro.AccountTest.started;
import static jy.telvaro.AccountTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.MainActivity;
import jy.telvaro.activity.OrderInfoActivity;
import jy.telvaro.activity.TempActivity;
import jy.telvaro.activity.mine.AboutActivity;
import jy.telvaro.activity.mine.AddressOperationAcivity;
import jy.telvaro.activity.mine.ForgetPayPsw2Activity;
import jy.telvaro.activity.mine.ForgetPayPswActivity;
import jy.telvaro.activity.mine.HelpActivity;
import jy.telvaro.activity.mine.MsgInfoActivity;
import jy.telvaro.activity.mine.MsgInfoListActivity;
import jy.telvaro.activity.mine.OrderListActivity;
import jy.telvaro.activity.mine.QueryBalanceRecordActivity;
import jy.telvaro.activity.mine.SafeActivity;
import jy.telvaro.activity.mine.SetPayPswActivity;
import jy.telvaro.activity.mine.UpdateLoginPswActivity;
import jy.telvaro.activity.mine.UpdatePayPswActivity;
import jy.telvaro.activity.mine.UserInfoActivity;
import jy.telvaro.activity.mine.VerifyPhotoActivity;
import jy.telvaro.fragment.MineFragment;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.provinceutils.ProvinceActivity;

public class MineTest extends AppTest {
    /**
     * The current main screen. It is replaced when mainScreen recreates the activity.
     */
    MainActivity main;
    /**
     * Kept so that a test can recreate the activity, as a rotation does.
     */
    org.robolectric.android.controller.ActivityController<MainActivity> mainScreen;

    @Test
    public void theMineTabShowsBalanceCardsPhoneUnreadCountAndRealNameFromTheData() {
        // The shown balance should be the current balance less the 2550 paid through the ledger.
        // The pending income row inserted next (record status 01) is not counted in it.
        long settled = server.db.balance("U1") - 2550;
        server.db.ledger("U1", -2550, "07", "02", "支付");
        server.db.insert("ledger", "balanceRecordId", "userId", "U1", "amount", "3000", "recordStatus", "01", "recordType", "01", "createTime", "2026-12-04 10:00:00");
        server.db.insert("bankcard", "bankCardId", "userId", "U1", "bankCardNo", "6222020000000001");
        mine("13800000001");
        assertEquals(app.getString(R.string.money_unit) + CommonUtils.formatCentsToYuan("" + settled), text(R.id.mine_balance));
        assertEquals("(" + server.db.where("bankcard", "userId", "U1").size() + ")", text(R.id.mine_card_number));
        // Two unread messages are expected in U1's data.
        assertEquals("2", text(R.id.mine_message_number));
        assertEquals(app.getString(R.string.mine_truly_success), text(R.id.mine_truly_status));
        // A 1000-cent recharge appears only after a refresh.
        server.db.ledger("U1", 1000, "01", "01", "充值");
        ((MineFragment) main.getSupportFragmentManager().findFragmentByTag("mine_fragment")).onRefresh();
        waitUntil(() -> text(R.id.mine_balance).endsWith(CommonUtils.formatCentsToYuan("" + (settled + 1000))));
        // the device rotates while a refresh is on its way: the reply finds the old tab gone
        ((MineFragment) main.getSupportFragmentManager().findFragmentByTag("mine_fragment")).onRefresh();
        main = mainScreen.recreate().get();
        // After the activity is recreated, the test waits until every pending reply key has been
        // handled. The reply for the old tab must be consumed even though that tab is gone.
        waitUntil(jy.telvaro.net.xmltools.MessageCodec.pendingKeys::isEmpty);
        // with no network a pull stops at once
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mine_fragment");
        mine.onRefresh();
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) mine.getView().findViewById(R.id.mine_swipe_refresh)).isRefreshing());
    }

    @Test
    public void verifyingTheRealNameStoresItOnceAndMineThenShowsTheMaskedData() {
        mine("13800000003");
        click(main.findViewById(R.id.mine_truly));
        Activity verify = open(started(this, VerifyPhotoActivity.class));
        ((TextView) verify.findViewById(R.id.account_name_ed)).setText("王五");
        ((TextView) verify.findViewById(R.id.idnumber_ed)).setText("110101199001011234");
        click(verify.findViewById(R.id.bt_exit_login_wallet));
        // The first ID number is already verified by another user, so the first submit is refused.
        dialog(this, "该身份证号已被其他用户认证");
        ((TextView) verify.findViewById(R.id.idnumber_ed)).setText("110101199203034567");
        click(verify.findViewById(R.id.bt_exit_login_wallet));
        dialog(this, "实名认证成功");
        // A successful check sets the user's status to 2.
        assertEquals("2", server.db.find("user", "userId", "U3").get("status"));
        ((MineFragment) main.getSupportFragmentManager().findFragmentByTag("mine_fragment")).onRefresh();
        waitUntil(() -> app.getString(R.string.mine_truly_success).equals(text(R.id.mine_truly_status)));
        click(main.findViewById(R.id.mine_truly));
        Activity info = open(started(this, UserInfoActivity.class));
        // The masked ID keeps the first 3 and last 4 of its 18 characters and hides the other 11.
        assertEquals("110***********4567", ((TextView) info.findViewById(R.id.tv_user_idcardnum)).getText().toString());
    }

    @Test
    public void readingMessagesMarksThemReadAndOpensTheirPages() {
        mine("13800000001");
        click(main.findViewById(R.id.mine_message));
        MsgInfoListActivity list = open(started(this, MsgInfoListActivity.class));
        ListView rows = list.findViewById(R.id.listview);
        // The list is ready once the adapter holds U1's three messages.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // Opening a message's detail marks it read (status 1) on the server.
        tap(rows, 1);
        Activity detail = open(started(this, MsgInfoActivity.class));
        waitUntil(() -> "春节期间物流暂停，2月10日起恢复发货。".contentEquals(((TextView) detail.findViewById(R.id.msg_detail_info)).getText()));
        assertEquals("1", server.db.find("message", "msgId", "M1").get("status"));
        tap(rows, 0);
        // This message opens a web page: its URL travels to AgreementActivity as the id extra.
        assertEquals("http://127.0.0.1/h5/spring", started(this, AgreementActivity.class).getStringExtra("id"));
        waitUntil(() -> "1".equals(server.db.find("message", "msgId", "M2").get("status")));
        // Adds an unread message so that marking all as read has something to clear.
        server.db.insert("message", "msgId", "userId", "U1", "title", "新消息", "status", "0", "messageCode", "2101", "createTime", stubserver.Db.now());
        click(list.findViewById(R.id.header_tv_right));
        click(dialog(this, app.getString(R.string.all_read_tip)).findViewById(R.id.prompt_dialog_ok));
        // With nothing unread, the tab's news count becomes null rather than 0.
        waitUntil(() -> MineFragment.getNewsNum() == null);
        assertTrue(server.db.where("message", m -> "0".equals(m.get("status"))).isEmpty());
    }

    @Test
    public void addressesAreAddedEditedAndDeletedAndAMissingFieldStaysOnTheScreen() {
        mine("13800000003");
        click(main.findViewById(R.id.mine_address));
        Intent manage = started(this, TempActivity.class);
        click(open(manage).findViewById(R.id.address_add));
        AddressOperationAcivity add = open(started(this, AddressOperationAcivity.class));
        ((TextView) add.findViewById(R.id.phone)).setText("13800000001");
        ((TextView) add.findViewById(R.id.postal_code)).setText("310000");
        click(add.findViewById(R.id.choose_province));
        // Robolectric does not return results by itself, so the province picker's answer is
        // delivered by hand.
        shadowOf(add).receiveResult(started(this, ProvinceActivity.class), Activity.RESULT_OK, new Intent().putExtra("result", "浙江省 杭州市"));
        ((TextView) add.findViewById(R.id.detailed_address)).setText("西湖区龙井路1号");
        click(add.findViewById(R.id.address_operation));
        // Leaving out the consignee name shows a toast and keeps the screen open.
        assertEquals(app.getString(R.string.input_consignee_name), ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.consignee_name)).setText("张三");
        click(add.findViewById(R.id.address_operation));
        dialog(this, app.getString(R.string.add_address_success));
        Map<String, String> a = server.db.find("address", "userId", "U3");
        // The stored address joins the picked region and the street with a '|'.
        assertEquals("浙江省 杭州市|西湖区龙井路1号", a.get("addr"));
        assertEquals("0", a.get("isCommon"));

        // The manage screen is opened again from its intent to list the new address.
        ListView rows = open(manage).findViewById(R.id.address_list);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        tap(rows, 0);
        AddressOperationAcivity edit = open(started(this, AddressOperationAcivity.class));
        TextView detail = edit.findViewById(R.id.view_detailed_address);
        // The edit screen fills its fields after loading, so the test waits before typing over the
        // street.
        waitUntil(() -> "西湖区龙井路1号".contentEquals(detail.getText()));
        detail.setText("西湖区龙井路2号");
        click(edit.findViewById(R.id.address_operation));
        // The wait reads the row object found earlier and ends once its addr ends with 2号.
        waitUntil(() -> a.get("addr").endsWith("2号"));
        click(edit.findViewById(R.id.delete_addr));
        click(dialog(this, app.getString(R.string.delete_addr_tip)).findViewById(R.id.prompt_dialog_ok));
        // Deleting leaves U3 with no address row.
        waitUntil(() -> server.db.find("address", "userId", "U3") == null);
    }

    @Test
    public void settingThePayPasswordStoresItWithTheSecurityQuestion() throws Exception {
        click(safe("13800000003").findViewById(R.id.rl_set_pay_psw));
        SetPayPswActivity set = open(started(this, SetPayPswActivity.class));
        // Picks the security question first, so it is sent with the answer and the passwords.
        question(set);
        ((TextView) set.findViewById(R.id.et_result)).setText("茶农");
        ((TextView) set.findViewById(R.id.et_set_pay_psw_1)).setText("654321");
        ((TextView) set.findViewById(R.id.et_set_pay_psw_2)).setText("654321");
        click(set.findViewById(R.id.btn_set_pay_psw));
        dialog(this, app.getString(R.string.pay_psw_set_success));
        Map<String, String> u3 = server.db.find("user", "userId", "U3");
        assertEquals(digest("13800000003", "654321"), u3.get("payPwd"));
        // Status 02 marks a pay password as set.
        assertEquals("02", u3.get("payPasswordStatus"));
    }

    @Test
    public void changingTheLoginPasswordNeedsTheOldOneAndTheCode() throws Exception {
        click(safe("13800000001").findViewById(R.id.rl_update_login_psw));
        Activity update = open(started(this, UpdateLoginPswActivity.class));
        // Requests the SMS code. code() then reads the type 08 code that was sent to that number.
        click(update.findViewById(R.id.btn_get_mac_register));
        ((TextView) update.findViewById(R.id.et_mac)).setText(code(this, "13800000001", "08"));
        ((TextView) update.findViewById(R.id.et_old_psw)).setText("a000000");
        ((TextView) update.findViewById(R.id.et_new_psw_1)).setText("b123456");
        ((TextView) update.findViewById(R.id.et_new_psw_2)).setText("b123456");
        click(update.findViewById(R.id.btn_update_login_psw));
        // A wrong old password is refused even with a valid code.
        dialog(this, "原登录密码错误");
        ((TextView) update.findViewById(R.id.et_old_psw)).setText("a123456");
        click(update.findViewById(R.id.btn_update_login_psw));
        dialog(this, "密码修改成功");
        assertEquals(digest("13800000001", "b123456"), server.db.find("user", "userId", "U1").get("loginPwd"));
    }

    @Test
    public void changingThePayPasswordNeedsTheOldOneAndTheCode() throws Exception {
        click(safe("13800000001").findViewById(R.id.rl_update_pay_psw));
        Activity update = open(started(this, UpdatePayPswActivity.class));
        // The pay-password change uses SMS code type 03.
        click(update.findViewById(R.id.btn_get_mac_register));
        ((TextView) update.findViewById(R.id.et_mac)).setText(code(this, "13800000001", "03"));
        ((TextView) update.findViewById(R.id.et_old_psw)).setText("111111");
        ((TextView) update.findViewById(R.id.et_new_psw_1)).setText("654321");
        ((TextView) update.findViewById(R.id.et_new_psw_2)).setText("654321");
        click(update.findViewById(R.id.btn_update_pas_psw));
        dialog(this, "原支付密码错误");
        ((TextView) update.findViewById(R.id.et_old_psw)).setText("123456");
        click(update.findViewById(R.id.btn_update_pas_psw));
        dialog(this, app.getString(R.string.pay_psd_change_success));
        assertEquals(digest("13800000001", "654321"), server.db.find("user", "userId", "U1").get("payPwd"));
    }

    @Test
    public void aForgottenPayPasswordIsResetAfterTheSecurityAnswerAndTheCode() throws Exception {
        Map<String, String> u1 = server.db.find("user", "userId", "U1");
        // The question and answer are stored as md5 digests, so the screen's plain answer must
        // hash to the same value.
        u1.put("payQ", stubserver.StubServer.md5("我的理想工作是？"));
        u1.put("payA", stubserver.StubServer.md5("茶农"));
        click(safe("13800000001").findViewById(R.id.rl_forget_pay_psw));
        ForgetPayPswActivity check = open(started(this, ForgetPayPswActivity.class));
        question(check);
        ((TextView) check.findViewById(R.id.et_result)).setText("茶园");
        click(check.findViewById(R.id.btn_set_pay_psw));
        // A wrong answer keeps the user on the question screen.
        dialog(this, "安全问题或答案错误");
        ((TextView) check.findViewById(R.id.et_result)).setText("茶农");
        click(check.findViewById(R.id.btn_set_pay_psw));
        Activity reset = open(started(this, ForgetPayPsw2Activity.class));
        ((TextView) reset.findViewById(R.id.et_mac)).setText(code(this, "13800000001", "09"));
        ((TextView) reset.findViewById(R.id.et_new_psw_2)).setText("654321");
        click(reset.findViewById(R.id.btn_update_login_psw));
        // Tapping the success dialog's single OK leads back to the security screen.
        click(dialog(this, app.getString(R.string.pay_psd_find_success)).findViewById(R.id.prompt_dialog_ok_one));
        started(this, SafeActivity.class);
        assertEquals(digest("13800000001", "654321"), u1.get("payPwd"));
        // A finished reset clears payResetUntil.
        assertNull(u1.get("payResetUntil"));
    }

    @Test
    public void recordsListPayOrdersAndLedgerRowsAndOpenTheirDetails() {
        // Adds a pay order O7 and an unsettled income row B9 (record status 01), both for U1.
        server.db.insert("payorder", null, "orderId", "O7", "userId", "U1", "orderType", "04", "account", "", "price", "19900",
                "amount", "19900", "payBy", "10", "payType", "01", "status", "03", "payStatus", "02", "createTime", "2026-12-05 10:00:00");
        server.db.insert("ledger", null, "balanceRecordId", "B9", "userId", "U1", "amount", "3000", "actualAmt", "3000", "transType", "14",
                "recordType", "01", "recordStatus", "01", "payType", "08", "msgExt", "订单收入", "createTime", "2026-12-06 10:00:00");
        mine("13800000001");
        click(main.findViewById(R.id.mine_bill_record));
        OrderListActivity records = open(started(this, OrderListActivity.class));
        ListView rows = records.findViewById(R.id.order_list);
        tap(rows, row(rows, "orderId", "O7"));
        Activity order = open(started(this, OrderInfoActivity.class));
        assertEquals("O7", ((TextView) order.findViewById(R.id.order_info_payordernum)).getText().toString());
        click(records.findViewById(R.id.header_img_right));
        // The header menu's 收入 (income) entry switches the list to ledger rows.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_shouru));
        tap(rows, row(rows, "balanceRecordId", "B1"));
        Intent detail = started(this, QueryBalanceRecordActivity.class);
        // A ledger row's detail screen is opened with the Tag extra 01.
        assertEquals("01", detail.getStringExtra("Tag"));
        open(detail);
        // order income not yet settled is not shown as received
        tap(rows, row(rows, "balanceRecordId", "B9"));
        Activity pending = open(started(this, QueryBalanceRecordActivity.class));
        // Unsettled order income is shown as 未操作 (no action), not as received.
        assertEquals("未操作", ((TextView) pending.findViewById(R.id.order_info_paystatus)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndFeedbackIsStoredUnlessEmpty() {
        mine("13800000001");
        click(main.findViewById(R.id.mine_about));
        AboutActivity about = open(started(this, AboutActivity.class));
        assertEquals("V " + app.getString(R.string.version), ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        click(about.findViewById(R.id.header_tv_right));
        HelpActivity help = open(started(this, HelpActivity.class));
        click(help.findViewById(R.id.help_input_bt));
        // Empty feedback is refused with a toast and sends nothing.
        assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
        ((TextView) help.findViewById(R.id.et_help_input)).setText("希望增加夜间模式");
        click(help.findViewById(R.id.help_input_bt));
        waitUntil(() -> !server.db.t("feedback").isEmpty());
        assertEquals("U1", server.db.t("feedback").get(0).get("userId"));
    }

    /** Logs in, opens the Mine tab and waits for its data. */
    private void mine(String mobile) {
        login(mobile, "a123456");
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist before the tab is switched.
        mainScreen = org.robolectric.Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = mainScreen.get();
        tab(main, R.id.main_mine_rb);
        // Waits until the phone number shows masked, which happens once the tab has its data. For
        // example, 13800000001 becomes 138****0001.
        waitUntil(() -> text(R.id.mine_user_phone).equals(mobile.substring(0, 3) + "****" + mobile.substring(7)));
    }

    private SafeActivity safe(String mobile) {
        mine(mobile);
        click(main.findViewById(R.id.mine_safe));
        // The security screen is reached from the Mine tab, so it always follows a login.
        return open(started(this, SafeActivity.class));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Picks the question "我的理想工作是？" in the screen's popup list. */
    private void question(Activity screen) {
        click(screen.findViewById(R.id.rl_wenti));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_work));
        assertEquals("我的理想工作是？", ((TextView) screen.findViewById(R.id.tv_select_problem)).getText().toString());
    }

    /** The position of the row whose data holds the value, waiting for it. */
    private int row(ListView rows, String field, String value) {
        // A one-element array lets the lambda hand its match back out. If several rows match, the
        // last one wins.
        int[] at = {-1};
        waitUntil(() -> {
            // Polls until the adapter exists and one of its items has the value in the field.
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                if (value.equals(((XmlData) rows.getAdapter().getItem(i)).getValue(field))) at[0] = i;
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    private void tap(ListView rows, int position) {
        // Builds the row view from the adapter, so the list does not need a layout pass. The
        // assertion fails if no item-click listener handles the tap.
        assertTrue(rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position));
    }
}
