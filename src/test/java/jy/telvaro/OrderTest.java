/*
 * Robolectric tests for buyer 王五's (U3) order list. Each test checks both the screens and the
 * server's database. Most tests enter through orders(), which logs in, taps Mine's orders row and
 * builds the list from the intent that tap started. They then act on the first row through row(),
 * ok() and shows(), and wait on screen text instead of fixed delays. The last test skips the
 * screens and uses post() to send raw form requests, checking which status changes the server
 * refuses.
 */
package jy.telvaro;

import static jy.telvaro.CartTest.dialog;
import static jy.telvaro.AccountTest.started;
import static jy.telvaro.CartTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.LoginActivity;
import jy.telvaro.activity.MainActivity;
import jy.telvaro.activity.PaymentActivity;
import jy.telvaro.activity.mine.ShoppingMdTypeActivity;
import jy.telvaro.activity.store.FeeTipActivity;
import jy.telvaro.activity.store.ShoppingQrshNewActivity;
import jy.telvaro.activity.store.ShoppingQrshNoGnActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;

/**
 * My orders as a buyer. 王五 (U3) has bought at shop U2: PO1 unpaid (紫砂茶壶), PO2 paid
 * (西湖龙井 ×2), PO3 shipped (西湖龙井, SF1234567890) and PO4 cancelled, not seen yet.
 */
public class OrderTest extends AppTest {

    @Before
    public void forgetTheLastSession() {
        // These static fields outlive each test's activities, so the login and the list's refresh
        // flag are reset to keep one test's session from leaking into the next.
        LoginActivity.userId = null;
        ShoppingMdTypeActivity.needRefresh = true;
    }

    /**
     * Kept so back() can pause and resume the same list instance that orders() built.
     */
    ActivityController<ShoppingMdTypeActivity> orders;

    /** U3's orders from Mine's orders row, on the tab. */
    ShoppingMdTypeActivity orders(int tab, String text) {
        login("13800000003", "a123456");
        // Clears the queue so nextStarted() returns the activity that launch() starts, not one
        // left over from logging in.
        shadowOf(app).clearNextStartedActivities();
        launch();
        MainActivity main = open(nextStarted());
        main.findViewById(R.id.main_mine_rb).performClick(); // a radio button: its group answers the tap
        // Lets the tab switch settle before the orders row is looked up in the Mine page.
        idleFor(100);
        click(main.findViewById(R.id.mine_order));
        // setup() takes the list through create, start and resume with the very intent the row
        // started, so it gets that row's extras.
        orders = Robolectric.buildActivity(ShoppingMdTypeActivity.class, started(this, ShoppingMdTypeActivity.class)).setup();
        ShoppingMdTypeActivity list = orders.get();
        // The list first lands on the 交易成功 tab, whose empty text shows the first load has finished
        // before another tab is tapped.
        shows(list, "没有交易成功的订单");
        click(list.findViewById(tab));
        shows(list, text);
        return list;
    }

    /** Back on the order list from the screen it opened. */
    void back(String text) {
        // Pausing and resuming lets the list's own onResume run as it would on returning from the
        // opened screen, then waits for the expected text.
        shows(orders.pause().resume().get(), text);
    }

    /** The screen's texts, once they hold the text. */
    String shows(Activity a, String text) {
        // Polls until the text appears, then reads the screen again and returns everything it
        // shows, for further checks.
        waitUntil(() -> screen(a.getWindow().getDecorView()).contains(text));
        return screen(a.getWindow().getDecorView());
    }

    /** The first order row's view with the id. */
    static View row(Activity a, int id) {
        // Only the first laid-out row is searched, so the list must already show at least one
        // order; an empty list makes getChildAt(0) null and this throws.
        return ((ListView) a.findViewById(R.id.listview)).getChildAt(0).findViewById(id);
    }

    void ok(String text) {
        // Finds the prompt dialog by its message text and taps its OK button.
        click(dialog(this, text).findViewById(R.id.prompt_dialog_ok));
    }

    /** A request of the app's own form, answering its code. */
    String post(String application, String... fields) {
        HashMap<String, Object> params = new HashMap<>();
        // fields alternate name, value; for example ("productOrderId", "PO1", "userId", "U3")
        // gives two params, and an odd count throws on the missing value.
        for (int i = 0; i < fields.length; i += 2) params.put(fields[i], fields[i + 1]);
        // A one-slot array lets the callback lambdas write the code; both onComplete and onFailed
        // store it, so a refused request returns its code instead of timing out.
        String[] code = {null};
        new FormRequest().post(application, params, new BaseRequest.Callback() {
            public void onComplete(XmlData d) {
                code[0] = d.getRespCode();
            }

            public void onFailed(XmlData d, String msg) {
                code[0] = d.getRespCode();
            }
        });
        waitUntil(() -> code[0] != null);
        return code[0];
    }

