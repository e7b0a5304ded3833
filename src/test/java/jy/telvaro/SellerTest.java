/*
 * Drives the shop owner's side of the app through Robolectric: each test logs a seller in by phone
 * number, walks from the store screen to the order, member, partner or statistics screens, and
 * performs taps, dialog confirmations and activity results by hand. After each UI step the tests
 * read the server's tables through server.db to check order statuses, balances, ledger records and
 * courier fields. Login, screen opening, row counts and row reads come from the static helpers of
 * StoreTest and AccountTest. The last test skips the screens and posts requests directly, checking
 * the refusal text for the wrong user and for repeated or out-of-order actions.
 */
package jy.telvaro;

import static jy.telvaro.AccountTest.dialog;
import static jy.telvaro.AccountTest.started;
import static jy.telvaro.StoreTest.item;
import static jy.telvaro.StoreTest.rows;
import static jy.telvaro.StoreTest.tap;
import static jy.telvaro.StoreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;

import cn.sharesdk.framework.Platform;
import jy.telvaro.activity.LoginActivity;
import jy.telvaro.activity.SelectActivity;
import jy.telvaro.activity.StoreActivity;
import jy.telvaro.activity.mine.ShoppingMdTypeActivity;
import jy.telvaro.activity.qrcode.ZxingScanActivity;
import jy.telvaro.activity.shop.MyPartnerActivity;
import jy.telvaro.activity.shop.MyVIPActivity;
import jy.telvaro.activity.shop.OrderDetailActivity;
import jy.telvaro.activity.shop.PartnerListActivity;
import jy.telvaro.activity.shop.SellVipDetailActivity;
import jy.telvaro.activity.store.ShoppingMcActivity;
import jy.telvaro.activity.store.ShoppingMcTypeActivity;
import jy.telvaro.activity.store.ShoppingQrfhActivity;
import jy.telvaro.activity.store.ShoppingQrshNewActivity;
import jy.telvaro.activity.store.StoreHistoryActivity;

/** The shop owner 李四 (U2) and the orders 王五 (U3) placed at the shop: PO1 unpaid, PO2 paid, PO3 shipped, PO4 cancelled. */
public class SellerTest extends AppTest {
    /**
     * Set by orders() and by the tests that open the dashboard themselves; holds the store screen
     * of the current test.
     */
    StoreActivity store;

    @Test
    public void theOwnerListsShopOrdersByStatusAndCancellingAPaidOneRefundsTheBuyer() {
        // The wait checks the order id as well as the count, so a list that holds one row from
        // some other state does not pass.
        ListView list = orders(R.id.rd_dfh);
        waitUntil(() -> rows(list) == 1 && "PO2".equals(item(list, 0).getValue("productOrderId")));
        // The dashboard's awaiting-shipment badge must agree with the single row on the tab.
        assertEquals("1", text(store, R.id.store_dfh_number));
        // Read before cancelling, so the refund is checked as a difference and does not depend on
        // the buyer's starting balance.
        long before = server.db.balance("U3");
        // Each order row holds a nested list of its items; the adapter builds a fresh row view,
        // and clicking its first item opens the order detail.
        ListView items = list.getAdapter().getView(0, null, list).findViewById(R.id.item_list);
        click(items.getAdapter().getView(0, null, items).findViewById(R.id.mc_lin_items));
        ShoppingQrshNewActivity detail = open(started(this, ShoppingQrshNewActivity.class));
        // The detail shows its own order number O1, not the product order id PO2.
        waitUntil(() -> "O1".equals(text(detail, R.id.order_id)));
        click(detail.findViewById(R.id.bt3));
        // The confirmation dialog is found by its prompt text; only its OK button sends the
        // cancellation.
        click(dialog(this, "取消订单后将退款至买家").findViewById(R.id.prompt_dialog_ok));
        // Cancelling returns to the order list screen, which must be the next activity started.
        started(this, ShoppingMcTypeActivity.class);
        // The order moves to status 91 and the buyer gets back 39800 in cents, the paid amount.
        assertEquals("91", order("PO2").get("status"));
        assertEquals(before + 39800, server.db.balance("U3"));
        assertEquals("04", server.db.find("ledger", "productOrderId", "PO2").get("recordStatus"));
        // The list of all orders still counts the cancelled PO2, so all four orders appear.
        ShoppingMcTypeActivity all = open(new Intent(app, ShoppingMcTypeActivity.class));
        click(all.findViewById(R.id.tv_orderlist));
        ListView every = open(started(this, ShoppingMcActivity.class)).findViewById(R.id.listview);
        waitUntil(() -> rows(every) == 4);
    }

