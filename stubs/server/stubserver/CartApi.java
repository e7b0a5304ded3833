// Part of the stand-in back end (see StubServer): Cart, checkout and payment: the cart,
// product orders, pay orders and paying them. Balance payment is real (ledger); the bank side of a card
// debit and the Alipay/WeChat gateways are plain stand-ins that leave the order unpaid.
// Tables: cart {shoppingCarId, userId, productId, specId, sellerId, quantity};
// productorder {productOrderId, buyerId, sellerId (selling shop), ownerId (ships), name, mobile, addr,
//   amount (items + postage), postage, fee, status, payOrderId, createTime, payTime, shipTime,
//   expressName, expressCode, expressNo, cancelTime, receiveTime, refundMsg, cancelSeen};
// orderitem {productOrderId, productId, specId, name, imgPath, specDesc, unitPrice, quantity, flag,
//   commission1st, commission2nd}; payorder {orderId, userId, orderType, account, price, quantity, amount,
//   product, orderMsg, payBy, payType, bankCardId, status, payStatus, targetOrderId, payeeUserId, createTime}.
package stubserver;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CartApi {
    /** platform fee per mille of a product order's amount */
    static final long FEE_PER_MILLE = 6;

    static void register(StubServer s) {
        Db db = s.db;
        db.seed(StubServer.class.getResourceAsStream("cart.txt"));
        db.insert("address", null, "shopingAddrId", "A1", "userId", "U1", "name", "张三", "mobile", "13800000001",
                "addr", "浙江省 杭州市|西湖区文三路1号", "postCode", "310000", "isCommon", "0");

        // all lines are checked before any is added; a line merges with the same product, spec and seller
        s.on("BatchAddShoppingCar", (req, r) -> {
            String userId = MineApi.user(db, req).get("userId");
            List<Map<String, String>> rows = req.rows("product");
            for (Map<String, String> p : rows) {
                if (Db.cents(p.get("quantity")) < 1) throw Reply.refuse("购买数量应为1或1以上");
                Map<String, String> line = cartLine(db, userId, p);
                long qty = Db.cents(p.get("quantity")) + (line == null ? 0 : Db.cents(line.get("quantity")));
                if (qty > Db.cents(item(db, p).get("stock"))) throw Reply.refuse("库存不足");
            }
            for (Map<String, String> p : rows) {
                Map<String, String> line = cartLine(db, userId, p);
                if (line == null) db.insert("cart", "shoppingCarId", "userId", userId, "productId", p.get("productId"),
                        "specId", p.getOrDefault("specId", ""), "sellerId", p.get("sellerId"), "quantity", p.get("quantity"));
                else line.put("quantity", String.valueOf(Db.cents(line.get("quantity")) + Db.cents(p.get("quantity"))));
            }
        });

        // one INFO per selling shop, in the order its first line was added
        s.on("ShoppingCarList", (req, r) -> {
            Map<String, List<Map<String, String>>> shops = new LinkedHashMap<>();
            for (Map<String, String> c : db.where("cart", "userId", req.get("userId"))) {
                shops.computeIfAbsent(c.get("sellerId"), k -> new ArrayList<>()).add(c);
            }
            r.open("LIST");
            for (Map.Entry<String, List<Map<String, String>>> e : shops.entrySet()) {
                Map<String, String> shop = db.find("shop", "userId", e.getKey());
                r.open("INFO").put("sellerId", e.getKey()).put("shopTitle", shop.get("title")).put("shopLogo", shop.get("logo")).open("ITEMS");
                for (Map<String, String> c : e.getValue()) {
                    Map<String, String> p = db.find("product", "productId", c.get("productId")), it = rec(db, c);
                    r.open("ITEM").putAll(c, "shoppingCarId", "productId", "specId").put("specDesc", it.getOrDefault("specDesc", ""))
                            .put("name", p.get("name")).put("imgPath", img(p, it)).put("price", it.get("price"))
                            .put("quantity", c.get("quantity")).close("ITEM");
                }
                r.close("ITEMS").close("INFO");
            }
            r.close("LIST");
        });

        // ids comma-joined, with a trailing comma
        s.on("DeleteShoppingCar", (req, r) -> {
            for (String id : req.need("shoppingCarId", "请选择要删除的商品").split(",")) {
                if (!id.trim().isEmpty()) db.t("cart").remove(db.need("cart", "shoppingCarId", id.trim(), "购物车商品不存在"));
            }
        });

        // one product order per selling shop and owner, prices and postage from the catalogue; stock reserved
        s.on("CreateProductOrder", (req, r) -> {
            String userId = MineApi.user(db, req).get("userId");
            Map<String, String> addr = MineApi.address(db, req);
            List<Map<String, String>> rows = req.rows("INFO");
            if (rows.isEmpty()) throw Reply.refuse("请选择商品");
            Map<String, List<Map<String, String>>> groups = new LinkedHashMap<>();
            Map<Map<String, String>, Long> want = new IdentityHashMap<>();
            for (Map<String, String> p : rows) {
                if (Db.cents(p.get("quantity")) < 1) throw Reply.refuse("购买数量应为1或1以上");
                Map<String, String> it = item(db, p);
                want.merge(it, Db.cents(p.get("quantity")), Long::sum);
                if (want.get(it) > Db.cents(it.get("stock"))) throw Reply.refuse("库存不足");
                String owner = db.find("product", "productId", p.get("productId")).get("ownerId");
                groups.computeIfAbsent(p.get("sellerId") + "|" + owner, k -> new ArrayList<>()).add(p);
            }
            List<String> ids = new ArrayList<>();
            long total = 0;
            for (Map.Entry<String, List<Map<String, String>>> g : groups.entrySet()) {
                String[] so = g.getKey().split("\\|");
                Map<String, String> o = db.insert("productorder", "productOrderId", "buyerId", userId, "sellerId", so[0], "ownerId", so[1],
                        "name", addr.get("name"), "mobile", addr.get("mobile"), "addr", addr.get("addr").replace("|", " "),
                        "status", "10", "payOrderId", "", "createTime", Db.now(), "cancelSeen", "0");
                long amount = 0, postage = 0;
                for (Map<String, String> p : g.getValue()) {
                    Map<String, String> prod = db.find("product", "productId", p.get("productId")), it = item(db, p);
                    long qty = Db.cents(p.get("quantity"));
                    it.put("stock", String.valueOf(Db.cents(it.get("stock")) - qty));
                    amount += Db.cents(it.get("price")) * qty;
                    postage = Math.max(postage, Db.cents(prod.get("postage")));
                    db.insert("orderitem", null, "productOrderId", o.get("productOrderId"), "productId", p.get("productId"),
                            "specId", p.getOrDefault("specId", ""), "name", prod.get("name"), "imgPath", img(prod, it),
                            "specDesc", it.getOrDefault("specDesc", ""), "unitPrice", it.get("price"), "quantity", String.valueOf(qty),
                            "flag", so[0].equals(so[1]) ? "1" : "2", "commission1st", prod.get("commission1st"),
                            "commission2nd", prod.get("commission2nd"));
                    db.t("cart").removeIf(c -> userId.equals(c.get("userId")) && p.get("productId").equals(c.get("productId"))
                            && p.getOrDefault("specId", "").equals(c.get("specId")) && p.get("sellerId").equals(c.get("sellerId")));
                }
                o.put("amount", String.valueOf(amount + postage));
                o.put("postage", String.valueOf(postage));
                o.put("fee", String.valueOf((amount + postage) * FEE_PER_MILLE / 1000));
                ids.add(o.get("productOrderId"));
                total += amount + postage;
            }
            r.put("productOrderId", String.join(",", ids)).put("orderAmt", total);
        });

        // 04 shopping (account: product order ids), 05 pay someone's pay order, 06 pay a user (account: mobile),
        // 07 merchant collection (account: own mobile)
        s.on("CreateOrder", (req, r) -> {
            String userId = MineApi.user(db, req).get("userId"), type = req.get("orderType"), account = req.get("account");
            long amount = Db.cents(req.get("orderAmt"));
            String target = "", payee = "";
            if ("04".equals(type)) {
                amount = 0;
                for (String id : account.split(",")) {
                    Map<String, String> o = db.need("productorder", "productOrderId", id, "订单不存在");
                    if (!userId.equals(o.get("buyerId"))) throw Reply.refuse("订单不存在");
                    if (!"10".equals(o.get("status"))) throw Reply.refuse("订单不是待付款状态");
                    amount += Db.cents(o.get("amount"));
                }
            } else if ("05".equals(type)) {
                Map<String, String> t = db.need("payorder", "orderId", account, "订单不存在");
                if (!"01".equals(t.get("status"))) throw Reply.refuse("该订单已支付或已关闭");
                amount = Db.cents(t.get("amount"));
                target = account;
            } else if ("06".equals(type) || "07".equals(type)) {
                payee = db.need("user", "mobile", account, "收款用户不存在").get("userId");
                if ("06".equals(type) && payee.equals(userId)) throw Reply.refuse("不能向自己付款");
            } else {
                throw Reply.refuse("不支持的订单类型");
            }
            if (amount <= 0) throw Reply.refuse("请输入金额");
            Map<String, String> po = db.insert("payorder", "orderId", "userId", userId, "orderType", type, "account", account,
                    "price", String.valueOf(amount), "quantity", req.get("quantity"), "amount", String.valueOf(amount),
                    "product", req.get("product"), "orderMsg", req.get("orderMsg"), "payBy", req.get("payBy"), "payType", "",
                    "bankCardId", "", "status", "01", "payStatus", "01", "targetOrderId", target, "payeeUserId", payee,
                    "createTime", Db.now());
            if ("04".equals(type)) {
                for (String id : account.split(",")) db.find("productorder", "productOrderId", id).put("payOrderId", po.get("orderId"));
            }
            r.putAll(po, "orderId", "orderType", "account", "price").put("orderAmt", po.get("amount"));
        });

        s.on("BalanceQuery", (req, r) -> r.put("balance", db.balance(MineApi.user(db, req).get("userId"))));

        // 01 balance, 05 bank card, 07 WeChat, 08 Alipay, 09 ask a friend; a collection is paid by another app
        s.on("getPayTypeList", (req, r) -> {
            String type = payOrder(db, req).get("orderType");
            String types = "04".equals(type) ? "01,05,07,08,09" : "07".equals(type) ? "05,07,08" : "01,05,07,08";
            r.open("LIST");
            for (String t : types.split(",")) r.open("INFO").put("payTypeID", t).close("INFO");
            r.close("LIST");
        });

        // attaches the pay type (tractType) and the card; its reserved mobile gets the SMS code (type 20), as
        // GetCheckCode sends it (the app starts the resend countdown on this answer)
        s.on("PreOrder", (req, r) -> {
            Map<String, String> po = payOrder(db, req);
            payable(db, po);
            Map<String, String> card = db.need("bankcard", "bankCardId", req.get("bankCardId"), "请选择银行卡");
            if (!po.get("userId").equals(card.get("userId"))) throw Reply.refuse("请选择银行卡");
            po.put("payType", req.get("tractType"));
            po.put("bankCardId", card.get("bankCardId"));
            String mobile = card.get("bankMobile"), code = String.format("%06d", AccountApi.RANDOM.nextInt(1000000));
            db.t("smscode").removeIf(c -> mobile.equals(c.get("mobile")) && "20".equals(c.get("codeType")));
            db.insert("smscode", null, "mobile", mobile, "codeType", "20", "orderId", po.get("orderId"), "code", code,
                    "digest", StubServer.md5(code), "expires", String.valueOf(System.currentTimeMillis() + 300000));
            System.out.println("SMS to " + mobile + ": " + code);
            r.put("orderId", po.get("orderId"));
        });

        // the SMS code (type 20) is checked; a balance payment pays at once, a card debit is a billing
        // stand-in that answers unpaid
        s.on("ConfirmPayment", (req, r) -> {
            Map<String, String> po = db.need("payorder", "orderId", req.get("orderId"), "订单不存在");
            payable(db, po);
            Map<String, String> card = db.need("bankcard", "bankCardId", po.get("bankCardId"), "请先选择支付方式");
            if (!db.checkCode(card.get("bankMobile"), "20", req.get("checkCode"))) throw Reply.refuse("验证码错误或已过期");
            if ("01".equals(po.get("payType"))) {
                long amount = Db.cents(po.get("amount"));
                if (db.balance(po.get("userId")) < amount) throw Reply.refuse("余额不足");
                db.ledger(po.get("userId"), -amount, "07", "02", "付款").put("account", po.get("account"));
                settle(db, po);
            }
            r.put("orderId", po.get("orderId"));
        });

        s.on("createAliPay", (req, r) -> {
            Map<String, String> po = unpaid(db, req, "08");
            r.put("orderId", po.get("orderId")).put("orderAmt", po.get("amount"))
                    .put("orderInfo", "out_trade_no=\"" + po.get("orderId") + "\"&total_fee=\"" + po.get("amount") + "\"").put("sign", "stub");
        });

        s.on("createweChatPay", (req, r) -> {
            Map<String, String> po = unpaid(db, req, "07");
            r.put("orderId", po.get("orderId")).put("orderAmt", po.get("amount")).put("partnerid", "stub").put("prepayid", "wx" + po.get("orderId"))
                    .put("noncestr", po.get("orderId")).put("timestamp", System.currentTimeMillis() / 1000).put("pk", "Sign=WXPay").put("sign", "stub");
        });

        s.on("PayCheck", (req, r) -> {
            if (!"03".equals(payOrder(db, req).get("status"))) throw Reply.refuse("订单未支付");
        });
    }

    /** The product, or its spec when the row names one: the record holding price and stock. */
    static Map<String, String> rec(Db db, Map<String, String> row) {
        String specId = row.getOrDefault("specId", "");
        return specId.isEmpty() ? db.find("product", "productId", row.get("productId")) : db.find("spec", "specId", specId);
    }

    /** rec of a product on sale, with one of its specs when it is sold by spec. */
    static Map<String, String> item(Db db, Map<String, String> row) {
        Map<String, String> p = db.find("product", "productId", row.get("productId")), it = rec(db, row);
        if (p == null || !"10".equals(p.get("status"))) throw Reply.refuse("商品已下架");
        if (it == null || it != p && !p.get("productId").equals(it.get("productId")) || it == p && "1".equals(p.get("specFlag"))) {
            throw Reply.refuse("请选择商品规格");
        }
        return it;
    }

    static String img(Map<String, String> product, Map<String, String> item) {
        String img = item.getOrDefault("imgPath", "");
        return img.isEmpty() ? product.get("imgPath") : img;
    }

    static Map<String, String> cartLine(Db db, String userId, Map<String, String> p) {
        for (Map<String, String> c : db.where("cart", "userId", userId)) {
            if (c.get("productId").equals(p.get("productId")) && c.get("specId").equals(p.getOrDefault("specId", ""))
                    && c.get("sellerId").equals(p.get("sellerId"))) return c;
        }
        return null;
    }

    /** The request's pay order, which must be the user's. */
    static Map<String, String> payOrder(Db db, Req req) {
        Map<String, String> po = db.need("payorder", "orderId", req.get("orderId"), "订单不存在");
        if (!po.get("userId").equals(req.get("userId"))) throw Reply.refuse("订单不存在");
        return po;
    }

    /** Refuses a pay order that is paid or closed, or whose target or product orders no longer wait for payment. */
    static void payable(Db db, Map<String, String> po) {
        boolean open = "01".equals(po.get("status"));
        if ("05".equals(po.get("orderType"))) open &= "01".equals(db.find("payorder", "orderId", po.get("targetOrderId")).get("status"));
        if ("04".equals(po.get("orderType"))) {
            for (String id : po.get("account").split(",")) open &= "10".equals(db.find("productorder", "productOrderId", id).get("status"));
        }
        if (!open) throw Reply.refuse("该订单已支付或已关闭");
    }

    static Map<String, String> unpaid(Db db, Req req, String payType) {
        Map<String, String> po = payOrder(db, req);
        payable(db, po);
        po.put("payType", payType);
        return po;
    }

    /** Marks a pay order paid and applies its effect: 04 product orders paid with pending income for the
     *  owner, the distributor and the seller's inviter; 05 the target paid; 06/07 the payee credited. */
    static void settle(Db db, Map<String, String> po) {
        po.put("status", "03");
        po.put("payStatus", "02");
        po.put("payTime", Db.now());
        String type = po.get("orderType");
        if ("05".equals(type)) {
            settle(db, db.find("payorder", "orderId", po.get("targetOrderId")));
        } else if ("06".equals(type) || "07".equals(type)) {
            db.ledger(po.get("payeeUserId"), Db.cents(po.get("amount")), "06".equals(type) ? "04" : "14", "01", "收款")
                    .put("payType", po.get("payType"));
        } else if ("04".equals(type)) {
            for (String id : po.get("account").split(",")) {
                Map<String, String> o = db.find("productorder", "productOrderId", id);
                o.put("status", "20");
                o.put("payTime", Db.now());
                String inviter = db.find("user", "userId", o.get("sellerId")).get("inviterId");
                long owner = Db.cents(o.get("amount")) - Db.cents(o.get("fee")), c1 = 0, c2 = 0;
                for (Map<String, String> it : db.where("orderitem", "productOrderId", id)) {
                    Map<String, String> p = db.find("product", "productId", it.get("productId"));
                    p.put("saleQty", String.valueOf(Db.cents(p.get("saleQty")) + Db.cents(it.get("quantity"))));
                    if (!o.get("sellerId").equals(o.get("ownerId"))) c1 += Db.cents(it.get("commission1st")) * Db.cents(it.get("quantity"));
                    if (!inviter.isEmpty()) c2 += Db.cents(it.get("commission2nd")) * Db.cents(it.get("quantity"));
                }
                pending(db, o.get("ownerId"), owner - c1 - c2, "14", "self", id, po.get("payType"));
                if (c1 > 0) pending(db, o.get("sellerId"), c1, "5", "distribution", id, po.get("payType"));
                if (c2 > 0) pending(db, inviter, c2, "13", "partner", id, po.get("payType"));
            }
        }
    }

    /** Income held until the buyer confirms receipt (record status 01), paid in with the order's pay type. */
    static void pending(Db db, String userId, long amount, String transType, String kind, String productOrderId, String payType) {
        Map<String, String> l = db.ledger(userId, amount, transType, "01", "订单收入");
        l.put("payType", payType);
        l.put("recordStatus", "01");
        l.put("incomeKind", kind);
        l.put("productOrderId", productOrderId);
    }
}
