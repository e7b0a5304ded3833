// Part of the stand-in back end (see StubServer): Shop owner's store: the distribution market,
// share to earn, distributing products into a shop, the shop's settings, goods, categories and own products.
// Tables: listing {shopUserId, productId, customizeId, status (10 on / 20 off the shelf), createTime}: a product
// distributed into a shop; customize {customizeId, userId, name, isDefault}: shop categories, the default one
// is "0" to the app; board {id, imagePath, productIds}; consignment {consignmentId, shopId, imgPath,
// commission (reward per share)}; share {consignmentId, userId, day}; hotTag {labelName}.
// Product status 30 = deleted by its owner.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Registers the shop owner's handlers against the shared Db tables, which gain store.txt's rows at
 * registration. They cover market product lists and their sorting, per-day share rewards written
 * to the ledger, listing another owner's product into a shop, and managing the shop's categories,
 * goods, products and settings. A shop's goods, as goods() builds them, are its own non-deleted
 * product rows plus its listing rows, told apart by whether a row has an ownerId. kind() resolves
 * a category id, treating blank, "0" or "null" as the isDefault row, and refuses an unknown one.
 * saveProduct and UpdateDistribution first pass terms(), which caps the two commissions together
 * at 70% of the price.
 */
class StoreApi {
    static void register(StubServer s) {
        Db db = s.db;
        db.seed(StubServer.class.getResourceAsStream("store.txt"));

        // shops that sold their own goods, best sellers first
        s.on("HotShop", (req, r) -> {
            List<Map<String, String>> shops = db.where("shop", sh -> sold(db, sh.get("userId")) > 0);
            shops.sort(Comparator.comparingLong(sh -> -sold(db, sh.get("userId"))));
            r.open("LIST");
            for (Map<String, String> sh : req.page(shops)) r.open("INFO").put("id", sh.get("shopId")).putAll(sh, "title", "logo").close("INFO");
            r.close("LIST");
        });

        s.on("DistributionHotBoard", (req, r) -> r.list("LIST", "INFO", req.page(db.t("board")), "id", "imagePath"));

        s.on("HotDistributionProduct", (req, r) -> {
            List<Map<String, String>> all = BrowseApi.products(db, db.need("board", "id", req.get("boardId"), "榜单不存在"));
            r.put("count", req.pageCount(all)).open("LIST");
            for (Map<String, String> p : req.page(all)) {
                r.open("INFO").put("productId", p.get("productId")).put("productName", p.get("name")).put("productImgPath", p.get("imgPath"))
                        .put("productPrice", p.get("price")).put("commission1stRate", p.get("commission1st"))
                        .put("distributionTimes", listings(db, p)).put("productLable", p.get("labelType")).close("INFO");
            }
            r.close("LIST");
        });

        // products on sale; condition 1 newest, 2/3 price down/up, 4/5 commission down/up; without a
        // condition, distributions 0/1 sales down/up
        s.on("HotDistribution", (req, r) -> {
            String ca = req.get("categoryId"), c = req.get("condition"), d = req.get("distributions");
            List<Map<String, String>> all = db.where("product", p -> "10".equals(p.get("status")) && (ca.isEmpty() || BrowseApi.under(db, p.get("categoryId"), ca)));
            String key = "2".equals(c) || "3".equals(c) ? "price" : "4".equals(c) || "5".equals(c) ? "commission1st" : c.isEmpty() && !d.isEmpty() ? "saleQty" : null;
            if ("1".equals(c)) Collections.reverse(all);
            if (key != null) {
                Comparator<Map<String, String>> by = Comparator.comparingLong(p -> Db.cents(p.get(key)));
                all.sort("2".equals(c) || "4".equals(c) || "0".equals(d) ? by.reversed() : by);
            }
            r.put("pageCount", req.pageCount(all)).open("LIST");
            for (Map<String, String> p : req.page(all)) {
                r.open("INFO").putAll(p, "productId", "name", "imgPath", "price").put("sellerNum", listings(db, p))
                        .put("commission1stRate", p.get("commission1st")).put("productLable", p.get("labelType")).close("INFO");
            }
            r.close("LIST");
        });

        s.on("ConsignmentSale", (req, r) -> {
            List<Map<String, String>> all = db.t("consignment");
            r.put("count", req.pageCount(all)).open("LIST");
            for (Map<String, String> c : req.page(all)) {
                Map<String, String> shop = db.find("shop", "shopId", c.get("shopId"));
                r.open("INFO").put("consigmentId", c.get("consignmentId")).put("shopId", c.get("shopId")).put("shopTitle", shop.get("title"))
                        .put("shopLogo", shop.get("logo")).putAll(c, "imgPath", "commission")
                        .put("shareTimes", db.where("share", "consignmentId", c.get("consignmentId")).size()).close("INFO");
            }
            r.close("LIST");
        });

        // a shared shop earns its reward once per user, campaign and day, settled at once
        s.on("UserConsignmentSale", (req, r) -> {
            String uid = MineApi.user(db, req).get("userId"), day = Db.now().substring(0, 10);
            Map<String, String> c = db.need("consignment", "consignmentId", req.get("consignmentId"), "活动不存在");
            String id = c.get("consignmentId");
            if (!db.where("share", sh -> id.equals(sh.get("consignmentId")) && uid.equals(sh.get("userId")) && day.equals(sh.get("day"))).isEmpty()) {
                throw Reply.refuse("今天已分享过该店铺，明天再来吧");
            }
            db.insert("share", null, "consignmentId", id, "userId", uid, "day", day);
            Map<String, String> l = db.ledger(uid, Db.cents(c.get("commission")), "5", "01", "分享赚");
            l.put("incomeKind", "consignment");
            l.put("payType", "01"); // into the balance
        });

        s.on("LabelList", (req, r) -> r.list("labelList", "label", db.t("hotTag"), "labelName"));

        // distributors (01, 03) list another shop's product on sale in one of their categories
        s.on("DistributionProduct", (req, r) -> {
            Map<String, String> u = MineApi.user(db, req);
            String uid = u.get("userId");
            if (!"01".equals(u.get("role")) && !"03".equals(u.get("role"))) throw Reply.refuse("您暂时没有分销商品的权限");
            Map<String, String> p = db.need("product", "productId", req.get("productId"), "商品不存在");
            if (!"10".equals(p.get("status"))) throw Reply.refuse("商品已下架");
            if (uid.equals(p.get("ownerId"))) throw Reply.refuse("不能分销自己的商品");
            if (!db.where("listing", l -> uid.equals(l.get("shopUserId")) && p.get("productId").equals(l.get("productId"))).isEmpty()) {
                throw Reply.refuse("该商品已在您的店铺中");
            }
            db.insert("listing", null, "shopUserId", uid, "productId", p.get("productId"),
                    "customizeId", kind(db, uid, req.get("kindId")).get("customizeId"), "status", "10", "createTime", Db.now());
        });

        // 6 list, 2 add, 5 rename, 7 delete a category (its goods move to the default one); on one good,
        // own product (flag 1) or listing (flag 2): 1 move, 3 delete, 4 off, 8 on the shelf
        s.on("ProductManage", (req, r) -> {
            String uid = MineApi.user(db, req).get("userId"), op = req.get("operationType");
            Map<String, String> def = kind(db, uid, "0");
            if ("6".equals(op)) {
                r.put("defaultCustomizeid", "0").put("defaultCustomizeName", def.get("name"))
                        .put("defaultCustomizeProductCount", goods(db, uid, def.get("customizeId")).size()).open("KINDLIST");
                for (Map<String, String> k : db.where("customize", k -> uid.equals(k.get("userId")) && k != def)) {
                    r.open("KIND").put("customizeId", k.get("customizeId")).put("customizeName", k.get("name"))
                            .put("count", goods(db, uid, k.get("customizeId")).size()).close("KIND");
                }
                r.close("KINDLIST");
            } else if ("2".equals(op) || "5".equals(op)) {
                String name = req.need("customizeName", "请输入分类名称");
                Map<String, String> k = "2".equals(op) ? null : kind(db, uid, req.get("customizeId"));
                if (k == def) throw Reply.refuse("默认分类不能修改");
                if (!db.where("customize", o -> uid.equals(o.get("userId")) && name.equals(o.get("name")) && o != k).isEmpty()) throw Reply.refuse("该分类已存在");
                if (k == null) db.insert("customize", "customizeId", "userId", uid, "name", name, "isDefault", "0");
                else k.put("name", name);
                r.put("customizeName", name);
            } else if ("7".equals(op)) {
                Map<String, String> k = kind(db, uid, req.get("customizeId"));
                if (k == def) throw Reply.refuse("默认分类不能删除");
                goods(db, uid, k.get("customizeId")).forEach(g -> g.put("customizeId", def.get("customizeId")));
                db.t("customize").remove(k);
            } else {
                String pid = req.get("productId");
                boolean own = "1".equals(req.get("flag"));
                Map<String, String> g = goods(db, uid, null).stream().filter(x -> pid.equals(x.get("productId")) && own == x.containsKey("ownerId"))
                        .findFirst().orElseThrow(() -> Reply.refuse("商品不存在"));
                if ("1".equals(op)) g.put("customizeId", kind(db, uid, req.get("customizeId")).get("customizeId"));
                else if ("4".equals(op) || "8".equals(op)) g.put("status", "4".equals(op) ? "20" : "10");
                else if (!"3".equals(op)) throw Reply.refuse("不支持的操作");
                else if (own) {
                    g.put("status", "30");
                    db.t("listing").removeIf(l -> pid.equals(l.get("productId")));
                } else db.t("listing").remove(g);
            }
        });

        // own products (flag 1) and listings (flag 2) in my shop, by shelf status, flag and category
        s.on("ProductManageList", (req, r) -> {
            String uid = MineApi.user(db, req).get("userId"), flag = req.get("flag"), kid = req.get("customizeId");
            String k = kid.isEmpty() ? null : kind(db, uid, kid).get("customizeId");
            List<Map<String, String>> all = new ArrayList<>();
            for (Map<String, String> g : goods(db, uid, k)) {
                if (req.get("status").equals(g.get("status")) && (flag.isEmpty() || flag.equals(g.containsKey("ownerId") ? "1" : "2"))) all.add(g);
            }
            r.put("pageCount", req.pageCount(all)).open("LIST");
            for (Map<String, String> g : req.page(all)) {
                r.open("INFO").putAll(db.find("product", "productId", g.get("productId")), "productId", "name", "imgPath", "price", "stock", "saleQty")
                        .put("flag", g.containsKey("ownerId") ? "1" : "2").put("customizeId", g.get("customizeId")).close("INFO");
            }
            r.close("LIST");
        });

        s.on("ProductUpload", (req, r) -> r.put("productId", saveProduct(s, req, null)));

        s.on("ProductUpdate", (req, r) -> r.put("productId", saveProduct(s, req, own(db, req))));

        // products on sale open to distribution: all of them (userId "") or one owner's
        s.on("QueryDistributionProduct", (req, r) -> {
            String uid = req.get("userId"), name = req.get("name");
            List<Map<String, String>> all = db.where("product", p -> "10".equals(p.get("status"))
                    && (uid.isEmpty() || uid.equals(p.get("ownerId"))) && p.get("name").contains(name));
            r.put("pageCount", req.pageCount(all)).open("LIST");
            for (Map<String, String> p : req.page(all)) {
                Map<String, String> ca = db.find("category", "caId", p.get("categoryId")), k = db.find("customize", "customizeId", p.get("customizeId"));
                long price = Db.cents(p.get("price"));
                r.open("INFO").put("id", p.get("productId")).putAll(p, "name", "imgPath", "price", "stock", "categoryId", "customizeId")
                        .put("commission_1stRate", price == 0 ? 0 : Db.cents(p.get("commission1st")) * 100 / price)
                        .put("commission_1st", p.get("commission1st")).put("commission_2nd", p.get("commission2nd"))
                        .put("categoryName", ca == null ? "" : ca.get("name")).put("customizeName", k == null ? "" : k.get("name"))
                        .put("distributionTimes", listings(db, p)).put("productLable", p.get("labelType")).close("INFO");
            }
            r.close("LIST");
        });

        // the owner changes a product's terms of distribution
        s.on("UpdateDistribution", (req, r) -> {
            Map<String, String> p = own(db, req);
            terms(db, req);
            for (String f : new String[]{"price", "stock", "commission1st", "commission2nd", "postage"}) p.put(f, String.valueOf(Db.cents(req.get(f))));
            p.put("categoryId", req.get("categoryId"));
            p.put("customizeId", kind(db, p.get("ownerId"), req.get("customizeId")).get("customizeId"));
        });

        // one changed field of the shop; the whole shop is answered
        s.on("UpdateShop", (req, r) -> {
            Map<String, String> shop = db.need("shop", "userId", req.get("userId"), "店铺不存在");
            if (!shop.get("shopId").equals(req.get("id"))) throw Reply.refuse("店铺不存在");
            if (req.f.containsKey("title")) shop.put("title", req.need("title", "请输入店铺名"));
            if (req.f.containsKey("mobile") && !req.get("mobile").matches("1\\d{10}")) throw Reply.refuse("请输入正确的手机号码");
            for (String f : new String[]{"shopDesc", "mobile"}) if (req.f.containsKey(f)) shop.put(f, req.get(f));
            if (req.f.containsKey("logo")) shop.put("logo", img(s, req.need("logo", "请上传店铺头像")));
            r.put("id", shop.get("shopId")).putAll(shop, "title", "shopDesc", "mobile", "logo", "greade").put("shopBackground", shop.get("background"));
        });

        s.on("UpdateShopBackGround", (req, r) -> db.need("shop", "userId", req.get("userId"), "店铺不存在")
                .put("background", img(s, req.need("shopBackground", "请上传店铺封面"))));
    }

