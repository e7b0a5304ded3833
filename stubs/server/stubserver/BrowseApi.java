// Part of the stand-in back end (see StubServer): Browsing jobs: home topics, catalogue,
// product details, shop card, favourites and follows.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BrowseApi {
    static void register(StubServer s) {
        Db db = s.db;
        db.seed(StubServer.class.getResourceAsStream("browse.txt"));

        s.on("HomePage", (req, r) -> r.list("mainLabelList", "mainLabel", db.where("topic", "parentLabelId", ""), "labelId", "labelName"));

        s.on("QueryItemLabelList", (req, r) -> {
            String id = req.need("labelId", "专题不存在");
            List<Map<String, String>> all = db.where("topic", "parentLabelId", id);
            r.put("pageCount", req.pageCount(all));
            r.list("titleLabelList", "titleLabel", db.where("banner", "labelId", id), "labelImg", "h5URL");
            r.open("trunkLabelList");
            for (Map<String, String> t : req.page(all)) {
                r.open("trunkLabel").putAll(t, "labelId", "labelName", "labelImg", "labelPre", "endTime").open("childLabelList");
                for (Map<String, String> p : products(db, t)) {
                    r.open("childLabel").put("productId", p.get("productId")).put("productName", p.get("name"))
                            .put("productImg", p.get("imgPath")).close("childLabel");
                }
                r.close("childLabelList").close("trunkLabel");
            }
            r.close("trunkLabelList");
        });

        s.on("QueryItemLabel", (req, r) -> {
            Map<String, String> t = db.need("topic", "labelId", req.get("labelId"), "专题不存在");
            List<Map<String, String>> all = products(db, t);
            r.put("pageCount", req.pageCount(all)).put("titleImg", t.get("titleImg")).open("leafLabelList");
            for (Map<String, String> p : req.page(all)) {
                r.open("leafLabel").put("productId", p.get("productId")).put("productName", p.get("name"))
                        .put("productImg", p.get("imgPath")).putAll(p, "price", "orgPrice", "labelType").close("leafLabel");
            }
            r.close("leafLabelList");
        });

        s.on("SelectCategoryListNew", (req, r) -> r.list("categoryList", "categoryInfo", db.t("category")));

        s.on("QueryProductList", (req, r) -> {
            String key = req.get("keyword"), ca = req.get("CategoryId"), status = req.get("status");
            List<Map<String, String>> all = db.where("product", p -> (status.isEmpty() || status.equals(p.get("status")))
                    && (key.isEmpty() || (p.get("name") + " " + p.get("productDesc")).contains(key))
                    && (ca.isEmpty() || under(db, p.get("categoryId"), ca)));
            r.put("pageCount", req.pageCount(all));
            r.list("LIST", "INFO", req.page(all), "productId", "name", "imgPath", "price", "orgPrice", "labelType");
        });

        s.on("GetProductInfo", (req, r) -> {
            String id = req.get("productId");
            Map<String, String> p = db.need("product", "productId", id, "商品不存在");
            Map<String, String> ca = db.find("category", "caId", p.get("categoryId"));
            Map<String, String> k = db.find("customize", "customizeId", p.get("customizeId"));
            String seller = req.get("userId");
            r.putAll(p, "productId", "name", "productDesc", "price", "orgPrice", "postage", "saleQty", "stock", "status",
                    "specFlag", "categoryId", "customizeId", "commission1st", "commission2nd");
            r.put("userId", seller.isEmpty() ? p.get("ownerId") : seller)
                    .put("distributionTimes", db.where("listing", "productId", id).size())
                    .put("cateGoryName", ca == null ? "" : ca.get("name")).put("customizeName", k == null ? "" : k.get("name"));
            r.list("coverList", "cover", db.where("cover", "productId", id), "imgPath", "width", "height");
            r.list("detailsList", "detailsImage", db.where("detail", "productId", id), "imgPath");
            r.list("labelList", "label", db.where("label", "productId", id), "labelName");
            r.list("activityList", "activity", db.where("activity", "productId", id), "activityDesc");
            r.list("specList", "spec", db.where("spec", "productId", id), "specId", "specDesc", "price", "stock", "imgPath");
        });

        s.on("QueryShop", (req, r) -> {
            String uid = req.get("userId"), today = Db.now().substring(0, 10);
            Map<String, String> shop = db.need("shop", "userId", uid, "店铺不存在");
            int listed = db.where("listing", "shopUserId", uid).size();
            long todayAmt = 0, amount = 0;
            for (Map<String, String> l : db.where("ledger", "userId", uid)) {
                if (l.get("incomeKind") == null || !"03".equals(l.get("recordStatus"))) continue;
                amount += Db.cents(l.get("amount"));
                if (l.get("createTime").startsWith(today)) todayAmt += Db.cents(l.get("amount"));
            }
            List<Map<String, String>> orders = db.where("productorder", o -> uid.equals(o.get("sellerId")));
            HashSet<String> members = new HashSet<>();
            int newOrders = 0, todayOrders = 0;
            for (Map<String, String> o : orders) {
                if ("10".equals(o.get("status")) || "90".equals(o.get("status"))) continue;
                members.add(o.get("buyerId"));
                if ("20".equals(o.get("status"))) newOrders++;
                if (String.valueOf(o.get("createTime")).startsWith(today)) todayOrders++;
            }
            r.put("id", shop.get("shopId")).putAll(shop, "title", "logo", "shopDesc", "mobile", "customize", "greade")
                    .put("favorite", db.where("follow", "shopUserId", uid).size()).put("distribuctionNum", listed)
                    .put("productQty", db.where("product", p -> uid.equals(p.get("ownerId")) && "10".equals(p.get("status"))).size() + listed)
                    .put("leaguerCount", members.size()).put("newOrderCount", newOrders).put("shopBackground", shop.get("background"))
                    .put("todayAmt", todayAmt).put("amount", amount).put("purchaseQty", todayOrders);
            r.list("SHOPLABELLIST", "SHOPLABEL", db.where("shopLabel", "shopId", shop.get("shopId")), "shopLabelImg");
        });

        s.on("FavoriteStatus", (req, r) -> {
            String uid = req.get("userId");
            Map<String, String> f = favorite(db, uid, req.get("productId"));
            r.put("favoriteId", f == null ? "" : f.get("favoritesId")).put("productStatus", f == null ? "0" : "1")
                    .put("shopStatus", follow(db, uid, req.get("shopUserId")) == null ? "0" : "1");
        });

        s.on("AddFavorites", (req, r) -> {
            String uid = req.need("userId", "请先登录");
            String pid = db.need("product", "productId", req.get("productId"), "商品不存在").get("productId");
            Map<String, String> f = favorite(db, uid, pid);
            if (f == null) f = db.insert("favorite", "favoritesId", "userId", uid, "productId", pid, "createTime", Db.now());
            r.put("favoritesId", f.get("favoritesId"));
        });

        s.on("DeleteFavorites", (req, r) -> {
            String uid = req.need("userId", "请先登录"), id = req.get("favoritesId");
            Map<String, String> f = id.isEmpty() || "null".equals(id) ? favorite(db, uid, req.get("productId")) : db.find("favorite", "favoritesId", id);
            if (f == null || !uid.equals(f.get("userId"))) throw Reply.refuse("收藏不存在");
            db.t("favorite").remove(f);
        });

        s.on("FavoriteShop", (req, r) -> {
            String uid = req.need("userId", "请先登录"), shopUser = req.get("shopUserId");
            db.need("shop", "userId", shopUser, "店铺不存在");
            Map<String, String> f = follow(db, uid, shopUser);
            if ("1".equals(req.get("operation"))) {
                if (uid.equals(shopUser)) throw Reply.refuse("不能关注自己的店铺");
                if (f == null) db.insert("follow", null, "userId", uid, "shopUserId", shopUser, "createTime", Db.now());
            } else if (f != null) {
                db.t("follow").remove(f);
            }
        });

        s.on("FavoritesList", (req, r) -> {
            List<Map<String, String>> all = new ArrayList<>();
            for (Map<String, String> f : db.where("favorite", "userId", req.need("userId", "请先登录"))) {
                Map<String, String> p = db.find("product", "productId", f.get("productId"));
                if (p == null) continue;
                p = new LinkedHashMap<>(p);
                p.put("favoritesId", f.get("favoritesId"));
                all.add(p);
            }
            Collections.reverse(all);
            r.put("pageCount", req.pageCount(all));
            r.list("LIST", "INFO", req.page(all), "favoritesId", "productId", "name", "imgPath", "price", "orgPrice", "labelType");
        });

        s.on("QueryShopList", (req, r) -> {
            List<Map<String, String>> all = db.where("follow", "userId", req.need("userId", "请先登录"));
            Collections.reverse(all);
            r.put("pageCount", req.pageCount(all)).open("LIST");
            for (Map<String, String> f : req.page(all)) {
                Map<String, String> shop = db.find("shop", "userId", f.get("shopUserId"));
                r.open("INFO").put("id", shop.get("shopId")).putAll(shop, "title", "logo", "greade");
                r.list("SHOPLABELLIST", "SHOPLABEL", db.where("shopLabel", "shopId", shop.get("shopId")), "shopLabelImg").close("INFO");
            }
            r.close("LIST");
        });
    }

    /** A topic's products on sale, in the topic's order. */
    static List<Map<String, String>> products(Db db, Map<String, String> topic) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String id : topic.get("productIds").split(",")) {
            Map<String, String> p = db.find("product", "productId", id);
            if (p != null && "10".equals(p.get("status"))) out.add(p);
        }
        return out;
    }

    /** Whether category ca is the category top or one of its sub-categories. */
    static boolean under(Db db, String ca, String top) {
        for (Map<String, String> c = db.find("category", "caId", ca); c != null; c = db.find("category", "caId", c.get("parentId"))) {
            if (top.equals(c.get("caId"))) return true;
        }
        return false;
    }

    static Map<String, String> favorite(Db db, String uid, String pid) {
        for (Map<String, String> f : db.where("favorite", "userId", uid)) if (f.get("productId").equals(pid)) return f;
        return null;
    }

    static Map<String, String> follow(Db db, String uid, String shopUser) {
        for (Map<String, String> f : db.where("follow", "userId", uid)) if (f.get("shopUserId").equals(shopUser)) return f;
        return null;
    }
}
