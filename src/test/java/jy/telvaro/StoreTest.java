/*
 * Covers the store from both sides: browsing, sharing and distributing a product as a user, then
 * the owner's dashboard, settings, goods, categories, distribution terms, background and new
 * products, and finally direct requests that check ownership and commission rules. The static
 * helpers take the running AppTest, so SellerTest shares them: store() logs in and opens the store
 * screen, mine() moves it to the shop's own tab, and goods(), view(int) and text(int) then read
 * the store field those two set. Every check reads the server's tables after the UI step, and
 * prices are compared in cents.
 */
package jy.telvaro;

import static jy.telvaro.AccountTest.dialog;
import static jy.telvaro.AccountTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.ChangeProductActivity;
import jy.telvaro.activity.MainActivity;
import jy.telvaro.activity.ProductDetailsActivity;
import jy.telvaro.activity.ProductListActivity;
import jy.telvaro.activity.StoreActivity;
import jy.telvaro.activity.mine.ModifyCustomizeActivity;
import jy.telvaro.activity.shop.DRPActivity;
import jy.telvaro.activity.shop.GoodsManagementActivity;
import jy.telvaro.activity.shop.SelectSortManagementActivity;
import jy.telvaro.activity.shop.SortManagementActivity;
import jy.telvaro.activity.store.StoreSettingActivity;
import jy.telvaro.activity.store.StoreSettingContentActivity;
import jy.telvaro.net.xmltools.XmlData;

public class StoreTest extends AppTest {
    /**
     * Set by store() or mine(); goods(), view(int) and text(int) need one of them to run first.
     */
    StoreActivity store;

    void store(String mobile) {
        store = store(this, mobile);
    }

    void mine(String mobile) {
        store = mine(this, mobile);
    }

    @Test
    public void theLevelRowOpensTheStoreWhoseSearchAndCategoryTabListDistributionProducts() {
        store("13800000001");
        ((TextView) store.findViewById(R.id.header_et_search)).setText("龙井");
        click(store.findViewById(R.id.header_img_right));
        // A search for a product name opens a product list with exactly one result.
        ProductListActivity found = open(started(this, ProductListActivity.class));
        waitUntil(() -> rows(found.findViewById(R.id.product_list_view)) == 1);
        tab(store.findViewById(R.id.store_type_rb));
        // The category list exists only once the tab's fragment has been added, so view() waits
        // for it.
        AdapterView<?> leaves = view(R.id.home_type_child);
        leaves.performItemClick(leaves.getChildAt(1), 1, 1);
        Intent leaf = started(this, ProductListActivity.class);
        // A category leaf opens the product list in RETAIL_TYPE mode, showing the one product of
        // that category.
        assertEquals(ProductListActivity.TYPE.RETAIL_TYPE, leaf.getSerializableExtra("type"));
        ProductListActivity red = shows(open(leaf), "正山小种");
        assertEquals(1, rows(red.findViewById(R.id.product_list_view)));
    }

