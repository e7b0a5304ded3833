/*
 * Drives the wallet screens of a logged-in user under Robolectric: cards and corporate accounts,
 * binding new ones, withdrawing, transferring, and the store's income figures. Each test reaches
 * its screen through main or cards, taps views, then waits on what the screen shows and on the
 * rows in server.db. A screen started by a tap is read with nextStarted right after that tap and
 * opened. Picked values go back to the caller with receiveResult and the same request intent.
 * Amounts in the tables are hundredths: 1000.00 on screen is 100000 stored.
 */
package jy.telvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jy.telvaro.activity.MainActivity;
import jy.telvaro.activity.SelectActivity;
import jy.telvaro.activity.TempActivity;
import jy.telvaro.activity.mine.AddPublicCardActivity;
import jy.telvaro.activity.mine.BalanceInfoActivity;
import jy.telvaro.activity.mine.CashActivity;
import jy.telvaro.activity.mine.IncomeInfoActivity;
import jy.telvaro.activity.mine.QueryBalanceRecordActivity;
import jy.telvaro.activity.store.StoreTodayIncomeActivity;
import jy.telvaro.fragment.HomeFragment;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.MoneyText;

import jy.telvaro.net.xmltools.MessageCodec;

public class WalletTest extends AppTest {

    /** 张三 (U1, balance 1000.00, a debit and a credit card, one corporate account) on the main screen's tab. */
    private MainActivity main(int tab) {
        // Logs in as U1 first, since every balance and ledger assertion below reads that user's
        // rows.
        login("13800000001", "a123456");
        // Clears the activities the login already started, so the nextStarted call below returns
        // the one that launch starts.
        shadowOf(app).clearNextStartedActivities();
        launch();
        MainActivity main = open(nextStarted());
        // Waits until MessageCodec has no pending requests before the tab switch, so no home-page
        // reply lands after the test has moved on.
        waitUntil(MessageCodec.pendingKeys::isEmpty); // the home page has loaded
        ((RadioGroup) main.findViewById(R.id.home_bottom_rg)).check(tab);
        // Gives the newly checked tab 100 ms to build its fragment before callers look up its
        // views.
        idleFor(100);
        return main;
    }

