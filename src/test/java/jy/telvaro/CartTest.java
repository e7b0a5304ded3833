/*
 * Robolectric tests that drive the cart, checkout and payment screens by taps and then check both
 * the screens and the rows in the test server's db. The helpers build on each other: cart() logs
 * U1 in and opens the cart from the main screen's tab, sure() selects every row and settles to the
 * confirm screen, and checkout() submits that screen to reach the cashier. pay() and payWithCode()
 * then pick a pay type and go through the pay password, the debit card and the SMS code. Product
 * queues and login state are static fields shared across tests, so emptyTheQueue resets them
 * before each test. Screens fill in after requests are answered, so most steps wait with waitUntil
 * or idleFor.
 */
package jy.telvaro;

import static jy.telvaro.AccountTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import jy.telvaro.activity.LoginActivity;
import jy.telvaro.activity.MainActivity;
import jy.telvaro.activity.OrderInfoActivity;
import jy.telvaro.activity.PaymentActivity;
import jy.telvaro.activity.ProductDetailsActivity;
import jy.telvaro.activity.ShoppingCartActivity;
import jy.telvaro.activity.TempActivity;
import jy.telvaro.activity.shop.BindCardpaypswdActivity;
import jy.telvaro.activity.shop.ProductOrderSureActivity;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

/** Cart, checkout and payment. 张三 (U1) has P3 ×1 and P2 罐装 ×2 of shop U2 in the cart. */
public class CartTest extends AppTest {
    /**
     * Runs before each test because the static fields outlive a test. Without it, a product queued
     * by one test would be sent to the next test's cart and change its badge and rows.
     */
    @Before
    public void emptyTheQueue() {
        // Nobody is logged in until a helper calls login.
        LoginActivity.userId = null;
        TelvaRo.searchKeyword = "";
        ProductDetailsActivity.productIds.clear();
        ProductDetailsActivity.productInfo.clear();
        ProductDetailsActivity.shoppingcartNum = 0;
    }

    /** Lays the screen out, so lists make their rows, and gives its texts. */
    static String screen(View root) {
        // Measures at exactly 480 by 4000 pixels so that a ListView creates its child rows.
        // Without a layout pass, getChildAt returns null and the rows' texts are missing from the
        // result.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        return StartTest.texts(root);
    }

    void shows(Activity a, String text) {
        // Lays the window out again on every poll, so rows added after an adapter change are
        // counted.
        waitUntil(() -> screen(a.getWindow().getDecorView()).contains(text));
    }