    Map<String, String> order(String id) {
        // Reads the order's row straight from the server's database, to check what the screens did
        // on the server side.
        return server.db.find("productorder", "productOrderId", id);
    }

    @Test
    public void myOrdersListByStatusAndDraggingTheBadgeAwayMarksTheCancelledSeen() {
        // Starts on the 交易成功 tab, which U3 has no orders on.
        ShoppingMdTypeActivity list = orders(R.id.rd_jywc, "没有交易成功的订单");
        click(list.findViewById(R.id.rd_dfk));
        String unpaid = shows(list, "紫砂茶壶");
        // Only PO1 is unpaid, so the paid PO2's 西湖龙井 must not appear on this tab.
        assertTrue(unpaid.contains("去付款") && !unpaid.contains("西湖龙井"));
        View badge = list.findViewById(R.id.store_yqx_number);
        // The badge counts cancelled orders not seen yet; PO4 is the only one.
        assertEquals("1", ((TextView) badge).getText().toString());
        // A press at (10, 10), a move down to (10, 400) and a release drag the badge 390 pixels
        // away, which should mark PO4 seen on the server.
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        waitUntil(() -> "1".equals(order("PO4").get("cancelSeen")));
        click(list.findViewById(R.id.rd_yqx));
        shows(list, "交易取消");
        // Once the cancelled order is seen, the badge stays hidden even with the cancelled tab
        // open.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void anOrderOpensItsDetailAndTheShippedOneItsLogistics() {
        ShoppingMdTypeActivity list = orders(R.id.rd_dfh, "等待卖家发货");
        click(row(list, R.id.md_item_lin));
        // Tapping the paid order's row opens its detail with shop, status, amount and delivery
        // address.
        String paid = shows(open(started(this, ShoppingQrshNoGnActivity.class)), "李四茶庄");
        assertTrue(paid, paid.contains("待发货") && paid.contains("398.00") && paid.contains("北京市 朝阳区 建国路1号") && paid.contains("O1"));
        // Returning shows the list still on the 待发货 tab, where the row offers a refund.
        back("申请退款");
        click(list.findViewById(R.id.rd_dsh));
        shows(list, "确认收货");
        click(row(list, R.id.md_item_lin));
        ShoppingQrshNewActivity shipped = open(started(this, ShoppingQrshNewActivity.class));
        // The shipped order's detail shows its tracking number with the carrier's name.
        assertTrue(shows(shipped, "SF1234567890").contains("顺丰速运"));
        click(shipped.findViewById(R.id.lin_post));
        Intent logistics = started(this, AgreementActivity.class);
        assertEquals("SF1234567890", logistics.getStringExtra("id"));
        // The logistics page gets the tracking number as id and the carrier's code as name.
        assertEquals("SF", logistics.getStringExtra("name"));
        click(shipped.findViewById(R.id.rel_dp));
        // The shop row opens the same page with the seller's id U2.
        assertEquals("U2", started(this, AgreementActivity.class).getStringExtra("id"));
    }

