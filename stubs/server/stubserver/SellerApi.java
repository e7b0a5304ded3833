// Part of the stand-in back end (see StubServer): Shop orders and people: shipping, members,
// partners, income statistics. Orders are CartApi's productorder/orderitem tables; the order list, detail,
// delivery query and cancel are OrderApi's. Table express {exCode, exCnName} (the courier list).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers on the server for a seller's shipping, members, partners and income totals,
 * each reading and changing the shared Db tables, which gain seller.txt's rows at registration.
 * DeliveryUpload moves an order from status 20 to 30, and only the order's owner may do so.
 * MyMember and CustomerOrder build on orders(), which filters productorder rows by seller and
 * optional buyer; for member type 10 it also keeps only rows whose status is found in the text "20
 * 30 40". MyMember tallies, per buyer, an order count and a cents sum in a two-slot array.
 * HistoryRecord sums only ledger rows with an incomeKind and recordStatus 03, and puts kinds other
 * than the four named ones into otherAmt.
 */
class SellerApi {
    static void register(StubServer s) {
        Db db = s.db;
        db.seed(StubServer.class.getResourceAsStream("seller.txt"));

        s.on("getExpress", (req, r) -> r.list("expressList", "expressInfo", db.t("express"), "exCnName", "exCode"));

        // the owner ships a paid order
        s.on("DeliveryUpload", (req, r) -> {
            Map<String, String> o = OrderApi.order(db, req);
            if (!req.get("userId").equals(o.get("ownerId"))) throw Reply.refuse("只有商品所属店铺可以发货");
            if (!"20".equals(o.get("status"))) throw Reply.refuse("当前订单状态不能发货");
            o.put("expressName", req.need("expressName", "请选择快递公司"));
            o.put("expressNo", req.need("expressNo", "请输入快递单号"));
            o.put("expressCode", req.get("expressCode"));
            o.put("status", "30");
            o.put("shipTime", Db.now());
        });

        // 10 buyers who paid at my shop, with their order count and amount; 20 everyone who ordered;
        // 30 followers; userName searches name and mobile
        s.on("MyMember", (req, r) -> {
            String uid = MineApi.user(db, req).get("userId"), type = req.get("memberType"), key = req.get("userName");
            Map<String, long[]> members = new LinkedHashMap<>();
            if ("30".equals(type)) {
                db.where("follow", "shopUserId", uid).forEach(f -> members.put(f.get("userId"), new long[2]));
            } else {
                for (Map<String, String> o : orders(db, uid, "", type)) {
                    long[] m = members.computeIfAbsent(o.get("buyerId"), k -> new long[2]);
                    m[0]++;
                    m[1] += Db.cents(o.get("amount"));
                }
            }
            List<Map<String, String>> all = new ArrayList<>();
            members.forEach((id, m) -> {
                Map<String, String> u = db.find("user", "userId", id);
                if ((u.get("name") + u.get("mobile")).contains(key)) all.add(u);
            });
            r.put("pageCount", req.pageCount(all)).open("LIST");
            for (Map<String, String> u : req.page(all)) {
                long[] m = members.get(u.get("userId"));
                r.open("INFO").put("customerId", u.get("userId")).put("customerName", u.get("name")).put("mobile", u.get("mobile"))
                        .put("icon", u.get("logo")).put("quantity", m[0]).put("amounts", m[1]).close("INFO");
            }
            r.close("LIST");
        });

        // a member's order items at my shop, newest first
        s.on("CustomerOrder", (req, r) -> {
            List<Map<String, String>> items = new ArrayList<>();
            for (Map<String, String> o : orders(db, req.get("userId"), req.get("customerId"), req.get("memberType"))) {
                for (Map<String, String> it : db.where("orderitem", "productOrderId", o.get("productOrderId"))) {
                    Map<String, String> row = new LinkedHashMap<>(it);
                    row.put("createTime", o.get("createTime"));
                    items.add(row);
                }
            }
            Collections.reverse(items);
            r.put("count", req.pageCount(items)).open("LIST");
            for (Map<String, String> it : req.page(items)) {
                r.open("INFO").put("productOrderId", it.get("productOrderId")).put("productName", it.get("name")).put("productImg", it.get("imgPath"))
                        .put("price", it.get("unitPrice")).putAll(it, "specDesc", "createTime").close("INFO");
            }
            r.close("LIST");
        });

        s.on("LeaguerProductOrderInfo", (req, r) -> {
            Map<String, String> o = OrderApi.order(db, req), po = db.find("payorder", "orderId", o.get("payOrderId"));
            r.put("buyerName", o.get("name")).put("buyerMobile", OrderApi.buyerMobile(db, o)).put("deliveryAddr", o.get("addr"))
                    .put("orderId", o.get("payOrderId")).put("payType", po == null ? "" : po.get("payType")).put("postage", o.get("postage"))
                    .put("expressName", o.get("expressName")).put("expressNo", o.get("expressNo"))
                    .put("orderStatus", "0" + "12345567".charAt("10 20 30 40 90 91 92 93".indexOf(o.get("status")) / 3)).put("productOrderDesc", o.get("refundMsg"))
                    .put("countAmt", o.get("amount")).open("LIST");
            for (Map<String, String> it : db.where("orderitem", "productOrderId", o.get("productOrderId"))) {
                r.open("INFO").putAll(it, "productId", "name", "imgPath", "flag").put("orderPrice", it.get("unitPrice"))
                        .put("quantity", it.get("quantity")).close("INFO");
            }
            r.close("LIST");
        });

        s.on("UserPartner", (req, r) -> r.put("partnerCount", db.where("user", "inviterId", MineApi.user(db, req).get("userId")).size()));

        s.on("PartnerList", (req, r) -> {
            List<Map<String, String>> all = db.where("user", "inviterId", MineApi.user(db, req).get("userId"));
            r.put("pageCount", req.pageCount(all)).list("LIST", "INFO", req.page(all), "mobile");
        });

        // settled income by kind (ledger incomeKind); todayAmt: the part made today
        s.on("HistoryRecord", (req, r) -> {
            String uid = MineApi.user(db, req).get("userId"), today = Db.now().substring(0, 10);
            Map<String, Long> sum = new LinkedHashMap<>();
            long todayAmt = 0, all = 0;
            for (Map<String, String> l : db.where("ledger", "userId", uid)) {
                if (l.get("incomeKind") == null || !"03".equals(l.get("recordStatus"))) continue;
                long a = Db.cents(l.get("amount"));
                sum.merge(l.get("incomeKind"), a, Long::sum);
                all += a;
                if (l.get("createTime").startsWith(today)) todayAmt += a;
            }
            long self = sum.getOrDefault("self", 0L), dist = sum.getOrDefault("distribution", 0L),
                    share = sum.getOrDefault("consignment", 0L), partner = sum.getOrDefault("partner", 0L);
            r.put("todayAmt", todayAmt).put("selfBusiness", self).put("distribution", dist).put("consignment", share)
                    .put("parten", partner).put("otherAmt", all - self - dist - share - partner);
        });
    }

    /** The orders placed at the user's shop (by one buyer, or "" any); member type 10 only paid ones. */
    static List<Map<String, String>> orders(Db db, String uid, String buyer, String memberType) {
        return db.where("productorder", o -> uid.equals(o.get("sellerId")) && (buyer.isEmpty() || buyer.equals(o.get("buyerId")))
                && (!"10".equals(memberType) || "20 30 40".contains(o.get("status"))));
    }
}