    /** Publishes (p null) or edits a merchant's own product with the fields the screen checks. */
    static String saveProduct(StubServer s, Req req, Map<String, String> p) {
        Db db = s.db;
        Map<String, String> u = MineApi.user(db, req);
        String uid = u.get("userId");
        if (!"02".equals(u.get("role")) && !"03".equals(u.get("role"))) throw Reply.refuse("此功能目前只针对商家开放");
        String name = req.need("name", "请输入商品标题");
        if (Db.cents(req.get("stock")) < 1) throw Reply.refuse("发布商品库存数量不能低于1");
        terms(db, req);
        List<Map<String, String>> covers = req.rows("cover");
        if (covers.isEmpty()) throw Reply.refuse("请至少上传一张商品图片");
        if (p == null) p = db.insert("product", "productId", "ownerId", uid, "saleQty", "0", "specFlag", "0", "labelType", "");
        String pid = p.get("productId");
        p.put("status", "20".equals(req.get("status")) ? "20" : "10");
        p.put("name", name);
        p.put("productDesc", req.get("productDesc"));
        for (String f : new String[]{"price", "orgPrice", "postage", "stock", "commission1st", "commission2nd"}) {
            p.put(f, String.valueOf(Db.cents(req.get("orgPrice".equals(f) ? "price" : f))));
        }
        p.put("categoryId", req.get("categoryId"));
        p.put("customizeId", kind(db, uid, req.get("customizeId")).get("customizeId"));
        p.put("imgPath", img(s, covers.get(0).get("imgPath")));
        for (String t : new String[]{"cover", "detail", "label"}) db.t(t).removeIf(x -> pid.equals(x.get("productId")));
        for (Map<String, String> c : covers) db.insert("cover", null, "productId", pid, "imgPath", img(s, c.get("imgPath")), "width", "", "height", "");
        for (Map<String, String> d : req.rows("detailsImage")) db.insert("detail", null, "productId", pid, "imgPath", img(s, d.get("imgPath")));
        if (!req.get("tag").isEmpty()) db.insert("label", null, "productId", pid, "labelName", req.get("tag"));
        return pid;
    }

