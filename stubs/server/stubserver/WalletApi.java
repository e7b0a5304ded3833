// Part of the stand-in back end (see StubServer): wallet jobs: bank cards and corporate
// accounts, withdraw cash, transfer balance, store income. The bank side (BIN lookup, payouts) is a
// plain stand-in: a payout settles at once; the ledger effects are real.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WalletApi {
    static void register(StubServer s) {
        Db db = s.db;
        db.seed(StubServer.class.getResourceAsStream("wallet.txt"));

        // the longest BIN prefix of the table names the bank and card type
        s.on("CardBin", (req, r) -> {
            String no = req.need("cardNo", "请输入银行卡号");
            r.putAll(db.where("bin", b -> no.startsWith(b.get("prefix"))).stream()
                    .max(Comparator.comparingInt((Map<String, String> b) -> b.get("prefix").length()))
                    .orElseThrow(() -> Reply.refuse("暂不支持该银行卡")), "cardType", "bankName", "bankType");
        });

        s.on("BindingBankCard", (req, r) -> {
            String userId = user(db, req).get("userId"), no = req.need("cardNo", "请输入银行卡号");
            if (db.find("bankcard", "bankCardNo", no) != null) throw Reply.refuse("该银行卡已绑定");
            if (!db.checkCode(req.get("bankMobile"), "09", req.get("checkCode"))) throw Reply.refuse("验证码错误或已过期");
            db.insert("bankcard", "bankCardId", "userId", userId, "bankCardNo", no, "bankName", req.get("bankName"),
                    "bankType", req.get("bankType"), "bankCardType", req.get("bankCardType"), "bankMobile", req.get("bankMobile"));
        });

        s.on("BankCardList", (req, r) -> r.list("accountList", "accountInfo", req.page(db.where("bankcard", "userId", req.get("userId"))),
                "bankCardId", "bankCardNo", "bankName", "bankCardType", "bankMobile"));

        s.on("UnBindingBankCard", (req, r) -> db.t("bankcard").remove(own(db, req, "bankcard", "bankCardNo", req.get("bankCardNo"))));

        s.on("BindCorporateAcc", (req, r) -> {
            String userId = user(db, req).get("userId"), no = req.need("accountNo", "请输入银行账户号");
            if (db.find("corpacc", "accountNo", no) != null) throw Reply.refuse("该账户已绑定");
            db.insert("corpacc", "accountId", "userId", userId, "accountNo", no, "bank", req.get("bank"), "bankName", req.get("bankName"),
                    "branchName", req.get("branchName"), "companyName", req.get("companyName"), "province", req.get("province"), "city", req.get("city"));
        });

        // no city element: the app's parser takes <city> for a nested list
        s.on("CorporateAccList", (req, r) -> r.list("accountList", "accountInfo", req.page(db.where("corpacc", "userId", req.get("userId"))),
                "accountId", "accountNo", "bankName", "bank", "province", "companyName", "branchName"));

        s.on("UnbindCorporateAcc", (req, r) -> db.t("corpacc").remove(own(db, req, "corpacc", "accountId", req.get("accountId"))));

        // before a withdrawal or transfer: the pay password, and for a withdrawal its amount
        s.on("CheckPayPwd", (req, r) -> {
            Map<String, String> u = payer(s, req);
            if (!req.get("amount").isEmpty()) withdrawable(db, u, Db.cents(req.get("amount")));
        });

        s.on("BalanceWithdraw", (req, r) -> {
            Map<String, String> u = payer(s, req), card = own(db, req, "bankcard", "bankCardNo", req.get("bankCardNo"));
            if (!"01".equals(card.get("bankCardType"))) throw Reply.refuse("该交易仅支持绑定的储蓄卡");
            payout(db, req, r, u, Db.cents(req.get("amount")), card.get("bankName"), card.get("bankCardNo"));
        });

        s.on("CorporateWithdarwal", (req, r) -> {
            Map<String, String> u = payer(s, req), acc = own(db, req, "corpacc", "accountNo", req.get("accountNo"));
            payout(db, req, r, u, Db.cents(req.get("amt")), acc.get("bankName"), acc.get("accountNo"));
        });

        s.on("BalanceTransfer", (req, r) -> {
            Map<String, String> u = payer(s, req), to = db.need("user", "mobile", req.get("mobile"), "收款账户不存在");
            long amount = Db.cents(req.get("amount"));
            if (to == u) throw Reply.refuse("转账账户不能为本账户");
            if (amount <= 0) throw Reply.refuse("转账金额有误");
            if (amount > db.balance(u.get("userId"))) throw Reply.refuse("账户可用余额不足");
            code(db, req, u, "05");
            Map<String, String> out = db.ledger(u.get("userId"), -amount, "05", "02", "转账");
            out.put("account", to.get("mobile"));
            Map<String, String> in = db.ledger(to.get("userId"), amount, "04", "01", "转账");
            in.put("account", u.get("mobile"));
            in.put("payType", "01"); // from the payer's balance
            r.put("balanceRecordId", out.get("balanceRecordId"));
        });

        // store income, from the ledger: money in settled (03) or still pending, and withdrawals (06)
        s.on("TodayIncome", (req, r) -> {
            String userId = user(db, req).get("userId"), today = Db.now().substring(0, 10);
            long total = 0, stay = 0, cashed = 0, todayAmt = 0;
            for (Map<String, String> l : db.where("ledger", "userId", userId)) {
                long a = Db.cents(l.get("amount"));
                boolean settled = "03".equals(l.get("recordStatus"));
                if (a > 0 && settled) total += a;
                if (a > 0 && !settled) stay += a;
                if (a > 0 && l.get("createTime").startsWith(today)) todayAmt += a;
                if ("06".equals(l.get("transType")) && settled) cashed -= a;
            }
            r.put("withdrawals", db.balance(userId)).put("totalIncome", total).put("stayAccount", stay).put("withdrawedAmt", cashed)
                    .put("todayAmt", todayAmt).put("bankCardCount", db.where("bankcard", "userId", userId).size());
        });

        // money in by the pay type it came in with: all of it, and what has arrived
        s.on("UserBalanceCompose", (req, r) -> {
            Map<String, long[]> bySource = new LinkedHashMap<>();
            for (Map<String, String> l : db.where("ledger", "userId", user(db, req).get("userId"))) {
                long a = Db.cents(l.get("amount"));
                if (a <= 0) continue;
                long[] sums = bySource.computeIfAbsent(l.get("payType"), k -> new long[2]);
                sums[0] += a;
                if ("03".equals(l.get("recordStatus"))) sums[1] += a;
            }
            r.open("LIST");
            bySource.forEach((type, sums) -> r.open("INFO").put("payType", type).put("amount", sums[0]).put("arrivalAmt", sums[1]).close("INFO"));
            r.close("LIST");
        });

        // sort 10 pending money in, 20 withdrawals, 30 settled money in; newest first
        s.on("UserBalanceQuery", (req, r) -> {
            String sort = req.get("sort");
            List<Map<String, String>> all = new ArrayList<>();
            for (Map<String, String> l : db.where("ledger", "userId", user(db, req).get("userId"))) {
                boolean settled = "03".equals(l.get("recordStatus")), in = Db.cents(l.get("amount")) > 0;
                if ("20".equals(sort) ? settled && "06".equals(l.get("transType")) : in && settled == "30".equals(sort)) all.add(l);
            }
            all.sort(Comparator.comparing((Map<String, String> l) -> l.get("createTime")).reversed());
            r.put("pageCount", req.pageCount(all)).open("LIST");
            for (Map<String, String> l : req.page(all)) {
                r.open("INFO").put("payType", l.get("payType")).put("actualAmt", l.get("actualAmt")).put("bankName", l.get("bankName"))
                        .put("bankCard", l.get("bankCard")).put("amount", Math.abs(Db.cents(l.get("amount")))).put("time", l.get("createTime")).close("INFO");
            }
            r.close("LIST");
        });
    }

    static Map<String, String> user(Db db, Req req) {
        return db.need("user", "userId", req.get("userId"), "用户不存在");
    }

    /** The user's own card or account by the given field. */
    static Map<String, String> own(Db db, Req req, String table, String field, String value) {
        Map<String, String> rec = db.find(table, field, value);
        if (rec == null || !rec.get("userId").equals(req.get("userId"))) throw Reply.refuse("账户不存在");
        return rec;
    }

    /** The user, whose pay password (sent RSA-encrypted) must match. */
    static Map<String, String> payer(StubServer s, Req req) throws Exception {
        Map<String, String> u = user(s.db, req);
        if (!"02".equals(u.get("payPasswordStatus"))) throw Reply.refuse("请先设置支付密码");
        if (!u.get("payPwd").equalsIgnoreCase(s.rsaDecrypt(req.need("payPassword", "请输入支付密码")))) throw Reply.refuse("支付密码错误");
        return u;
    }

    /** A withdrawal: at least lowerFee, at most the balance; the app adds no fee (withdrawFee 0). */
    static void withdrawable(Db db, Map<String, String> u, long amount) {
        long min = Db.cents(u.get("lowerFee"));
        if (amount < min) throw Reply.refuse(String.format("提现金额不能少于%.2f元", min / 100.0));
        if (amount > db.balance(u.get("userId"))) throw Reply.refuse("账户可提现余额不足");
    }

    static void code(Db db, Req req, Map<String, String> u, String codeType) {
        if (!db.checkCode(u.get("mobile"), codeType, req.get("checkCode"))) throw Reply.refuse("验证码错误或已过期");
    }

    /** Debits the balance; the bank payout is a stand-in that settles at once. */
    static void payout(Db db, Req req, Reply r, Map<String, String> u, long amount, String bankName, String no) {
        withdrawable(db, u, amount);
        code(db, req, u, "06");
        Map<String, String> row = db.ledger(u.get("userId"), -amount, "06", "02", "提现");
        row.put("account", no);
        row.put("bankName", bankName);
        row.put("bankCard", no.substring(no.length() - 4));
        row.put("enterType", req.get("enterType")); // a withdrawal's arrival: 10 same day, 20 next day
        r.put("balanceRecordId", row.get("balanceRecordId"));
    }
}
