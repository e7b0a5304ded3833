// Part of the stand-in back end (see StubServer): User centre: overview, real-name check,
// messages, addresses, security and passwords, records, feedback.
package stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

class MineApi {
    static void register(StubServer s) {
        Db db = s.db;
        db.seed(StubServer.class.getResourceAsStream("mine.txt"));

        s.on("CustomerInfoQuery", (req, r) -> {
            Map<String, String> u = user(db, req);
            String id = u.get("userId");
            long pending = 0;
            for (Map<String, String> l : db.where("ledger", "userId", id)) {
                if (!"03".equals(l.get("recordStatus")) && Db.cents(l.get("amount")) > 0) pending += Db.cents(l.get("amount"));
            }
            r.putAll(u, "userId", "status", "mobile", "name", "idcardNum", "payPasswordStatus", "logo")
                    .put("balance", db.balance(id)).put("stayAccount", pending)
                    .put("bankCardCount", db.where("bankcard", "userId", id).size())
                    .put("unreadMsgCount", db.where("message", m -> id.equals(m.get("userId")) && "0".equals(m.get("status"))).size());
        });

        // the identity check itself is a stand-in that accepts
        s.on("UserAuth", (req, r) -> {
            Map<String, String> u = user(db, req);
            String name = req.need("name", "请输入您的姓名"), idcard = req.need("idcardNum", "请输入您的身份证号码");
            Map<String, String> other = db.find("user", "idcardNum", idcard);
            if (other != null && other != u) throw Reply.refuse("该身份证号已被其他用户认证");
            u.put("name", name);
            u.put("idcardNum", idcard);
            u.put("status", "2");
            r.putAll(u, "status", "name", "idcardNum");
        });

        s.on("UserUpdateLoginPwd", (req, r) -> {
            Map<String, String> u = user(db, req);
            if (!u.get("loginPwd").equals(req.get("password"))) throw Reply.refuse("原登录密码错误");
            if (!db.checkCode(u.get("mobile"), "08", req.get("checkCode"))) throw Reply.refuse("验证码错误或已过期");
            u.put("loginPwd", req.need("newPassword", "请输入新密码"));
        });

        s.on("UserSetPayPwd", (req, r) -> {
            Map<String, String> u = user(db, req);
            if ("02".equals(u.get("payPasswordStatus"))) throw Reply.refuse("支付密码已设置");
            u.put("payPwd", s.rsaDecrypt(req.need("payPassword", "请输入支付密码")));
            u.put("payQ", req.get("question"));
            u.put("payA", req.get("answer"));
            u.put("payPasswordStatus", "02");
        });

        s.on("UserUpdatePayPwd", (req, r) -> {
            Map<String, String> u = user(db, req);
            if (!u.get("payPwd").equals(s.rsaDecrypt(req.get("payPassword")))) throw Reply.refuse("原支付密码错误");
            if (!db.checkCode(u.get("mobile"), "03", req.get("checkCode"))) throw Reply.refuse("验证码错误或已过期");
            u.put("payPwd", s.rsaDecrypt(req.get("newPayPassword")));
        });

        // a right mobile and answer allow one reset within 10 minutes
        s.on("UserResetPayPwdCheck", (req, r) -> {
            Map<String, String> u = user(db, req);
            if (!u.get("mobile").equals(req.get("mobile")) || !req.get("question").equals(u.get("payQ"))
                    || !req.get("answer").equals(u.get("payA"))) throw Reply.refuse("安全问题或答案错误");
            u.put("payResetUntil", String.valueOf(System.currentTimeMillis() + 600000));
        });

        s.on("UserResetPayPwd", (req, r) -> {
            Map<String, String> u = user(db, req);
            if (Db.cents(u.remove("payResetUntil")) < System.currentTimeMillis()) throw Reply.refuse("请先验证安全问题");
            if (!db.checkCode(u.get("mobile"), "09", req.get("checkCode"))) throw Reply.refuse("验证码错误或已过期");
            u.put("payPwd", s.rsaDecrypt(req.get("newPayPassword")));
        });

        s.on("getNewsList", (req, r) -> {
            List<Map<String, String>> all = newest(db.where("message", "userId", req.get("userId")));
            r.put("pageCount", req.pageCount(all)).list("msgList", "msg", req.page(all), "msgId", "title", "createTime", "status",
                    "messageListInfo", "messageImg", "messageCode", "messageLink");
        });

        s.on("getNewsInfo", (req, r) -> {
            Map<String, String> m = message(db, req);
            m.put("status", "1");
            r.putAll(m, "title", "msgInfo", "createTime");
        });

        s.on("operateNewsRead", (req, r) -> {
            if (req.get("msgId").isEmpty()) db.where("message", "userId", req.get("userId")).forEach(m -> m.put("status", "1"));
            else message(db, req).put("status", "1");
        });

        s.on("BackInfo", (req, r) -> db.insert("feedback", null, "userId", user(db, req).get("userId"),
                "backMsg", req.need("backMsg", "请输入反馈信息"), "createTime", Db.now()));

        // addresses: the default one (isCommon 0) first; one default per user
        s.on("ShopingAddrList", (req, r) -> {
            List<Map<String, String>> all = db.where("address", "userId", req.get("userId"));
            all.sort(Comparator.comparing(a -> a.get("isCommon")));
            r.list("LIST", "INFO", all);
        });

        s.on("SelectShopingAddr", (req, r) -> r.putAll(db.need("address", "shopingAddrId", req.get("shopingAddrId"), "地址不存在")));

        s.on("CreateShopingAddr", (req, r) -> saveAddress(db, req, null));

        s.on("UpdateShopingAddr", (req, r) -> saveAddress(db, req, address(db, req)));

        s.on("DeleteShopingAddr", (req, r) -> {
            Map<String, String> a = address(db, req);
            db.t("address").remove(a);
            List<Map<String, String>> rest = db.where("address", "userId", a.get("userId"));
            if ("0".equals(a.get("isCommon")) && !rest.isEmpty()) rest.get(0).put("isCommon", "0");
        });

        // records: pay orders (table payorder) and the balance ledger, newest first
        s.on("OrderList", (req, r) -> {
            List<Map<String, String>> all = newest(db.where("payorder", "userId", req.get("userId")));
            r.put("pageCount", req.pageCount(all)).open("LIST");
            for (Map<String, String> o : req.page(all)) {
                r.open("INFO").putAll(o, "orderId", "orderType", "createTime", "status").put("orderAmt", o.get("amount")).close("INFO");
            }
            r.close("LIST");
        });

        s.on("BalanceRecordList", (req, r) -> {
            List<Map<String, String>> all = newest(db.where("ledger", l -> req.get("userId").equals(l.get("userId"))
                    && req.get("recordType").equals(l.get("recordType"))));
            r.put("pageCount", req.pageCount(all)).open("LIST");
            for (Map<String, String> l : req.page(all)) {
                r.open("INFO").putAll(l, "balanceRecordId", "transType", "recordStatus", "actualAmt").put("time", l.get("createTime"))
                        .put("amount", Math.abs(Db.cents(l.get("amount")))).put("account", l.getOrDefault("account", "")).close("INFO");
            }
            r.close("LIST");
        });

        s.on("QueryBalanceRecord", (req, r) -> {
            Map<String, String> l = db.need("ledger", "balanceRecordId", req.get("balanceRecordId"), "记录不存在");
            r.putAll(l, "transType", "recordStatus", "balanceRecordId", "createTime", "actualAmt", "msgExt")
                    .put("amount", Math.abs(Db.cents(l.get("amount"))));
        });

        s.on("QueryOrderInfo", (req, r) -> {
            Map<String, String> o = db.need("payorder", "orderId", req.get("orderId"), "订单不存在");
            Map<String, String> u = db.find("user", "userId", o.get("userId"));
            r.putAll(o, "orderId", "orderType", "status", "payStatus", "payType", "payBy", "createTime", "account", "price")
                    .put("orderAmt", o.get("amount")).putAll(u, "name", "mobile", "logo");
        });
    }