    /** Refuses a price below 1 cent, commissions above 70 % of it, an unknown category. */
    static void terms(Db db, Req req) {
        long price = Db.cents(req.get("price"));
        if (price < 1) throw Reply.refuse("价格不能低于0.01元");
        if ((Db.cents(req.get("commission1st")) + Db.cents(req.get("commission2nd"))) * 10 > price * 7) {
            throw Reply.refuse("分销佣金和推广佣金总和应不大于商品价格的70%");
        }
        db.need("category", "caId", req.get("categoryId"), "请选择商品分类");
    }

    /** The request's product, which must be the user's own and not deleted. */
    static Map<String, String> own(Db db, Req req) {
        Map<String, String> p = db.find("product", "productId", req.get("productId"));
        if (p == null || !req.get("userId").equals(p.get("ownerId")) || "30".equals(p.get("status"))) throw Reply.refuse("只能修改自己的商品");
        return p;
    }

    /** A shop category of the user; "0", blank or "null" (none chosen) is the default one. */
    static Map<String, String> kind(Db db, String uid, String id) {
        boolean dflt = id.isEmpty() || "0".equals(id) || "null".equals(id);
        for (Map<String, String> k : db.where("customize", "userId", uid)) {
            if (dflt ? "1".equals(k.get("isDefault")) : id.equals(k.get("customizeId"))) return k;
        }
        throw Reply.refuse("分类不存在");
    }

    /** The user's own products (not deleted) and listings, in one category or (null) all. */
    static List<Map<String, String>> goods(Db db, String uid, String customizeId) {
        List<Map<String, String>> all = db.where("product", p -> uid.equals(p.get("ownerId")) && !"30".equals(p.get("status")));
        all.addAll(db.where("listing", "shopUserId", uid));
        all.removeIf(g -> customizeId != null && !customizeId.equals(g.get("customizeId")));
        return all;
    }

    static int listings(Db db, Map<String, String> p) {
        return db.where("listing", "productId", p.get("productId")).size();
    }

    static long sold(Db db, String uid) {
        return db.where("product", "ownerId", uid).stream().mapToLong(p -> Db.cents(p.get("saleQty"))).sum();
    }

    /** The URL the stand-in serves an uploaded image key at; of a URL the app cut a "key" from, its path. */
    static String img(StubServer s, String key) {
        return key.isEmpty() ? "" : s.url() + key.replaceFirst("^\\w*://[^/]*/", "");
    }
}
