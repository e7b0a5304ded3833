// Part of the stand-in back end (see StubServer): QR code jobs: a merchant's collection through
// Alipay or WeChat. These gateways are billing stand-ins that answer unpaid: scanning the payer's code
// (createAliPayTM, WechatCardPay) keeps the code on the order, showing a code (createAliPaySM,
// WechatQRPay) hands out a code_url on this server. The collection order itself (CreateOrder 07), paying a
// person (06) or someone's order (05) and QueryOrderInfo are CartApi's and MineApi's.
package stubserver;

import java.util.Map;

class QrApi {
    static void register(StubServer s) {
        Db db = s.db;
        db.seed(StubServer.class.getResourceAsStream("qr.txt"));
        for (String app : new String[]{"createAliPayTM", "WechatCardPay"}) {
            s.on(app, (req, r) -> {
                Map<String, String> po = collection(db, req, app.startsWith("create") ? "08" : "07");
                po.put("authCode", req.need("authCode", "请扫描付款码"));
                r.put("orderId", po.get("orderId"));
            });
        }
        for (String app : new String[]{"createAliPaySM", "WechatQRPay"}) {
            s.on(app, (req, r) -> {
                Map<String, String> po = collection(db, req, app.startsWith("create") ? "08" : "07");
                po.put("codeUrl", s.url() + "qrpay/" + po.get("orderId"));
                r.put("orderId", po.get("orderId")).put("orderAmt", po.get("amount")).put("codeUrl", po.get("codeUrl"));
            });
        }
    }

    /** The merchant's own unpaid collection order; collecting needs the right to collect and a passed real-name check. */
    static Map<String, String> collection(Db db, Req req, String payType) {
        Map<String, String> u = MineApi.user(db, req);
        if (!"1".equals(u.get("collectedFlag")) || !"2".equals(u.get("status"))) throw Reply.refuse("您目前没有收款权限！");
        if (!"07".equals(CartApi.payOrder(db, req).get("orderType"))) throw Reply.refuse("订单不是收款订单");
        return CartApi.unpaid(db, req, payType);
    }
}