    /** The card list of Mine's cards row, kept as a controller to come back to it. */
    private ActivityController<TempActivity> cards() {
        click(main(R.id.main_mine_rb).findViewById(R.id.mine_card));
        // Builds the card list through a controller rather than open, so a test can later pause
        // and resume it to make it reload.
        ActivityController<TempActivity> c = Robolectric.buildActivity(TempActivity.class, nextStarted()).setup();
        // count is -1 until an adapter is set, so this waits only for the first load, not for any
        // number of rows.
        waitUntil(() -> count(list(c.get())) >= 0);
        return c;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.address_list);
    }

    private static int count(ListView l) {
        // Returns -1 for a list with no adapter yet, which keeps "not loaded" apart from "loaded
        // and empty".
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    private static String screen(View root) {
        // A ListView makes its row views only during layout, so the tree is measured and laid out
        // at a fixed 480 by 4000 pixels before its texts are read. The tall height lets every row
        // of a short list get a view.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        return StartTest.texts(root);
    }

    /** The dialog on screen, once it shows the text. */
    private Dialog prompt(String text) {
        // Polls for the newest dialog, because several prompts can appear in one test and only the
        // showing one with the expected text counts.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && StartTest.texts(d.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Six digits on the app's keypad, which writes them into the field. */
    private void payPassword(View field, String digits) {
        // The click on the field is what shows the keypad, so CommonUtils.keyboardDialog is read
        // only after it.
        click(field);
        Dialog keypad = CommonUtils.keyboardDialog;
        int[] keys = {R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4,
                R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9};
        // Maps each digit character to its key by ch - '0'. For example '5' gives index 5, which
        // is keyboard_5. A non-digit character would index outside the array.
        for (char ch : digits.toCharArray()) click(keypad.findViewById(keys[ch - '0']));
        click(keypad.findViewById(R.id.keyboard_ok));
    }

    /**
     * The code entered last in this test, so that a second request of the same type waits for a
     * new code instead of reusing the old row.
     */
    private String lastCode;

    /** Types the new SMS code the stand-in sent (its log line) once the screen holds its digest, and confirms. */
    private void enterCode(Activity a, String mobile, String codeType) {
        // Waits for exactly one code row for this mobile and code type whose digest equals
        // TelvaRo.searchKeyword and whose code differs from the last one typed. In the transfer
        // test the second confirm therefore gets the code of its own request.
        waitUntil(() -> server.db.where("smscode", c -> mobile.equals(c.get("mobile")) && codeType.equals(c.get("codeType"))
                && c.get("digest").equals(TelvaRo.searchKeyword) && !c.get("code").equals(lastCode)).size() == 1);
        // Reads the code back by digest alone, relying on the wait above having found exactly one
        // matching row.
        lastCode = server.db.find("smscode", "digest", TelvaRo.searchKeyword).get("code");
        type(a, R.id.et_register_mac, lastCode);
        click(a.findViewById(R.id.bt_exit_login_wallet));
    }

    /** The cash screen opened from Mine's cash row, with the balance shown. */
    private CashActivity cashScreen() {
        click(main(R.id.main_mine_rb).findViewById(R.id.mine_cash));
        CashActivity cash = open(nextStarted());
        // The balance text starting with 1,000.00 shows that U1's balance of 100000 has arrived
        // from the server, which the later steps depend on.
        waitUntil(() -> ((TextView) cash.findViewById(R.id.acount_yuetixian_usermon)).getText().toString().startsWith("1,000.00"));
        return cash;
    }

    /** Picks the debit card (or the corporate account) in the card picker and hands it back to the cash screen. */
    private void pickCard(CashActivity cash, boolean corporate) {
        click(cash.findViewById(R.id.rl_cash_bank));
        // Takes the picker's request intent before opening it, because the same intent must be
        // handed back with the result.
        Intent request = nextStarted();
        TempActivity picker = open(request);
        // U1's personal list holds two cards. Index 0 is the debit card and index 1 is the credit
        // card.
        waitUntil(() -> count(list(picker)) == 2);
        list(picker).performItemClick(null, 1, 1); // the credit card can't take a withdrawal
        // Tapping the credit card must leave the picker open. Only an accepted pick finishes it.
        assertFalse(picker.isFinishing());
        if (corporate) {
            click(picker.findViewById(R.id.bankcard_public_rb));
            // After switching to corporate accounts, waits for the one account row before tapping
            // index 0.
            waitUntil(() -> count(list(picker)) == 1);
        }
        list(picker).performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // Delivers the picker's result code and intent to the cash screen as if the picker had
        // returned. Without this the cash screen never learns the pick.
        shadowOf(cash).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private List<Map<String, String>> ledger(String userId, String transType) {
        // All ledger rows of one user with one transaction type, in server.db's order.
        return server.db.where("ledger", l -> userId.equals(l.get("userId")) && transType.equals(l.get("transType")));
    }

    @Test
    public void cardsAndCorporateAccountsAreListedAndUnboundAfterTheConfirm() {
        TempActivity cards = cards().get();
        ListView list = list(cards);
        // Two rows, one a credit card. Unbinding row 1 below leaves the debit card, whose number
        // is then the only bankcard row left for U1.
        waitUntil(() -> count(list) == 2);
        assertTrue(screen(list).contains("信用卡"));
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.bankcard_unbind));
        click(prompt("是否要解绑该银行卡").findViewById(R.id.prompt_dialog_ok));
        waitUntil(() -> count(list) == 1);
        assertEquals("6222021234567890123", server.db.where("bankcard", "userId", "U1").get(0).get("bankCardNo"));

        // The corporate tab reuses the same ListView, so count(list) now counts accounts.
        click(cards.findViewById(R.id.bankcard_public_rb));
        waitUntil(() -> count(list) == 1);
        assertTrue(screen(list).contains("对公账户"));
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.bankcard_unbind));
        click(prompt("是否要解绑该银行卡").findViewById(R.id.prompt_dialog_ok));
        waitUntil(() -> count(list) == 0);
        // After the confirm, no corpacc row of U1 remains at the server.
        assertTrue(server.db.where("corpacc", "userId", "U1").isEmpty());
    }

    @Test
    public void bindAPersonalCardByItsBinAndTheBankMobilesCode() {
        ActivityController<TempActivity> cards = cards();
        waitUntil(() -> count(list(cards.get())) == 2);
        click(cards.get().findViewById(R.id.address_add));
        Activity step1 = open(nextStarted());
        type(step1, R.id.bindcard_cardnum, "6222021234567890123");
        // The first number is the debit card U1 already has, so the app refuses it with a toast
        // and stays on step 1.
        click(step1.findViewById(R.id.bt_next_addcard1));
        assertEquals("此卡已经在个人银行里绑定过了,换张卡试试吧", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.bindcard_cardnum, "9999001234567890");
        // This number gets the unsupported-bank dialog instead. Its single OK button closes it so
        // the field can be retyped.
        click(step1.findViewById(R.id.bt_next_addcard1));
        click(prompt("暂不支持该银行卡").findViewById(R.id.prompt_dialog_ok_one));
        type(step1, R.id.bindcard_cardnum, "6217001234567890123");
        click(step1.findViewById(R.id.bt_next_addcard1));

        Activity step2 = open(nextStarted());
        assertTrue(screen(step2.getWindow().getDecorView()).contains("中国建设银行 - 借记卡"));
        type(step2, R.id.addcard_moblie_ed, "13900000009");
        click(step2.findViewById(R.id.bt_next_addcard2));
        Activity step3 = open(nextStarted());
        // Step 3 waits for a code of type 09 sent to the bank mobile typed in step 2, not to the
        // login mobile.
        enterCode(step3, "13900000009", "09");
        click(prompt(app.getString(R.string.card_bind_success)).findViewById(R.id.prompt_dialog_ok_one));
        // The success dialog finishes all three steps, returning the user to the card list.
        assertTrue(step3.isFinishing() && step2.isFinishing() && step1.isFinishing());
        Map<String, String> card = server.db.find("bankcard", "bankCardNo", "6217001234567890123");
        // Checks owner, bank, card type and bank mobile in one string, so a mismatch shows every
        // field at once.
        assertEquals("U1 CCB 01 13900000009", card.get("userId") + " " + card.get("bankType") + " " + card.get("bankCardType") + " " + card.get("bankMobile"));

        // Pausing and resuming the list makes it reload, and the new card brings the count from 2
        // to 3.
        cards.pause().resume();
        waitUntil(() -> count(list(cards.get())) == 3);
    }

    @Test
    public void bindACorporateAccountPickingBankProvinceAndCity() {
        ActivityController<TempActivity> cards = cards();
        click(cards.get().findViewById(R.id.bankcard_public_rb));
        click(cards.get().findViewById(R.id.address_add));
        AddPublicCardActivity add = open(nextStarted());
        type(add, R.id.ed_name, "张三贸易有限公司");
        // The number is typed with spaces, yet the account is found below by the number without
        // them, so the stored number has no spaces.
        type(add, R.id.bindcard_cardnum, "3100 1234 5678 9000");
        type(add, R.id.bindcard_branch_bank_name, "上海浦东支行");
        click(add.findViewById(R.id.bindcard_bank_name));
        // bank, province and city hold whatever the pickers listed first, so the assertion below
        // compares against those values rather than fixed names.
        String bank = pick(add);
        click(add.findViewById(R.id.bindcard_bank_province));
        String province = pick(add);
        String city = pick(add); // the city list follows the province at once
        assertEquals(city, ((TextView) add.findViewById(R.id.bindcard_bank_city)).getText().toString());
        click(add.findViewById(R.id.bt_next_addcard1));
        prompt("绑定成功");
        Map<String, String> acc = server.db.find("corpacc", "accountNo", "3100123456789000");
        assertEquals("U1 " + bank + " 上海浦东支行 张三贸易有限公司 " + province + " " + city, acc.get("userId") + " " + acc.get("bankName") + " "
                + acc.get("branchName") + " " + acc.get("companyName") + " " + acc.get("province") + " " + acc.get("city"));
        // Besides the picked bank name, the account row also stores a non-empty bank field.
        assertFalse(acc.get("bank").isEmpty());
    }

    /** Taps the first entry of the pinyin-sorted picker the screen opened and hands it back. */
    private String pick(Activity caller) {
        // Reads the picker's request first so its result can be delivered to caller with the same
        // intent.
        Intent request = nextStarted();
        SelectActivity select = open(request);
        ListView list = select.findViewById(R.id.select_list);
        waitUntil(() -> count(list) > 0);
        // a tap on the index bar beside the list
        select.findViewById(R.id.select_side).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Taps row 0, the first entry of the sorted list.
        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(select).getResultIntent();
        shadowOf(caller).receiveResult(request, shadowOf(select).getResultCode(), result);
        // The picked name comes back in the result's data extra.
        return result.getStringExtra("data");
    }

    @Test
    public void withdrawToAPickedDebitCardAfterPayPasswordAndCode() {
        CashActivity cash = cashScreen();
        pickCard(cash, false);
        // The cash screen shows the bank name with the last four digits of the picked debit card.
        assertEquals("中国工商银行(0123)", ((TextView) cash.findViewById(R.id.tx_to_tv)).getText().toString());
        type(cash, R.id.et_cash_amount, "123.45");
        click(cash.findViewById(R.id.rel_grdz)); // next-day arrival
        payPassword(cash.findViewById(R.id.et_cash_pay_psw), "123456");
        click(cash.findViewById(R.id.bt_exit_login_wallet));
        // The withdrawal code goes to the login mobile with code type 06. After it, the balance
        // record screen opens.
        enterCode(open(nextStarted()), "13800000001", "06");
        QueryBalanceRecordActivity record = open(nextStarted());
        assertTrue(screen(record.getWindow().getDecorView()).contains("提现"));
        // Typing 123.45 takes 12345 off the 100000 balance, leaving 87655.
        assertEquals(100000 - 12345, server.db.balance("U1"));
        // The ledger row stores the amount negative, together with the full card number and the
        // enter type set by the rel_grdz choice.
        assertEquals("-12345 6222021234567890123 20", ledger("U1", "06").get(0).get("amount") + " " + ledger("U1", "06").get(0).get("account")
                + " " + ledger("U1", "06").get(0).get("enterType"));
    }

    @Test
    public void withdrawalRulesMinimumPayPasswordAndBalanceAtTheServer() {
        CashActivity cash = cashScreen();
        pickCard(cash, true); // to the corporate account: CorporateWithdarwal
        assertEquals("中国建设银行(9012)", ((TextView) cash.findViewById(R.id.tx_to_tv)).getText().toString());
        type(cash, R.id.et_cash_amount, "1.5");
        payPassword(cash.findViewById(R.id.et_cash_pay_psw), "123456");
        click(cash.findViewById(R.id.bt_exit_login_wallet));
        // 1.5 is below the 2.00 minimum, so the app stops before asking for a code.
        click(prompt("提现金额不能少于2.00元").findViewById(R.id.prompt_dialog_ok_one));
        type(cash, R.id.et_cash_amount, "500");
        payPassword(cash.findViewById(R.id.et_cash_pay_psw), "654321");
        click(cash.findViewById(R.id.bt_exit_login_wallet));
        // With a wrong pay password the server's reply is shown and no code screen opens. The same
        // amount is then retried with the right password.
        click(prompt("支付密码错误").findViewById(R.id.prompt_dialog_ok_one));
        payPassword(cash.findViewById(R.id.et_cash_pay_psw), "123456");
        click(cash.findViewById(R.id.bt_exit_login_wallet));
        Activity check = open(nextStarted());
        // Books -60000 at the server after the code screen opened, leaving 40000, so the 50000
        // withdrawal fails only at the server's check.
        server.db.ledger("U1", -60000, "07", "02", "付款"); // paid elsewhere meanwhile: 400.00 left
        enterCode(check, "13800000001", "06");
        prompt("账户可提现余额不足");
        // The balance stays at 40000, and no ledger row of type 06 is written.
        assertEquals(40000, server.db.balance("U1"));
        assertTrue(ledger("U1", "06").isEmpty());
    }

    @Test
    public void transferMovesTheAmountToTheKnownPayeeOnly() {
        MainActivity main = main(R.id.main_home_rb);
        click(main.findViewById(R.id.header_img_left)); // the header menu: transfer, scan, collect
        // The popup menu belongs to the home fragment, found by its tag.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home_fragment");
        click(home.popupWindow.getContentView().findViewById(R.id.menu_transfer));
        CashActivity cash = open(nextStarted());
        waitUntil(() -> ((TextView) cash.findViewById(R.id.acount_yuetixian_usermon)).getText().toString().startsWith("1,000.00"));
        type(cash, R.id.et_transfer_account, "13900000000");
        type(cash, R.id.et_zhuanzhang_amount, "10.5");
        payPassword(cash.findViewById(R.id.et_zhuanzhang_pay_psw), "123456");
        click(cash.findViewById(R.id.bt_zhuanzhang));
        Activity check = open(nextStarted());
        enterCode(check, "13800000001", "05");
        // An unknown payee is refused at the server after the code, and U1 keeps the full 100000.
        prompt("收款账户不存在");
        assertEquals(100000, server.db.balance("U1"));

        // Amount and password stay in their fields, so only the payee is retyped before confirming
        // again.
        type(cash, R.id.et_transfer_account, "13800000002");
        click(cash.findViewById(R.id.bt_zhuanzhang));
        enterCode(open(nextStarted()), "13800000001", "05");
        QueryBalanceRecordActivity record = open(nextStarted());
        assertTrue(screen(record.getWindow().getDecorView()).contains("转出"));
        // 10.5 moves 1050: U1 goes from 100000 to 98950 and U2 from 50000 to 51050.
        assertEquals(100000 - 1050, server.db.balance("U1"));
        assertEquals(50000 + 1050, server.db.balance("U2"));
        // Each side's row names the other party's mobile: the payer's row of type 05 holds the
        // payee, and the payee's row of type 04 holds the payer.
        assertEquals("13800000002 13800000001", ledger("U1", "05").get(0).get("account") + " " + ledger("U2", "04").get(0).get("account"));
    }

    @Test
    public void storeIncomeFiguresComeFromTheLedger() {
        // A pending commission of 3000 that should count as income to come but not toward the
        // balance.
        server.db.insert("ledger", "balanceRecordId", "userId", "U1", "amount", "3000", "actualAmt", "3000", "transType", "2",
                "recordType", "01", "recordStatus", "01", "payType", "08", "createTime", stubserver.Db.now()); // commission, pending
        // An income of 5000 booked to the balance with its payType changed to 07. The row after it
        // is a withdrawal of 2000 with a bank name and the card's last digits.
        server.db.ledger("U1", 5000, "4", "01", "自营收入").put("payType", "07");
        Map<String, String> cashed = server.db.ledger("U1", -2000, "06", "02", "提现");
        cashed.put("bankName", "中国工商银行");
        cashed.put("bankCard", "0123");
        click(main(R.id.main_mine_rb).findViewById(R.id.mine_level)); // my store, its own "mine" tab
        Activity store = open(nextStarted());
        // Clears what opened so far, so the next nextStarted is the income screen.
        shadowOf(app).clearNextStartedActivities();
        store.findViewById(R.id.store_mine_rb).performClick();
        // The tab's views exist only after the tab is built, so the wait is for the view itself.
        waitUntil(() -> store.findViewById(R.id.store_mine_today_income) != null);
        click(store.findViewById(R.id.store_mine_today_income));
        StoreTodayIncomeActivity income = open(nextStarted());
        // Today's income is 3000 + 5000 = 8000, shown as 80.00.
        waitUntil(() -> ((TextView) income.findViewById(R.id.today_income_amount)).getText().toString().equals("80.00"));
        // Can cash is 100000 + 5000 - 2000 = 103000, the total is 100000 + 5000 = 105000, and the
        // withdrawn figure is the 2000.
        assertEquals(103000, ((MoneyText) income.findViewById(R.id.income_can_cash)).getValue());
        assertEquals(105000, ((MoneyText) income.findViewById(R.id.income_total)).getValue());
        assertEquals(3000, ((MoneyText) income.findViewById(R.id.income_will)).getValue());
        assertEquals(2000, ((MoneyText) income.findViewById(R.id.income_cashed)).getValue());
        // Counts U1's two personal cards.
        assertEquals("(2)", ((TextView) income.findViewById(R.id.income_card_number)).getText().toString());

        click(income.findViewById(R.id.income_row_cash));
        BalanceInfoActivity balance = open(nextStarted());
        ListView sources = balance.findViewById(R.id.balance_info_list);
        waitUntil(() -> count(sources) == 3);
        // Three source rows in this order: the top-up that gave the 100000, then the two incomes.
        assertTrue(screen(sources), screen(sources).matches("(?s).*银行卡.*支付宝.*微信.*")); // the top-up, then the two incomes
        assertEquals(103000, ((MoneyText) balance.findViewById(R.id.today_income_amount)).getValue());
        // The income screen stays alive under the detail screens, so its other rows can still be
        // tapped.
        click(income.findViewById(R.id.income_row_will));
        IncomeInfoActivity pending = open(nextStarted());
        ListView rows = pending.findViewById(R.id.balance_info_list);
        waitUntil(() -> count(rows) == 1);
        assertTrue(screen(rows), screen(rows).contains("30.00") && screen(rows).contains("支付宝支付"));
        click(income.findViewById(R.id.income_row_cashed));
        ListView withdrawals = ((Activity) open(nextStarted())).findViewById(R.id.balance_info_list);
        waitUntil(() -> count(withdrawals) == 1);
        // The withdrawal row joins the bank name and the stored card digits with a space.
        assertTrue(screen(withdrawals).contains("中国工商银行 (0123)"));
    }
}
