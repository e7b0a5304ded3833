// Part of the stand-in back end (see StubServer): Buyer orders: order lists by status, the
// order detail, delivery, cancel, confirm receipt, seller cancel with refund, refund requests, fees.
// Product orders are made and paid in CartApi. Status: 10 unpaid, 20 paid, 30 shipped, 40 received,
// 90 cancelled unpaid, 91 cancelled by the seller (refunded), 92 refund asked, 93 refunded.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class OrderApi {
    /** seconds to pay, to ship after payment, and until a shipped order counts as received */
    static final long PAY_TIME = 1800, SHIP_TIME = 3 * 86400, ACCEPT_TIME = 7 * 86400;

    static void register(StubServer s) {
        Db db = s.db;
        db.seed(StubServer.class.getResourceAsStream("order.txt"));

        // buyer view by buyerId, seller view by sellerId (the selling shop or the owner); newest first.
        // Tab 90 holds both cancellations, tab 31 the refunds.
        s.on("ProductOrderList", (req, r) -> {
            String buyer = req.get("buyerId"), seller = req.get("sellerId"), tab = req.get("status");
            List<Map<String, String>> mine = db.where("productorder", o -> buyer.isEmpty()
                    ? seller.equals(o.get("sellerId")) || seller.equals(o.get("ownerId")) : buyer.equals(o.get("buyerId")));
            Collections.reverse(mine);
            List<Map<String, String>> all = new ArrayList<>(mine);
            all.removeIf(o -> !inTab(o.get("status"), tab));
            r.put("pageCount", req.pageCount(all))
                    .put("cancelOrderCount", mine.stream().filter(o -> inTab(o.get("status"), "90") && !"1".equals(o.get("cancelSeen"))).count())
                    .put("deliveryCount", mine.stream().filter(o -> "30".equals(o.get("status"))).count())
                    .put("newOrderCount", mine.stream().filter(o -> "20".equals(o.get("status")) && seller.equals(o.get("ownerId"))).count())
                    .open("LIST");
            for (Map<String, String> o : req.page(all)) {
                head(db, o, r.open("INFO")).open("ITEMS").put("buyerMobile", buyerMobile(db, o));
                for (Map<String, String> it : db.where("orderitem", "productOrderId", o.get("productOrderId"))) {
                    r.open("ITEM").putAll(it, "productOrderId", "productId", "name", "imgPath", "specDesc")
                            .put("orderPrice", it.get("unitPrice")).put("quantity", it.get("quantity")).close("ITEM");
                }
                r.close("ITEMS").close("INFO");
            }
            r.close("LIST");
        });

        s.on("ProductOrder", (req, r) -> {
            Map<String, String> o = order(db, req);
            String st = o.get("status");
            head(db, o, r).put("orderId", o.get("payOrderId")).put("createTime", o.get("createTime"))
                    .put("cancelTime", o.getOrDefault("cancelTime", "")).put("deliveryType", "10")
                    .put("payTimer", "10".equals(st) ? left(o.get("createTime"), PAY_TIME) : 0)
                    .put("deliveryTimer", "20".equals(st) ? left(o.get("payTime"), SHIP_TIME) : 0)
                    .put("deliveryTime", "30".equals(st) ? o.get("shipTime") : "0")
                    .put("acceptTimer", "30".equals(st) ? left(o.get("shipTime"), ACCEPT_TIME) : 0).open("LIST");
            for (Map<String, String> it : db.where("orderitem", "productOrderId", o.get("productOrderId"))) {
                r.open("INFO").putAll(it, "productId", "name", "imgPath", "specDesc").put("orderPrice", it.get("unitPrice"))
                        .put("quantity", it.get("quantity")).close("INFO");
            }
            r.close("LIST");
        });

        // shipping state: 00 not shipped, 01 on its way, 02 received
        s.on("QueryDelivery", (req, r) -> {
            Map<String, String> o = order(db, req);
            String st = o.get("status");
            r.putAll(o, "productOrderId", "name", "mobile").put("deliveryAddr", o.get("addr"))
                    .put("expressName", o.getOrDefault("expressName", "")).put("expressNo", o.getOrDefault("expressNo", ""))
                    .put("expressCode", o.getOrDefault("expressCode", "")).put("status", "30".equals(st) ? "01" : "40".equals(st) ? "02" : "00");
        });

        // 90: a party cancels an unpaid order (stock back, its pay orders closed); 40: the buyer confirms
        // receipt (pending income settles); 91: the owner cancels a paid order (the buyer is refunded)
        s.on("ReceiveOrder", (req, r) -> {
            Map<String, String> o = order(db, req);
            String to = req.get("status"), from = o.get("status"), id = o.get("productOrderId"), user = req.get("userId");
            if ("90".equals(to) && "10".equals(from)) {
                release(db, o, false);
                db.where("payorder", po -> "04".equals(po.get("orderType")) && "01".equals(po.get("status"))
                        && List.of(po.get("account").split(",")).contains(id)).forEach(po -> po.put("status", "04"));
            } else if ("40".equals(to) && "30".equals(from) && user.equals(o.get("buyerId"))) {
                income(db, id).forEach(l -> l.put("recordStatus", "03"));
            } else if ("91".equals(to) && "20".equals(from) && user.equals(o.get("ownerId"))) {
                release(db, o, true);
                income(db, id).forEach(l -> l.put("recordStatus", "04"));
                Map<String, String> po = db.find("payorder", "orderId", o.get("payOrderId"));
                db.ledger(o.get("buyerId"), Db.cents(o.get("amount")), "12", "03", "卖家取消订单退款").put("payType", po.get("payType"));
                po.put("status", "07");
            } else {
                throw Reply.refuse("当前订单状态不能进行此操作");
            }
            o.put("status", to);
            o.put("40".equals(to) ? "receiveTime" : "cancelTime", Db.now());
        });

        s.on("ProductOrderRefund", (req, r) -> {
            Map<String, String> o = order(db, req);
            if (!"20".equals(o.get("status")) || !req.get("userId").equals(o.get("buyerId"))) throw Reply.refuse("当前订单状态不能申请退款");
            o.put("refundMsg", req.need("refundMsg", "请输入您的退款理由"));
            o.put("status", "92");
            o.put("refundTime", Db.now());
        });

        s.on("QueryFee", (req, r) -> {
            Map<String, String> o = db.need("productorder", "productOrderId", req.get("productOrderId"), "订单不存在");
            r.put("orderAmt", o.get("amount")).put("fee", o.get("fee"));
        });

        // the buyer has seen the cancelled orders: the badge count drops to 0
        s.on("CancelRemindSymbol", (req, r) -> db.where("productorder", o -> req.get("userId").equals(o.get("buyerId"))
                && inTab(o.get("status"), "90")).forEach(o -> o.put("cancelSeen", "1")));
    }

    static boolean inTab(String status, String tab) {
        return tab.isEmpty() || tab.equals(status) || "90".equals(tab) && "91".equals(status)
                || "31".equals(tab) && ("92".equals(status) || "93".equals(status));
    }

    /** The request's product order, seen by its buyer, its selling shop or its owner. */
    static Map<String, String> order(Db db, Req req) {
        Map<String, String> o = db.need("productorder", "productOrderId", req.get("productOrderId"), "订单不存在");
        String u = req.get("userId");
        if (!u.equals(o.get("buyerId")) && !u.equals(o.get("sellerId")) && !u.equals(o.get("ownerId"))) throw Reply.refuse("订单不存在");
        return o;
    }

    /** The fields list and detail share; up to two numbers to dial: the shop's, then the owner's. */
    static Reply head(Db db, Map<String, String> o, Reply r) {
        Map<String, String> shop = db.find("shop", "userId", o.get("sellerId")), owner = db.find("shop", "userId", o.get("ownerId"));
        String mobiles = shop.get("mobile") + (shop == owner ? "" : "," + owner.get("mobile"));
        return r.putAll(o, "productOrderId", "status", "sellerId").put("orderAmt", o.get("amount"))
                .put("shopTitle", shop.get("title")).put("shopLogo", shop.get("logo")).put("sellerMobile", mobiles)
                .put("buyerMobile", buyerMobile(db, o)).put("selfUserId", o.get("ownerId"));
    }

    static String buyerMobile(Db db, Map<String, String> o) {
        return db.find("user", "userId", o.get("buyerId")).get("mobile");
    }

    static long left(String since, long seconds) throws Exception {
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(since).getTime() + seconds * 1000;
        return Math.max(0, (end - System.currentTimeMillis()) / 1000);
    }

    /** The order's pending income rows (owner, distributor, inviter). */
    static List<Map<String, String>> income(Db db, String productOrderId) {
        return db.where("ledger", l -> productOrderId.equals(l.get("productOrderId")) && "01".equals(l.get("recordStatus")));
    }

    /** Puts the items back in stock; a paid order's items also leave the sold count. */
    static void release(Db db, Map<String, String> o, boolean paid) {
        for (Map<String, String> it : db.where("orderitem", "productOrderId", o.get("productOrderId"))) {
            Map<String, String> p = db.find("product", "productId", it.get("productId")), rec = CartApi.rec(db, it);
            long qty = Db.cents(it.get("quantity"));
            rec.put("stock", String.valueOf(Db.cents(rec.get("stock")) + qty));
            if (paid) p.put("saleQty", String.valueOf(Db.cents(p.get("saleQty")) - qty));
        }
    }
}