    @Test
    public void anUnpaidOrderIsPaidThroughTheCashierOrCancelledWithItsStockBack() {
        ShoppingMdTypeActivity list = orders(R.id.rd_dfk, "紫砂茶壶");
        click(row(list, R.id.myfb_delete_bt)); // 去付款
        PaymentActivity pay = open(started(this, PaymentActivity.class));
        // The cashier shows PO1's 368.00 and has already opened a pay order for it, status 01, on
        // the server.
        assertEquals("368.00", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        Map<String, String> po = server.db.find("payorder", "account", "PO1");
        assertEquals("01", po.get("status"));
        // Leaving the cashier asks to confirm giving up the payment; OK returns to a fresh order
        // list.
        pay.onBackPressed();
        ok(app.getString(R.string.pay_cancel_tip));
        ShoppingMdTypeActivity all = open(started(this, ShoppingMdTypeActivity.class));
        shows(all, "西湖龙井");
        click(all.findViewById(R.id.rd_dfk));
        // Waits until the unpaid filter has replaced the full list, so PO2 no longer shows.
        waitUntil(() -> !shows(all, "去付款").contains("西湖龙井"));
        click(row(all, R.id.myfb_update_bt)); // 取消订单
        ok("确认取消订单");
        shows(open(started(this, ShoppingMdTypeActivity.class)), "没有待付款的订单");
        // Cancelling sets PO1 to 90, returns its quantity to P3's stock, now 6, and closes the pay
        // order the cashier opened as 04.
        assertEquals("90", order("PO1").get("status"));
        assertEquals("6", server.db.find("product", "productId", "P3").get("stock"));
        assertEquals("04", po.get("status"));
    }

    @Test
    public void confirmingReceiptMovesTheOrderToSuccessAndSettlesTheOwnersIncome() {
        ShoppingMdTypeActivity list = orders(R.id.rd_dsh, "确认收货");
        click(row(list, R.id.myfb_delete_bt));
        ok("确认收货");
        assertTrue(shows(open(started(this, ShoppingMdTypeActivity.class)), "西湖龙井").contains("交易成功"));
        // Confirming receipt sets PO3 to 40 and credits the shop owner U2, whose balance goes from
        // 50000 to 69781.
        assertEquals("40", order("PO3").get("status"));
        assertEquals(50000 + 19781, server.db.balance("U2"));
    }

    @Test
    public void aRefundNeedsFifteenCharactersOfReasonAndItsDetailShowsTheFee() {
        ShoppingMdTypeActivity list = orders(R.id.rd_dfh, "申请退款");
        click(row(list, R.id.myfb_update_bt));
        Dialog refund = ShadowDialog.getLatestDialog();
        TextView reason = refund.findViewById(R.id.order_refund_et);
        // 不想要了 is 4 characters, under the 15 the refund dialog requires, so it is refused with a
        // toast and nothing reaches the server.
        reason.setText("不想要了");
        click(refund.findViewById(R.id.order_refund_ok));
        assertEquals("退款理由不能少于15个字", ShadowToast.getTextOfLatestToast());
        // This reason is 17 characters, so it is sent; PO2 then moves to 92 and stores the reason
        // as refundMsg.
        reason.setText("拍错了规格，想换成礼盒装的，请退款");
        click(refund.findViewById(R.id.order_refund_ok));
        waitUntil(() -> "92".equals(order("PO2").get("status")));
        assertEquals("拍错了规格，想换成礼盒装的，请退款", order("PO2").get("refundMsg"));
        click(list.findViewById(R.id.rd_tkz));
        shows(list, "买家申请退款");
        click(row(list, R.id.md_item_lin));
        ShoppingQrshNoGnActivity detail = open(started(this, ShoppingQrshNoGnActivity.class));
        shows(detail, "手续费");
        TextView tip = detail.findViewById(R.id.cancel_time_tip);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        FeeTipActivity fee = open(started(this, FeeTipActivity.class));
        // The fee page splits the 398.00 order: 395.62 income plus a 2.38 fee.
        waitUntil(() -> "395.62".equals(((TextView) fee.findViewById(R.id.fee_actruly_income_amount)).getText().toString()));
        assertEquals("2.38", ((TextView) fee.findViewById(R.id.fee_amount)).getText().toString());
    }

    @Test
    public void theLogisticsPageOpensAndContactDialsTheSeller() throws Exception {
        // Registers a dialer activity for ACTION_DIAL on tel: URIs, so a dial intent has an
        // activity to resolve to in the test package manager.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dialer");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        ShoppingMdTypeActivity list = orders(R.id.rd_dsh, "查看物流");
        // On a shipped row this button opens the logistics page for the tracking number.
        click(row(list, R.id.myfb_update_bt));
        Intent logistics = started(this, AgreementActivity.class);
        assertEquals("SF1234567890", logistics.getStringExtra("id"));
        click(row(list, R.id.bt2)); // 联系卖家
        // The dialog shows the seller's number 13800000002; its button starts a dial intent for
        // that number.
        click(dialog(this, "13800000002").findViewById(R.id.btn_take_photo));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }

    @Test
    public void eachStatusAllowsOnlyItsOwnSteps() {
        login("13800000003", "a123456");
        assertEquals("9999", post("ReceiveOrder", "productOrderId", "PO1", "userId", "U3", "status", "40")); // not shipped
        assertEquals("9999", post("ReceiveOrder", "productOrderId", "PO2", "userId", "U3", "status", "90")); // paid
        assertEquals("9999", post("ReceiveOrder", "productOrderId", "PO2", "userId", "U3", "status", "91")); // only the owner
        assertEquals("9999", post("ProductOrderRefund", "productOrderId", "PO3", "userId", "U3", "refundMsg", "已发货的订单不能在这里退款的")); // shipped
        assertEquals("9999", post("ReceiveOrder", "productOrderId", "PO3", "userId", "U1", "status", "40")); // not U1's
        // the owner cancels a paid order: the buyer gets the money back, the owner's income and the sale go
        assertEquals("0000", post("ReceiveOrder", "productOrderId", "PO2", "userId", "U2", "status", "91"));
        // U3 gets 39800 back, the 398.00 order written without the decimal point. The owner's
        // income record B101 becomes 04, and P1 gets its 2 items back in stock and off its sales.
        assertEquals(39800, server.db.balance("U3"));
        assertEquals("04", server.db.find("ledger", "balanceRecordId", "B101").get("recordStatus"));
        assertEquals("52", server.db.find("product", "productId", "P1").get("stock"));
        assertEquals("10", server.db.find("product", "productId", "P1").get("saleQty"));
        // Once the order is cancelled, a refund request for it is refused.
        assertEquals("9999", post("ProductOrderRefund", "productOrderId", "PO2", "userId", "U3", "refundMsg", "已经取消的订单不能再申请退款"));
    }
}
