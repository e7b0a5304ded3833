// Part of the stand-in back end (see StubServer): account jobs: launch, log in, register,
// reset the login password, log out.
package stubserver;

import java.security.SecureRandom;
import java.util.Map;

class AccountApi {
    static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        Db db = s.db;
        // the version check and the ad page address, from the config record
        s.on("Initialization", (req, r) -> r.putAll(db.t("config").get(0), "ifForce", "updateDesc", "downloadUrl", "homeUrl"));

        s.on("UserLogin", (req, r) -> {
            Map<String, String> u = db.find("user", "mobile", req.get("mobile"));
            if (u == null || !u.get("loginPwd").equals(req.get("password"))) throw Reply.refuse("手机号或密码错误");
            u.put("token", req.get("token"));
            r.putAll(u, "userId", "mobile", "status", "role", "collectedFlag", "payPasswordStatus", "lowerFee", "withdrawRate1", "idcardNum")
                    .put("userName", u.get("name")).put("balance", db.balance(u.get("userId")));
        });

        s.on("LoginOut", (req, r) -> db.need("user", "userId", req.get("userId"), "用户不存在").remove("token"));

        // SMS stand-in: the code is logged, kept 5 minutes per (mobile, codeType, orderId), its digest answered
        s.on("GetCheckCode", (req, r) -> {
            String mobile = req.need("mobile", "请输入手机号"), type = req.get("codeType"), orderId = req.get("orderId");
            boolean known = db.find("user", "mobile", mobile) != null;
            if ("01".equals(type) && known) throw Reply.refuse("该手机号已注册");
            if ("02".equals(type) && !known) throw Reply.refuse("该手机号未注册");
            String code = String.format("%06d", RANDOM.nextInt(1000000)), digest = StubServer.md5(code);
            db.t("smscode").removeIf(c -> mobile.equals(c.get("mobile")) && type.equals(c.get("codeType")) && orderId.equals(c.get("orderId")));
            db.insert("smscode", null, "mobile", mobile, "codeType", type, "orderId", orderId, "code", code, "digest", digest,
                    "expires", String.valueOf(System.currentTimeMillis() + 300000));
            System.out.println("SMS to " + mobile + ": " + code);
            r.put("checkCode", digest);
        });

        s.on("UserReg", (req, r) -> {
            String mobile = req.need("mobile", "请输入手机号");
            if (db.find("user", "mobile", mobile) != null) throw Reply.refuse("该手机号已注册");
            if (!db.checkCode(mobile, "01", req.get("checkCode"))) throw Reply.refuse("验证码错误或已过期");
            String userId = db.insert("user", "userId", "mobile", mobile, "loginPwd", req.need("password", "请输入密码"), "payPwd", "",
                    "payPasswordStatus", "01", "name", "", "idcardNum", "", "status", "0", "role", "00", "collectedFlag", "1",
                    "lowerFee", "200", "withdrawRate1", "", "inviterId", "", "logo", "").get("userId");
            db.insert("shop", "shopId", "userId", userId, "title", mobile + "的小店", "shopDesc", "", "logo", "", "background", "",
                    "mobile", mobile, "greade", "1");
            db.insert("customize", "customizeId", "userId", userId, "name", "默认分类", "isDefault", "1");
        });

        s.on("UserResetLoginPwd", (req, r) -> {
            Map<String, String> u = db.need("user", "mobile", req.get("mobile"), "该手机号未注册");
            if (!db.checkCode(u.get("mobile"), "02", req.get("checkCode"))) throw Reply.refuse("验证码错误或已过期");
            u.put("loginPwd", req.need("newPassword", "请输入新密码"));
        });
    }
}