    static Map<String, String> user(Db db, Req req) {
        return db.need("user", "userId", req.get("userId"), "用户不存在");
    }

    static Map<String, String> message(Db db, Req req) {
        Map<String, String> m = db.need("message", "msgId", req.get("msgId"), "消息不存在");
        if (!m.get("userId").equals(req.get("userId"))) throw Reply.refuse("消息不存在");
        return m;
    }

    static Map<String, String> address(Db db, Req req) {
        Map<String, String> a = db.need("address", "shopingAddrId", req.get("shopingAddrId"), "地址不存在");
        if (!a.get("userId").equals(req.get("userId"))) throw Reply.refuse("地址不存在");
        return a;
    }

    /** Creates (a null) or updates an address; the user's first one, or one asked as such, becomes the default. */
    static void saveAddress(Db db, Req req, Map<String, String> a) {
        String[] fields = {"name", "mobile", "addr", "postCode"};
        for (String f : fields) req.need(f, "请填写完整的收货地址");
        String userId = a == null ? user(db, req).get("userId") : a.get("userId");
        List<Map<String, String>> own = db.where("address", "userId", userId);
        if (a == null) a = db.insert("address", "shopingAddrId", "userId", userId);
        boolean isDefault = own.isEmpty() || "0".equals(req.get("isCommon"));
        if (isDefault) own.forEach(o -> o.put("isCommon", "1"));
        for (String f : fields) a.put(f, req.get(f));
        a.put("isCommon", isDefault ? "0" : "1");
    }

    static List<Map<String, String>> newest(List<Map<String, String>> rows) {
        rows.sort(Comparator.comparing((Map<String, String> m) -> m.get("createTime")).reversed());
        return rows;
    }
}