    @Test
    public void theMarketShowsHotShopsBoardsAndProductsSortedAsThePopupSays() {
        store("13800000001");
        ListView hot = store.findViewById(R.id.retail_hot_list);
        // Waits for both lists, as they load separately: ten hot products and two boards.
        waitUntil(() -> rows(hot) == 10 && rows(store.findViewById(R.id.ratail_champion_list)) == 2);
        assertEquals(1, rows(store.findViewById(R.id.retail_popular_grid)));
        click(store.findViewById(R.id.retail_sort_rb));
        // Picks the fourth entry of the sort popup; the hot list then starts with P12, priced 5800
        // in cents.
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sort_list), 3);
        waitUntil(() -> "P12".equals(item(hot, 0).getValue("productId")));
        assertEquals("5800", item(hot, 0).getValue("price"));
        click(store.findViewById(R.id.retail_sell_sort_rb));
        // Sorting by sales puts P1 first.
        waitUntil(() -> "P1".equals(item(hot, 0).getValue("productId")));
        AdapterView<?> boards = store.findViewById(R.id.ratail_champion_list);
        // The first board opens a product list that shows all three names and has two rows.
        click(boards.getAdapter().getView(0, null, boards).findViewById(R.id.type_child_icon));
        ProductListActivity board = shows(open(started(this, ProductListActivity.class)), "紫砂茶壶", "西湖龙井", "正山小种");
        assertEquals(2, rows(board.findViewById(R.id.product_list_view)));
    }

    @Test
    public void aSharedShopEarnsItsRewardOnceADay() {
        store("13800000001");
        tab(store.findViewById(R.id.store_sell_rb));
        ListView sell = view(R.id.sell_list);
        waitUntil(() -> rows(sell) == 2);
        long before = server.db.balance("U1");
        // The row view is built once and clicked twice, so both shares are for the same shop, S2.
        View row = sell.getAdapter().getView(1, null, sell);
        click(row.findViewById(R.id.sell_item_share));
        dialog(this, "钱已经收入囊中");
        // The first share of the day credits 150 cents to U1; the second is refused and the
        // balance stays the same.
        assertEquals(before + 150, server.db.balance("U1"));
        assertTrue(Platform.lastParams.url.contains("shopId=S2"));
        click(row.findViewById(R.id.sell_item_share));
        dialog(this, "今天已分享过该店铺");
        assertEquals(before + 150, server.db.balance("U1"));
    }

    @Test
    public void aDistributorSellsAMarketProductInItsShopOnce() {
        store("13800000001");
        ListView hot = store.findViewById(R.id.retail_hot_list);
        waitUntil(() -> rows(hot) == 10);
        // The third hot product opens its details, from which the user sells it in their own shop.
        tap(hot, 2);
        ProductDetailsActivity details = shows(open(started(this, ProductDetailsActivity.class)), "紫砂茶壶");
        click(details.findViewById(R.id.details_sell_this_product));
        SelectSortManagementActivity select = open(started(this, SelectSortManagementActivity.class));
        ListView kinds = select.findViewById(R.id.list_commodity_01);
        waitUntil(() -> rows(kinds) == 1);
        // The add dialog submits the name of a category the shop already has.
        addCategory(select, "默认分类"); // a category the shop has already: refused, and the screen is free again
        dialog(this, "该分类已存在");
        // No loading dialog may still be showing after the refusal, or the screen would stay
        // blocked.
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof jy.telvaro.views.LoadingDialog && d.isShowing()));
        tap(kinds, 0);
        click(select.findViewById(R.id.btn_confirm));
        dialog(this, "吉店");
        // Exactly one listing joins U1's shop to P3; confirming a second time is refused and adds
        // none.
        assertEquals(1, server.db.where("listing", l -> "U1".equals(l.get("shopUserId")) && "P3".equals(l.get("productId"))).size());
        click(select.findViewById(R.id.btn_confirm));
        dialog(this, "该商品已在您的店铺中");
        GoodsManagementActivity goods = goods();
        waitUntil(() -> rows(goods.findViewById(R.id.list_common)) == 2);
        // U1's goods now hold two rows, with P3 second.
        assertEquals("P3", item(goods.findViewById(R.id.list_common), 1).getValue("productId"));
    }

    @Test
    public void theDashboardShowsTheShopFromTheDataAndPreviewsAndSharesIt() {
        // The extra follower is inserted before the dashboard loads, so the fan count reads 2.
        server.db.insert("follow", null, "userId", "U3", "shopUserId", "U2");
        mine("13800000002");
        assertEquals("李四茶庄", text(R.id.store_mine_name));
        assertEquals("2", text(R.id.store_mine_fans));
        assertEquals("11", text(R.id.store_mine_product));
        assertEquals("1", text(R.id.store_dfh_number));
        click(store.findViewById(R.id.store_mine_preview));
        Intent preview = started(this, AgreementActivity.class);
        // The preview opens the agreement screen with the shop id S2 and the MY_SHOP page.
        assertEquals("S2", preview.getStringExtra("id"));
        assertEquals(AgreementActivity.AGREEMENT_TYPE.MY_SHOP, preview.getSerializableExtra("url"));
        // Sharing from the header records the shop's link and its name as the title.
        click(store.findViewById(R.id.header_img_right_2));
        assertTrue(Platform.lastParams.url.contains("shopId=S2"));
        assertEquals("李四茶庄", Platform.lastParams.title);
    }

    @Test
    public void theSettingsShowTheShopsCodeAndChangeItsNamePhoneAndLogo() throws Exception {
        mine("13800000002");
        // The settings button is looked up inside the title bar, since the same id can appear
        // elsewhere on the screen.
        click(store.findViewById(R.id.store_mine_title).findViewById(R.id.header_img_right));
        Intent to = started(this, StoreSettingActivity.class);
        StoreSettingActivity settings = open(to);
        click(settings.findViewById(R.id.store_setting_name_rl));
        Intent edit = started(this, StoreSettingContentActivity.class);
        StoreSettingContentActivity name = open(edit);
        ((TextView) name.findViewById(R.id.store_setting_name_et)).setText("李四好茶");
        click(name.findViewById(R.id.store_setting_save));
        // Closing the success dialog finishes the edit screen; its result is then handed back to
        // settings by hand.
        click(dialog(this, app.getString(R.string.change_success)).findViewById(R.id.prompt_dialog_ok_one));
        assertTrue(name.isFinishing());
        shadowOf(settings).receiveResult(edit, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals("李四好茶", ((TextView) settings.findViewById(R.id.store_setting_name)).getText().toString());
        assertEquals("李四好茶", server.db.find("shop", "shopId", "S2").get("title"));
        // The settings screen has drawn the shop's QR code.
        assertTrue(((android.widget.ImageView) settings.findViewById(R.id.store_setting_2dcode)).getDrawable() != null);
        click(settings.findViewById(R.id.store_setting_phone_rl));
        edit = started(this, StoreSettingContentActivity.class);
        StoreSettingContentActivity phone = open(edit);
        ((TextView) phone.findViewById(R.id.store_setting_phone_et)).setText("13900000002");
        click(phone.findViewById(R.id.store_setting_getmac));
        ((TextView) phone.findViewById(R.id.store_setting_mac_et)).setText(AccountTest.code(this, "13800000002", "06"));
        click(phone.findViewById(R.id.store_setting_save));
        click(dialog(this, app.getString(R.string.change_success)).findViewById(R.id.prompt_dialog_ok_one));
        shadowOf(settings).receiveResult(edit, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        assertEquals("13900000002", ((TextView) settings.findViewById(R.id.store_setting_phone)).getText().toString());
        assertEquals("13900000002", server.db.find("shop", "shopId", "S2").get("mobile"));
        click(settings.findViewById(R.id.store_setting_icon_rl));
        // Picks a 400 by 300 image from the gallery as the new logo, stored under U2's image
        // folder.
        pickAndCrop(settings, 400, 300, false);
        click(dialog(this, app.getString(R.string.change_success)).findViewById(R.id.prompt_dialog_ok_one));
        assertTrue(server.db.find("shop", "shopId", "S2").get("logo").startsWith(server.url() + "img/U2/"));
    }

    @Test
    public void goodsAreListedByShelfAndTakenOffPutOnMovedAndDeleted() {
        mine("13800000002");
        GoodsManagementActivity goods = goods();
        ListView list = goods.findViewById(R.id.list_common);
        // The on-shelf tab starts with ten goods.
        waitUntil(() -> rows(list) == 10);
        action(list, 0, R.id.btn_04);
        click(dialog(this, "您确定要下架此商品吗").findViewById(R.id.prompt_dialog_ok));
        // Taking P1 off the shelf after confirming leaves nine rows and sets its status to 20.
        waitUntil(() -> rows(list) == 9 && "20".equals(product("P1").get("status")));
        click(goods.findViewById(R.id.tv_favorite_02));
        waitUntil(() -> rows(list) == 2);
        // On the off-shelf tab, which has two goods, the same button puts P1 back with no
        // confirmation, restoring status 10.
        action(list, 0, R.id.btn_04);
        waitUntil(() -> rows(list) == 1 && "10".equals(product("P1").get("status")));
        action(list, 0, R.id.btn_03);
        // Deleting the remaining off-shelf good, P4, after confirming sets its status to 30.
        click(dialog(this, "").findViewById(R.id.prompt_dialog_ok));
        waitUntil(() -> rows(list) == 0 && "30".equals(product("P4").get("status")));
        click(goods.findViewById(R.id.tv_favorite_01));
        waitUntil(() -> rows(list) == 10);
        // The move button on the second row moves P2 into category K21.
        action(list, 1, R.id.btn_05);
        teaware(goods);
        waitUntil(() -> "K21".equals(product("P2").get("customizeId")));
    }

    @Test
    public void aMerchantEditsItsProductWithThePriceInCentsAndKeepsItsPicture() {
        mine("13800000002");
        GoodsManagementActivity goods = goods();
        ListView list = goods.findViewById(R.id.list_common);
        waitUntil(() -> rows(list) == 10);
        action(list, 0, R.id.btn_02);
        Activity edit = open(nextStarted());
        ((TextView) edit.findViewById(R.id.et_01)).setText("明前西湖龙井");
        ((TextView) edit.findViewById(R.id.et_02)).setText("188.5");
        click(edit.findViewById(R.id.btn_05));
        waitUntil(edit::isFinishing);
        Map<String, String> p1 = product("P1");
        assertEquals("明前西湖龙井", p1.get("name"));
        assertEquals("18850", p1.get("price"));
        // Saving without choosing a new picture keeps P1's cover path.
        assertEquals(server.url() + "img/p1.png", server.db.find("cover", "productId", "P1").get("imgPath"));
    }

    @Test
    public void shopCategoriesAreAddedRenamedAndDeletedWithTheirGoodsMovedToTheDefault() {
        // Puts P3 into K21 first, so that category holds exactly one product.
        product("P3").put("customizeId", "K21");
        mine("13800000002");
        click(goods().findViewById(R.id.tv_favorite_04));
        SortManagementActivity sorts = open(started(this, SortManagementActivity.class));
        ListView kinds = sorts.findViewById(R.id.list_commodity_01);
        waitUntil(() -> rows(kinds) == 1);
        // The screen shows a goods count of 11.
        assertEquals("11", ((TextView) sorts.findViewById(R.id.tv_sort_02)).getText().toString());
        addCategory(sorts, "花茶");
        waitUntil(() -> rows(kinds) == 2);
        tap(kinds, 0);
        ModifyCustomizeActivity kind = open(started(this, ModifyCustomizeActivity.class));
        ListView goods = kind.findViewById(R.id.modify_product_list);
        waitUntil(() -> rows(goods) == 1);
        assertEquals("P3", item(goods, 0).getValue("productId"));
        ((TextView) kind.findViewById(R.id.customize_name)).setText("紫砂茶具");
        click(kind.findViewById(R.id.modify_customize_ok));
        waitUntil(() -> "紫砂茶具".equals(server.db.find("customize", "customizeId", "K21").get("name")));
        // Ticks the first row's checkbox; the delete then takes two confirmations, the second one
        // moving the goods.
        click(kinds.getAdapter().getView(0, null, kinds).findViewById(R.id.cb_sort_01));
        click(sorts.findViewById(R.id.btn_del));
        click(dialog(this, "").findViewById(R.id.prompt_dialog_ok));
        click(dialog(this, "移动到默认分类").findViewById(R.id.prompt_dialog_ok));
        waitUntil(() -> rows(kinds) == 1);
        // K21 is removed and its product P3 now belongs to K2, which the test treats as the
        // default category.
        assertEquals(null, server.db.find("customize", "customizeId", "K21"));
        assertEquals("K2", product("P3").get("customizeId"));
    }

    @Test
    public void aMerchantChangesTheTermsOfItsDistributedProducts() {
        mine("13800000002");
        click(store.findViewById(R.id.store_mine_retail_manage));
        DRPActivity drp = open(started(this, DRPActivity.class));
        ListView list = drp.findViewById(R.id.list_commodity_01);
        waitUntil(() -> rows(list) == 10);
        ((TextView) drp.findViewById(R.id.header_et_search)).setText("龙井");
        click(drp.findViewById(R.id.header_img_right));
        waitUntil(() -> rows(list) == 1);
        // The search leaves one product, with a first-level commission rate of 5.
        assertEquals("5", item(list, 0).getValue("commission_1stRate"));
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.btn_01));
        Intent to = started(this, ChangeProductActivity.class);
        ChangeProductActivity change = open(to);
        ((TextView) change.findViewById(R.id.et_02)).setText("210");
        ((TextView) change.findViewById(R.id.et_04)).setText("20.5");
        click(change.findViewById(R.id.btn_05));
        waitUntil(change::isFinishing);
        // A null result intent is enough to make the list reload and show the new price.
        shadowOf(drp).receiveResult(to, Activity.RESULT_OK, null);
        waitUntil(() -> "21000".equals(item(list, 0).getValue("price")));
        assertEquals("2050", product("P1").get("commission1st"));
    }

    @Test
    public void aNewCoverIsCroppedUploadedAndBecomesTheShopBackground() throws Exception {
        mine("13800000002");
        click(store.findViewById(R.id.store_mine_change_bg));
        // The camera path writes the photo to the file the app asked for.
        pickAndCrop(store, 1600, 1200, true); // a camera photo
        click(dialog(this, "修改成功").findViewById(R.id.prompt_dialog_ok_one));
        String bg = server.db.find("shop", "shopId", "S2").get("background");
        assertTrue(bg.startsWith(server.url() + "img/U2/"));
        // The image table's key is the URL without the server prefix, and the stored picture data
        // must not be empty.
        assertEquals(false, server.db.find("image", "key", bg.substring(server.url().length())).get("data").isEmpty());
    }

    @Test
    public void aMerchantPublishesAProductWithAPictureATagAndACategory() throws Exception {
        // The pattern matches P5 to P9 and P10 to P12, which leaves three goods before the new one
        // is added.
        server.db.t("product").removeIf(p -> p.get("productId").matches("P([5-9]|1[0-2])"));
        mine("13800000002");
        click(store.findViewById(R.id.store_mine_add_self));
        Activity add = open(started(this, jy.telvaro.activity.AddSelfProductActivity.class));
        tap(add.findViewById(R.id.nogv_add_cover), 0);
        pickAndCrop(add, 800, 800, false);
        click(add.findViewById(R.id.btn_01));
        Intent tagTo = started(this, jy.telvaro.activity.shop.ShoppingFbNewsBqActivity.class);
        Activity tags = open(tagTo);
        ListView labels = tags.findViewById(R.id.listview);
        // Of the three labels the first is picked; it is stored on the new product.
        waitUntil(() -> rows(labels) == 3);
        tap(labels, 0);
        shadowOf(add).receiveResult(tagTo, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        ((TextView) add.findViewById(R.id.et_01)).append("云南普洱");
        ((TextView) add.findViewById(R.id.et_02)).setText("66");
        ((TextView) add.findViewById(R.id.et_03)).setText("8");
        ((TextView) add.findViewById(R.id.et_04)).setText("30");
        ((TextView) add.findViewById(R.id.et_05)).setText("20");
        click(add.findViewById(R.id.btn_06));
        Intent typeTo = started(this, jy.telvaro.activity.TempActivity.class);
        Activity type = open(typeTo);
        // Leaf 1 of the category screen is C112.
        AdapterView<?> leaves = view(this, type, R.id.home_type_child);
        leaves.performItemClick(leaves.getChildAt(1), 1, 1);
        shadowOf(add).receiveResult(typeTo, Activity.RESULT_OK, shadowOf(type).getResultIntent());
        // Submitting before choosing a shop category shows a toast and goes no further.
        click(add.findViewById(R.id.btn_05));
        assertEquals("请选择自定义分类", ShadowToast.getTextOfLatestToast());
        click(add.findViewById(R.id.btn_04));
        teaware(add);
        click(add.findViewById(R.id.btn_05));
        // 30 + 20 = 50 of commissions is more than 70% of 66, which is 46.2, so the form refuses;
        // with 10 the total of 40 passes.
        assertEquals("分销佣金和推广佣金比例总和应不大于商品价格的70%", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.et_05)).setText("10");
        click(add.findViewById(R.id.btn_05));
        waitUntil(add::isFinishing);
        Map<String, String> p = server.db.find("product", "name", "云南普洱");
        // Yuan amounts are stored in cents: 66, 30 and 10 become 6600, 3000 and 1000; the product
        // is on the shelf with status 10 and owned by U2.
        assertEquals("6600 8 3000 1000 C112 K21 U2 10", String.join(" ", p.get("price"), p.get("stock"), p.get("commission1st"),
                p.get("commission2nd"), p.get("categoryId"), p.get("customizeId"), p.get("ownerId"), p.get("status")));
        assertEquals("新品", server.db.find("label", "productId", p.get("productId")).get("labelName"));
        assertTrue(p.get("imgPath").startsWith(server.url() + "img/U2/"));
        ListView list = goods().findViewById(R.id.list_common);
        // After the removal above, the goods list holds the three remaining goods and the new one
        // last.
        waitUntil(() -> rows(list) == 4);
        assertEquals("云南普洱", item(list, 3).getValue("name"));
    }

    @Test
    public void onlyTheOwnerChangesItsProductAndCommissionsStayWithinSeventyPercentOfThePrice() {
        login("13800000001", "a123456");
        // U1 is not a merchant: it cannot publish, and it cannot edit P1, which belongs to U2.
        assertEquals("此功能目前只针对商家开放", reply("ProductUpload", "userId", "U1", "name", "茶", "price", 100, "stock", 1, "categoryId", "C111"));
        assertEquals("只能修改自己的商品", reply("UpdateDistribution", "userId", "U1", "productId", "P1", "price", 100, "categoryId", "C111"));
        assertEquals("商品不存在", reply("ProductManage", "userId", "U1", "operationType", 4, "flag", 1, "productId", "P1"));
        // With flag 2 the same operation acts on U1's listing of P1: the listing moves to 20 while
        // the product itself stays at 10.
        assertEquals("", reply("ProductManage", "userId", "U1", "operationType", 4, "flag", 2, "productId", "P1"));
        assertEquals("20", server.db.find("listing", "shopUserId", "U1").get("status"));
        assertEquals("10", product("P1").get("status"));
        assertEquals("不能分销自己的商品", reply("DistributionProduct", "userId", "U2", "kindId", "0", "productId", "P1"));
        // 600 + 101 = 701 goes over 70% of 1000, which is 700, so it is refused; 600 + 100 = 700
        // is accepted, so the bound is inclusive.
        assertEquals("分销佣金和推广佣金总和应不大于商品价格的70%", reply("UpdateDistribution", "userId", "U2", "productId", "P1",
                "price", 1000, "commission1st", 600, "commission2nd", 101, "categoryId", "C111", "stock", 5, "customizeId", "0"));
        assertEquals("", reply("UpdateDistribution", "userId", "U2", "productId", "P1",
                "price", 1000, "commission1st", 600, "commission2nd", 100, "categoryId", "C111", "stock", 5, "customizeId", "0"));
        assertEquals("1000 600 100", String.join(" ", product("P1").get("price"), product("P1").get("commission1st"), product("P1").get("commission2nd")));
        // Category 0 is the default one and cannot be deleted.
        assertEquals("默认分类不能删除", reply("ProductManage", "userId", "U2", "operationType", 7, "customizeId", "0"));
    }

    /** Sends one request as the app's screens do; the refusal's text, or "" when it succeeds. */
    String reply(String application, Object... pairs) {
        // Sends the request as this test.
        return reply(this, application, pairs);
    }

    /**
     * pairs alternates field names and values; an odd count makes pairs[i + 1] run past the end. A
     * null in answer means no reply yet, and the wait ends once either callback has written it. A
     * success gives "", and a failure gives the reply's description, or the callback's message
     * when no data came back.
     */
    static String reply(AppTest t, String application, Object... pairs) {
        java.util.HashMap<String, Object> fields = new java.util.HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) fields.put((String) pairs[i], pairs[i + 1]);
        // A one-element array so that the anonymous callback can write the result.
        String[] answer = {null};
        new jy.telvaro.net.request.FormRequest().post(application, fields, new jy.telvaro.net.request.BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData data) {
                answer[0] = "";
            }

            @Override
            public void onFailed(XmlData data, String message) {
                answer[0] = data == null ? message : data.getRespDesc();
            }
        });
        t.waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** Logs in and opens the store through the user centre's level row. */
    static StoreActivity store(AppTest t, String mobile) {
        t.login(mobile, "a123456");
        MainActivity main = t.open(new Intent(t.app, MainActivity.class));
        tab(main.findViewById(R.id.main_mine_rb));
        // view() waits until the mine tab's fragment has added the level row.
        t.click(view(t, main, R.id.mine_level));
        StoreActivity store = t.open(started(t, StoreActivity.class));
        while (shadowOf(t.app).getNextStartedActivity() != null) ;
        return store;
    }

    /** The store's "my store" tab with the shop's figures. */
    static StoreActivity mine(AppTest t, String mobile) {
        StoreActivity store = store(t, mobile);
        tab(store.findViewById(R.id.store_mine_rb));
        // The wait ends once the shop name has replaced the initial text and is not empty, meaning
        // the shop's data has arrived.
        t.waitUntil(() -> !"店铺名称".equals(text(store, R.id.store_mine_name)) && !text(store, R.id.store_mine_name).isEmpty());
        return store;
    }

    /**
     * Needs store set; opens the goods screen from the shop tab.
     */
    GoodsManagementActivity goods() {
        tab(store.findViewById(R.id.store_mine_rb));
        click(view(R.id.store_mine_product_manage));
        return open(started(this, GoodsManagementActivity.class));
    }

    /** Names a new category in the add dialog of the screen's add button. */
    void addCategory(Activity screen, String name) {
        // The add dialog is the latest dialog shown after the click.
        click(screen.findViewById(R.id.btn_add));
        View add = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) add.findViewById(R.id.cet_dialog)).setText(name);
        click(add.findViewById(R.id.btn_ok));
    }

    /** Picks U2's shop category 茶具 (K21) in the category screen the caller opened. */
    void teaware(Activity caller) {
        Intent to = started(this, SelectSortManagementActivity.class);
        SelectSortManagementActivity select = open(to);
        ListView kinds = select.findViewById(R.id.list_commodity_01);
        waitUntil(() -> rows(kinds) == 2);
        tap(kinds, 1);
        click(select.findViewById(R.id.btn_confirm));
        shadowOf(caller).receiveResult(to, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /** Picks a photo of the given size in the picker the screen's crop menu opens (or takes it with the camera), and crops it. */
    void pickAndCrop(Activity screen, int width, int height, boolean camera) throws Exception {
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(camera ? R.id.btn_take_photo : R.id.bnt_pick_photo));
        Intent pick = nextStarted();
        java.io.File photo = camera ? new java.io.File(((android.net.Uri) pick.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath())
                : new java.io.File(app.getCacheDir(), "photo.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // A blank JPEG of the requested size, so the crop screen gets an image with those
            // dimensions.
            android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        java.util.ArrayList<String> chosen = new java.util.ArrayList<>(java.util.Collections.singletonList(photo.getPath()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, camera ? null : new Intent().putStringArrayListExtra("select_result", chosen));
        Intent cropTo = nextStarted();
        Activity crop = open(cropTo);
        click(((android.view.ViewGroup) ((android.view.ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0));
        shadowOf(screen).receiveResult(cropTo, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** The store's view, once its tab's fragment has added it. */
    <T extends View> T view(int id) {
        return view(this, store, id);
    }

    /**
     * Waits until the view exists, for screens whose fragments add their views later.
     */
    static <T extends View> T view(AppTest t, Activity a, int id) {
        t.waitUntil(() -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    /** Clicks one of a goods row's action buttons. */
    void action(ListView list, int position, int button) {
        click(list.getAdapter().getView(position, null, list).findViewById(button));
    }

    /** Taps a tab's radio button (it takes the tap as a check, not as a click). */
    static void tab(View button) {
        // performClick checks the radio button and so switches the tab.
        button.performClick();
    }

    String text(int id) {
        return text(store, id);
    }

    static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // A missing view gives "", so the conditions of the waits can compare it without a null
        // check.
        return v == null ? "" : v.getText().toString();
    }

    Map<String, String> product(String id) {
        return server.db.find("product", "productId", id);
    }

    <T extends Activity> T shows(T a, String... texts) {
        waitUntil(() -> {
            View root = a.getWindow().getDecorView();
            // A tall 4000-pixel layout lets list rows far below the first screen be laid out, so
            // their texts count; the check passes only when every given text appears.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 4000);
            String s = StartTest.texts(root);
            for (String t : texts) if (!s.contains(t)) return false;
            return true;
        });
        return a;
    }

    static void tap(AdapterView<?> list, int position) {
        // performItemClick returns false when no click listener is set, so the assertion also
        // checks that the list handles taps.
        assertTrue(list.performItemClick(list.getAdapter().getView(position, null, list), position, position));
    }

    static XmlData item(AdapterView<?> list, int position) {
        // The adapters of these lists hold XmlData items; any other item type fails the cast.
        return (XmlData) list.getAdapter().getItem(position);
    }

    static int rows(View list) {
        AdapterView<?> v = (AdapterView<?>) list;
        // -1 while the list or its adapter is missing, so count waits keep waiting.
        if (v == null || v.getAdapter() == null) return -1;
        // A ListView's adapter also counts header and footer views; with ten goods and one footer
        // the adapter reports 11 and this returns 10.
        return v.getAdapter().getCount() - (v instanceof ListView ? ((ListView) v).getHeaderViewsCount() + ((ListView) v).getFooterViewsCount() : 0);
    }
}