    @Test
    public void theOwnerShipsAPaidOrderWithACourierAndTheBuyerSeesItShipped() {
        // Same tab and the same single-row wait as the cancelling test, so the ship button belongs
        // to PO2.
        ListView list = orders(R.id.rd_dfh);
        waitUntil(() -> rows(list) == 1 && "PO2".equals(item(list, 0).getValue("productOrderId")));
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.myfb_update_bt));
        ShoppingQrfhActivity ship = open(started(this, ShoppingQrfhActivity.class));
        // The receiver's name arriving means the shipping form has loaded the order.
        waitUntil(() -> "王五".contentEquals(((TextView) ship.findViewById(R.id.shr_name)).getText()));
        click(ship.findViewById(R.id.pro_tj_bt));
        click(ship.findViewById(R.id.pro_name_ed));
        // The intent is kept because receiveResult must be given the same intent the form started.
        Intent pickTo = started(this, SelectActivity.class);
        SelectActivity couriers = open(pickTo);
        ListView names = couriers.findViewById(R.id.select_list);
        waitUntil(() -> rows(names) == 3);
        // Looks up the courier by its text instead of by a fixed position; if the name is missing,
        // getItem runs off the end and the test fails there.
        int sf = 0;
        while (!"顺丰速运".equals(names.getAdapter().getItem(sf))) sf++;
        tap(names, sf);
        // Robolectric does not deliver results between activities, so the picker's result intent
        // is handed back to the shipping form here.
        shadowOf(ship).receiveResult(pickTo, Activity.RESULT_OK, shadowOf(couriers).getResultIntent());
        click(ship.findViewById(R.id.scan_img));
        Intent scanTo = started(this, ZxingScanActivity.class);
        // The scanner must be opened in EXPRESS mode; its reply is then injected with a tracking
        // number.
        assertEquals(ZxingScanActivity.SCAN_TYPE.EXPRESS, scanTo.getSerializableExtra("type"));
        shadowOf(ship).receiveResult(scanTo, Activity.RESULT_OK, new Intent().putExtra("data", "SF900001")); // the scanner's answer
        click(ship.findViewById(R.id.pro_tj_bt));
        waitUntil(ship::isFinishing);
        Map<String, String> po2 = order("PO2");
        // Joining the four fields gives one assertion that reports them all: status 30, the
        // courier name, its code SF and the scanned number.
        assertEquals("30 顺丰速运 SF SF900001", String.join(" ", po2.get("status"), po2.get("expressName"), po2.get("expressCode"), po2.get("expressNo")));
        // Both the static user data and LoginActivity.userId are cleared, so the next login
        // replaces the owner's session with the buyer's.
        TelvaRo.userData = null; // the buyer logs in on this device now
        LoginActivity.userId = null;
        login("13800000003", "a123456");
        // Set before the buyer's order screen opens, as orders() sets it before the owner's.
        TelvaRo.defaultPageSize = "30";
        ShoppingMdTypeActivity bought = open(new Intent(app, ShoppingMdTypeActivity.class));
        click(bought.findViewById(R.id.rd_dsh));
        ListView shipped = bought.findViewById(R.id.listview);
        // The buyer now has two shipped orders, PO3 from the data and PO2 shipped above, and PO2
        // comes second.
        waitUntil(() -> rows(shipped) == 2);
        assertEquals("PO2", item(shipped, 1).getValue("productOrderId"));
    }

    @Test
    public void membersAreTheShopsBuyersAndFollowersWithTheirOrders() throws Exception {
        // Every test but the first two opens the dashboard itself through StoreTest.mine.
        store = StoreTest.mine(this, "13800000002");
        click(store.findViewById(R.id.store_mine_my_member));
        MyVIPActivity vip = open(started(this, MyVIPActivity.class));
        ListView members = vip.findViewById(R.id.list_commodity_01);
        waitUntil(() -> rows(members) == 1);
        // One member, U3, with a count of 2 orders and an amount of 59700.
        assertEquals("U3 2 59700", String.join(" ", item(members, 0).getValue("customerId"), item(members, 0).getValue("quantity"), item(members, 0).getValue("amounts")));
        tap(members, 0);
        SellVipDetailActivity detail = open(started(this, SellVipDetailActivity.class));
        ListView items = detail.findViewById(R.id.lv_sell_vip);
        waitUntil(() -> rows(items) == 2);
        // a pull that gets no reply (nothing listens at the address) keeps the orders shown
        String api = System.getProperty("telvaro.apiUrl");
        // The trailing slash keeps the same form as the usual base address.
        System.setProperty("telvaro.apiUrl", deadAddress() + "/");
        // SwipeRefreshLayout keeps its listener in the private field mListener; it is read by
        // reflection and called directly, since no pull gesture is simulated.
        java.lang.reflect.Field pull = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) pull.get(detail.findViewById(R.id.refresh_view))).onRefresh();
        // An empty pending-key set means the failed request has finished, so the row count below
        // is read after the failure has been handled.
        waitUntil(jy.telvaro.net.xmltools.MessageCodec.pendingKeys::isEmpty);
        assertEquals(2, rows(items));
        // Restores the address so later requests in this test reach the server again.
        System.setProperty("telvaro.apiUrl", api);
        // The detail lists PO3 first; opening it shows the buyer's name, the tracking number and
        // the status text of order_status_03.
        assertEquals("PO3", item(items, 0).getValue("productOrderId"));
        tap(items, 0);
        OrderDetailActivity po3 = open(started(this, OrderDetailActivity.class));
        waitUntil(() -> "王五".equals(text(po3, R.id.tv_01)));
        assertEquals("SF1234567890", text(po3, R.id.tv_08));
        assertEquals(app.getString(R.string.order_status_03), text(po3, R.id.tv_09));
        // The follower tab replaces the members with U1 alone.
        click(vip.findViewById(R.id.tv_favorite_03));
        waitUntil(() -> rows(members) == 1 && "U1".equals(item(members, 0).getValue("customerId")));
        ((TextView) vip.findViewById(R.id.header_et_search)).setText("李");
        click(vip.findViewById(R.id.header_img_right));
        waitUntil(() -> rows(members) == 0);
    }

    @Test
    public void theOwnerInvitesPartnersWithTheJoinLinkAndListsThem() {
        // The partner count on the partner screen must read 1 before sharing.
        store = StoreTest.mine(this, "13800000002");
        click(store.findViewById(R.id.store_mine_my_partner));
        MyPartnerActivity partner = open(started(this, MyPartnerActivity.class));
        waitUntil(() -> "1".equals(text(partner, R.id.tv_01)));
        // Sharing through the first entry of the share grid records its parameters in
        // Platform.lastParams; the join link must carry the owner's id U2.
        tap(partner.findViewById(R.id.nogv_share), 0);
        assertTrue(Platform.lastParams.url.endsWith("tojoin?userId=U2"));
        click(partner.findViewById(R.id.tv_01));
        ListView partners = open(started(this, PartnerListActivity.class)).findViewById(R.id.partner_list);
        waitUntil(() -> rows(partners) == 1);
        // The one partner is the user with mobile 13800000001.
        assertEquals("13800000001", item(partners, 0).getValue("mobile"));
    }

    @Test
    public void incomeStatisticsSplitTheSettledIncomeByItsKind() {
        // Marking PO3's ledger record 03 and adding a 150-cent share reward give the figures
        // below: own income 197.81 and share income 1.50, so own income is 197.81 / (197.81 +
        // 1.50) ≈ 99.2% of the total.
        server.db.find("ledger", "productOrderId", "PO3").put("recordStatus", "03");
        server.db.ledger("U2", 150, "5", "01", "分享赚").put("incomeKind", "consignment");
        store = StoreTest.mine(this, "13800000002");
        click(store.findViewById(R.id.store_mine_history));
        StoreHistoryActivity history = open(started(this, StoreHistoryActivity.class));
        // endsWith and startsWith allow for any text the screen puts around the number.
        waitUntil(() -> text(history, R.id.history_self_income).endsWith("197.81"));
        assertTrue(text(history, R.id.history_share_income).endsWith("1.50"));
        assertEquals("1.50", text(history, R.id.history_income_amount));
        assertTrue(text(history, R.id.history_self_income_percent).startsWith("99"));
    }

    @Test
    public void onlyTheOwnerShipsOrCancelsAPaidOrderAndOnlyOnce() {
        // Clearing the saved id makes the login below take effect for the buyer.
        LoginActivity.userId = null;
        login("13800000003", "a123456");
        // userId is the last value, at index 9, so one assignment switches the request to the
        // owner without touching the other fields.
        String[] ship = {"productOrderId", "PO2", "expressName", "顺丰速运", "expressNo", "SF1", "expressCode", "SF", "userId", "U3"};
        // The cast passes the array itself as the varargs list rather than as a single argument.
        assertEquals("只有商品所属店铺可以发货", StoreTest.reply(this, "DeliveryUpload", (Object[]) ship));
        // A user who is neither buyer nor seller of PO2 is told that the order does not exist.
        assertEquals("订单不存在", StoreTest.reply(this, "LeaguerProductOrderInfo", "productOrderId", "PO2", "userId", "U1"));
        ship[9] = "U2";
        // The owner's first shipment succeeds; the second is refused because PO2 is no longer
        // paid.
        assertEquals("", StoreTest.reply(this, "DeliveryUpload", (Object[]) ship));
        assertEquals("当前订单状态不能发货", StoreTest.reply(this, "DeliveryUpload", (Object[]) ship));
        // Once shipped, PO2 can no longer be cancelled with status 91.
        assertEquals("当前订单状态不能进行此操作", StoreTest.reply(this, "ReceiveOrder", "productOrderId", "PO2", "userId", "U2", "status", "91", "refundMsg", ""));
        // PO1 is unpaid, so it cannot be shipped either.
        assertEquals("当前订单状态不能发货", StoreTest.reply(this, "DeliveryUpload", "productOrderId", "PO1", "expressName", "顺丰速运", "expressNo", "SF2", "userId", "U2"));
    }

    /** The owner's shop orders, from the store's order row, on the status tab. */
    ListView orders(int status) {
        TelvaRo.defaultPageSize = "40"; // the tab the app starts with; an earlier test may have left another
        // Logs in as the owner and opens the dashboard's "my store" tab.
        store = StoreTest.mine(this, "13800000002");
        click(store.findViewById(R.id.store_mine_order_manage));
        ShoppingMcTypeActivity orders = open(started(this, ShoppingMcTypeActivity.class));
        // status is the id of the tab's radio button, such as R.id.rd_dfh for paid orders awaiting
        // shipment.
        click(orders.findViewById(status));
        return orders.findViewById(R.id.listview);
    }

    /**
     * Reads an order row straight from the server's productorder table by its id.
     */
    Map<String, String> order(String id) {
        return server.db.find("productorder", "productOrderId", id);
    }
}