    /** The dialog on screen that holds the text (the loading dialog may have shown again after it). */
    static Dialog dialog(AppTest t, String text) {
        // A one-element array lets the lambda hand its match back out.
        Dialog[] found = {null};
        t.waitUntil(() -> {
            // Goes through every dialog ever shown and keeps the last one that is still showing
            // with the text. An older dismissed dialog with the same text is therefore skipped.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && StartTest.texts(d.getWindow().getDecorView()).contains(text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps OK on the prompt on screen that holds the text. */
    void ok(String text) {
        Dialog d = dialog(this, text);
        // A prompt uses either a two-button or a one-button layout. If the two-button OK has no
        // listener, the one-button OK is the live one and is tapped instead.
        View two = d.findViewById(R.id.prompt_dialog_ok);
        click(two.hasOnClickListeners() ? two : d.findViewById(R.id.prompt_dialog_ok_one));
    }

    /** Taps the view that shows the text. */
    boolean tap(View v, String text) {
        // Searches depth first and taps only the first TextView whose whole text equals the given
        // text. Returning true stops the search at that first match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            click(v);
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The cart's total (MoneyText gives it without the unit) once the taps are handled. */
    void total(ShoppingCartActivity cart, String yuan) {
        // Gives the check-box handlers time to recompute the total before the layout pass and the
        // read.
        idleFor(100);
        screen(cart.getWindow().getDecorView());
        assertEquals(yuan, ((TextView) cart.findViewById(R.id.cart_list_amount)).getText().toString());
    }

    /** A product's details as a tap on it opens them (GetProductInfo), logged in. */
    ProductDetailsActivity details(String mobile, String productId) {
        login(mobile, "a123456");
        // Clears earlier starts so that started() finds the details screen and not a screen opened
        // during login.
        shadowOf(app).clearNextStartedActivities();
        // Sends the product-info request directly, as a tap on the product would. Its reply is
        // what starts the details screen.
        new ProductInfoTask().buildRequest(productId);
        ProductDetailsActivity d = open(started(this, ProductDetailsActivity.class));
        idleFor(100);
        return d;
    }

    /** U1's cart from the main screen's cart tab, its rows shown. */
    ShoppingCartActivity cart() {
        login("13800000001", "a123456");
        shadowOf(app).clearNextStartedActivities();
        launch();
        MainActivity main = open(nextStarted());
        main.findViewById(R.id.main_car_rb).performClick(); // a radio button: its group answers the tap
        // The radio group's handler starts the cart screen. Waiting for the teapot row means the
        // cart's rows have loaded before the helper returns.
        ShoppingCartActivity cart = open(started(this, ShoppingCartActivity.class));
        shows(cart, "紫砂茶壶");
        return cart;
    }

    /** Everything in U1's cart settled: the confirm-order screen with U1's address. */
    ProductOrderSureActivity sure() {
        ShoppingCartActivity cart = cart();
        // Checking all selects both rows, so settlement carries the whole cart (368.00 + 2 ×
        // 128.00 = 624.00).
        click(cart.findViewById(R.id.cart_list_all_check));
        idleFor(100);
        click(cart.findViewById(R.id.cart_list_settlement_tv));
        return open(started(this, ProductOrderSureActivity.class));
    }

    /** The order submitted from the confirm screen: the cashier for the new order. */
    PaymentActivity checkout(ProductOrderSureActivity sure) {
        click(sure.findViewById(R.id.orderpay_tv));
        PaymentActivity pay = open(started(this, PaymentActivity.class));
        shows(pay, "余额");
        return pay;
    }

    /** Picks the pay type's row and taps pay. */
    void pay(PaymentActivity pay, String type) {
        ListView types = pay.findViewById(R.id.pay_type_list);
        // Lays the pay screen out so that every pay-type row exists as a child. The loop then
        // clicks the child at the same position as the matching adapter item.
        screen(pay.getWindow().getDecorView());
        for (int i = 0; i < types.getCount(); i++) {
            if (type.equals(((XmlData) types.getItemAtPosition(i)).getValue("payTypeID"))) {
                click(types.getChildAt(i));
            }
        }
        click(pay.findViewById(R.id.btn_pay));
    }

    /** Balance (01) or card (05): the pay password on the keypad, the debit card, then the SMS code PreOrder sent (or a wrong one). */
    void payWithCode(PaymentActivity pay, String type, String password, boolean rightCode) {
        pay(pay, type);
        // The pay button opens the password screen. Its intent is kept so that its result can be
        // routed back to the cashier.
        Intent asked = started(this, BindCardpaypswdActivity.class);
        Activity psw = open(asked);
        click(psw.findViewById(R.id.bind_card_pay_psw));
        Dialog keypad = CommonUtils.keyboardDialog;
        int[] keys = {R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4,
                R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9};
        // Each digit indexes keys by its offset from '0'. For example, '1' - '0' = 1 taps
        // keyboard_1, and a non-digit character would fall outside the array.
        for (char ch : password.toCharArray()) click(keypad.findViewById(keys[ch - '0']));
        click(keypad.findViewById(R.id.keyboard_ok));
        click(psw.findViewById(R.id.bind_card_pay_ok));
        // Only 123456 is treated as the right pay password here. Any other value expects the error
        // dialog, with the password screen left open.
        if (!password.equals("123456")) {
            dialog(this, "支付密码错误");
            assertFalse(psw.isFinishing());
            return;
        }
        waitUntil(psw::isFinishing);
        // Robolectric does not return results by itself. Handing the password screen's result code
        // and intent to the cashier is what moves payment on to the card picker.
        shadowOf(pay).receiveResult(asked, shadowOf(psw).getResultCode(), shadowOf(psw).getResultIntent());
        Intent choose = started(this, TempActivity.class);
        TempActivity cards = open(choose);
        ListView list = cards.findViewById(R.id.address_list);
        // Waits until both of U1's cards are in the list before picking the first one.
        waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
        list.performItemClick(null, 0, 0);
        shadowOf(pay).receiveResult(choose, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        // The SMS dialog is found by U1's phone number, which it shows.
        Dialog sms = dialog(this, "13800000001");
        // Reads the code of type 20 that PreOrder stored. A wrong code is built so it always
        // differs from it: 111111 if the real code is 000000, otherwise 000000.
        String code = server.db.find("smscode", "codeType", "20").get("code");
        ((TextView) sms.findViewById(R.id.et_mac)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
    }

    Map<String, String> order() {
        // Takes the first product order bought by U1. Each test here creates at most one such
        // order.
        return server.db.where("productorder", o -> "U1".equals(o.get("buyerId"))).get(0);
    }

    Map<String, String> payOrder() {
        // The pay order is found through the product order's payOrderId.
        return server.db.find("payorder", "orderId", order().get("payOrderId"));
    }

    @Test
    public void addToCartQueuesTheChoiceAndOpeningTheCartSendsIt() {
        ProductDetailsActivity pdp = details("13800000001", "P1");
        click(pdp.findViewById(R.id.details_add_to_shopping_cart));
        // The add-to-cart choice appears in a popup window, not a dialog.
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        ((TextView) pop.findViewById(R.id.add2_shoppingcart_number)).setText("2");
        click(pop.findViewById(R.id.add2_shoppingcart_sure));
        // The badge counts queued products, not units: one product at quantity 2 shows 1.
        assertEquals("1", ((TextView) pdp.findViewById(R.id.detail_shopping_cart_number)).getText().toString());
        click(pdp.findViewById(R.id.detail_shopping_cart_img));
        ShoppingCartActivity cart = open(started(this, ShoppingCartActivity.class));
        shows(cart, "西湖龙井");
        // The queue is only sent when the cart opens; the server row then carries quantity 2 and
        // the static queue is empty.
        assertEquals("2", server.db.find("cart", "productId", "P1").get("quantity"));
        assertTrue(ProductDetailsActivity.productIds.isEmpty());
    }

    @Test
    public void theCartTotalFollowsTheChosenItemsAndDeleteRemovesThem() {
        ShoppingCartActivity cart = cart();
        assertTrue(StartTest.texts(cart.getWindow().getDecorView()).contains("罐装"));
        ListView list = cart.findViewById(R.id.shopping_cart_list);
        // Row 0 is taken by something other than the teapot item, so the teapot's check box is on
        // child 1.
        click(list.getChildAt(1).findViewById(R.id.cart_list_child_item_check)); // 紫砂茶壶 368.00 × 1
        total(cart, "368.00");
        click(cart.findViewById(R.id.cart_list_all_check)); // + 正山小种 罐装 128.00 × 2
        // 368.00 + 2 × 128.00 = 624.00.
        total(cart, "624.00");
        // Unchecking the second item drops its 256.00, so the total goes back to the teapot alone.
        click(list.getChildAt(2).findViewById(R.id.cart_list_child_item_check));
        total(cart, "368.00");
        // The header's right image deletes the checked items after the confirmation prompt.
        click(cart.findViewById(R.id.header_img_right));
        ok("确认删除此商品");
        waitUntil(() -> !screen(cart.getWindow().getDecorView()).contains("紫砂茶壶"));
        // Only the unchecked item's cart row remains on the server.
        assertEquals(1, server.db.where("cart", "userId", "U1").size());
        assertTrue(StartTest.texts(cart.getWindow().getDecorView()).contains("正山小种"));
    }

    @Test
    public void checkoutPicksTheAddressMakesAnUnpaidOrderWithReservedStockAndOpensTheCashier() {
        click(sure().findViewById(R.id.orderquery_addr_rel));
        TempActivity picker = open(started(this, TempActivity.class));
        ListView addresses = picker.findViewById(R.id.address_list);
        // U1 has exactly one address, and the list is ready once the adapter holds it.
        waitUntil(() -> addresses.getAdapter() != null && addresses.getCount() == 1);
        addresses.performItemClick(null, 0, 0);
        // Picking an address starts a new confirm screen, which is read instead of the first one.
        ProductOrderSureActivity sure = open(started(this, ProductOrderSureActivity.class));
        String shown = StartTest.texts(sure.getWindow().getDecorView());
        assertTrue(shown, shown.contains("张三") && shown.contains("西湖区文三路1号") && shown.contains("总计:￥624.00"));
        assertTrue(shown, shown.contains("\n624.00\n")); // the shop's subtotal, in yuan
        PaymentActivity pay = checkout(sure);
        Map<String, String> order = order();
        // items 368.00 + 2 × 128.00, postage 10.00 of 正山小种
        assertEquals("63400", order.get("amount"));
        // Status 10 is the unpaid order state that the later tests also check.
        assertEquals("10", order.get("status"));
        // The cashier shows the same 63400 cents as 634.00 yuan.
        assertEquals("634.00", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        // Making the order reserves stock: P3 drops by its one unit, and spec G1 ends at 18 after
        // two cans.
        assertEquals("4", server.db.find("product", "productId", "P3").get("stock"));
        assertEquals("18", server.db.find("spec", "specId", "G1").get("stock"));
        // Items that are ordered leave the cart.
        assertTrue(server.db.where("cart", "userId", "U1").isEmpty());
        assertEquals("01", payOrder().get("status"));
    }

    @Test
    public void withNoAddressBuyNowLeadsToAddingOne() {
        // User 13800000003 has no address, so buying prompts for one before anything else happens.
        ProductDetailsActivity pdp = details("13800000003", "P1");
        click(pdp.findViewById(R.id.details_buy_now));
        ok("请先添加收货地址");
        Intent next = started(this, TempActivity.class);
        // Confirming the prompt opens the shared TempActivity in its address-manage mode.
        assertEquals(TempActivity.TYPE.ADDRESS_MANAGE, next.getSerializableExtra("type"));
    }

    @Test
    public void theCardDebitAnswersUnpaidAndTheBalancePaysOnPayingAgain() {
        PaymentActivity pay = checkout(sure());
        // A card debit that goes through the password, card and SMS steps still leaves the order
        // unpaid and the balance of 100000 cents untouched.
        payWithCode(pay, "05", "123456", true);
        OrderInfoActivity info = open(started(this, OrderInfoActivity.class));
        assertEquals("未支付", ((TextView) info.findViewById(R.id.order_info_paystatus)).getText().toString());
        assertEquals("商城购物", ((TextView) info.findViewById(R.id.order_info_paytype)).getText().toString());
        assertEquals("10", order().get("status"));
        assertEquals(100000, server.db.balance("U1"));
        // Paying again from the order's info screen opens a new cashier for the same order.
        click(info.findViewById(R.id.order_info_pay_btn));
        PaymentActivity again = open(started(this, PaymentActivity.class));
        shows(again, "余额");
        payWithCode(again, "01", "123456", true);
        OrderInfoActivity paid = open(started(this, OrderInfoActivity.class));
        assertEquals("交易成功", ((TextView) paid.findViewById(R.id.order_info_paystatus)).getText().toString());
        assertEquals("20", order().get("status"));
        // The balance drops by exactly the order's 63400 cents.
        assertEquals(100000 - 63400, server.db.balance("U1"));
        // the owner's income waits for the receipt: amount less the 6‰ fee
        List<Map<String, String>> income = server.db.where("ledger", l -> order().get("productOrderId").equals(l.get("productOrderId")));
        assertEquals("01", income.get(0).get("recordStatus"));
        // 6‰ of 63400 is 380.4, and the expected fee is 380. The owner's pending income (record
        // status 01) is therefore 63020.
        assertEquals(String.valueOf(63400 - 380), income.get(0).get("amount"));
    }

    @Test
    public void alipayAndWeChatLeaveTheOrderUnpaidAndAFriendGetsThePayLink() {
        PaymentActivity pay = checkout(sure());
        // Type 08 answers with a toast of 未支付 (unpaid), and type 07 with a toast that the WeChat
        // client is not installed.
        pay(pay, "08");
        waitUntil(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        pay(pay, "07");
        waitUntil(() -> "您尚未安装微信客户端，请安装微信客户端后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Type 09 shares a pay link. The link shared through the platform ends with the pay
        // order's id, and neither order changes state.
        pay(pay, "09");
        assertTrue(Platform.lastParams.url.endsWith("poId=" + payOrder().get("orderId")));
        assertEquals("01", payOrder().get("status"));
        assertEquals("10", order().get("status"));
    }

    @Test
    public void stockAPayPasswordAndAnSmsCodeAreChecked() {
        // the popup takes no more than the stock, and a spec first
        ProductDetailsActivity pdp = details("13800000001", "P2");
        click(pdp.findViewById(R.id.details_add_to_shopping_cart));
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        ((TextView) pop.findViewById(R.id.add2_shoppingcart_number)).setText("1");
        click(pop.findViewById(R.id.add2_shoppingcart_sure));
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
        tap(pop, "罐装");
        ((TextView) pop.findViewById(R.id.add2_shoppingcart_number)).setText("21");
        click(pop.findViewById(R.id.add2_shoppingcart_sure));
        assertEquals(app.getString(R.string.no_stock), ShadowToast.getTextOfLatestToast());
        assertTrue(ProductDetailsActivity.productIds.isEmpty());
        // the stock is checked again when the order is made
        server.db.find("product", "productId", "P3").put("stock", "0");
        click(sure().findViewById(R.id.orderpay_tv));
        ok("库存不足");
        assertTrue(server.db.t("productorder").stream().noneMatch(o -> "U1".equals(o.get("buyerId"))));
        // a wrong pay password and a wrong SMS code pay nothing
        server.db.find("product", "productId", "P3").put("stock", "5");
        PaymentActivity pay = checkout(sure());
        // The wrong password returns early on the same cashier. The second call reuses that
        // cashier with the right password but a wrong SMS code.
        payWithCode(pay, "01", "654321", true);
        payWithCode(pay, "01", "123456", false);
        ok("验证码错误或已过期");
        // Neither attempt debits the balance or pays the order.
        assertEquals(100000, server.db.balance("U1"));
        assertEquals("10", order().get("status"));
    }
}
