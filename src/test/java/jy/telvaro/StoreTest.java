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

import org.junit.Before;
import org.junit.Test;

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
    StoreActivity store;

    /** The loading dialog is kept in a static field; one shown by an earlier test's screen must not be reused. */
    @Before
    public void forgetTheLoadingDialog() throws ReflectiveOperationException {
        java.lang.reflect.Field f = jy.telvaro.tools.CommonUtils.class.getDeclaredField("loadingDialog");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void theLevelRowOpensTheStoreWhoseSearchAndCategoryTabListDistributionProducts() {
        store("13800000001");
        ((TextView) store.findViewById(R.id.header_et_search)).setText("龙井");
        click(store.findViewById(R.id.header_img_right));
        ProductListActivity found = open(started(this, ProductListActivity.class));
        waitUntil(() -> rows(found.findViewById(R.id.product_list_view)) == 1);
        tab(store.findViewById(R.id.store_type_rb));
        waitUntil(() -> store.findViewById(R.id.home_type_child) != null);
        AdapterView<?> leaves = store.findViewById(R.id.home_type_child);
        leaves.performItemClick(leaves.getChildAt(1), 1, 1);
        Intent leaf = started(this, ProductListActivity.class);
        assertEquals(ProductListActivity.TYPE.RETAIL_TYPE, leaf.getSerializableExtra("type"));
        ProductListActivity red = shows(open(leaf), "正山小种");
        assertEquals(1, rows(red.findViewById(R.id.product_list_view)));
    }

    @Test
    public void theMarketShowsHotShopsBoardsAndProductsSortedAsThePopupSays() {
        store("13800000001");
        ListView hot = store.findViewById(R.id.retail_hot_list);
        waitUntil(() -> rows(hot) == 10 && rows(store.findViewById(R.id.ratail_champion_list)) == 2);
        assertEquals(1, rows(store.findViewById(R.id.retail_popular_grid)));
        click(store.findViewById(R.id.retail_sort_rb));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sort_list), 3);
        waitUntil(() -> "P12".equals(item(hot, 0).getValue("productId")));
        assertEquals("5800", item(hot, 0).getValue("price"));
        click(store.findViewById(R.id.retail_sell_sort_rb));
        waitUntil(() -> "P1".equals(item(hot, 0).getValue("productId")));
        AdapterView<?> boards = store.findViewById(R.id.ratail_champion_list);
        click(boards.getAdapter().getView(0, null, boards).findViewById(R.id.type_child_icon));
        ProductListActivity board = shows(open(started(this, ProductListActivity.class)), "紫砂茶壶", "西湖龙井", "正山小种");
        assertEquals(2, rows(board.findViewById(R.id.product_list_view)));
    }

    @Test
    public void aSharedShopEarnsItsRewardOnceADay() {
        store("13800000001");
        tab(store.findViewById(R.id.store_sell_rb));
        ListView sell = store.findViewById(R.id.sell_list);
        waitUntil(() -> rows(sell) == 2);
        long before = server.db.balance("U1");
        View row = sell.getAdapter().getView(1, null, sell);
        click(row.findViewById(R.id.sell_item_share));
        dialog(this, "钱已经收入囊中");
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
        tap(hot, 2);
        ProductDetailsActivity details = shows(open(started(this, ProductDetailsActivity.class)), "紫砂茶壶");
        click(details.findViewById(R.id.details_sell_this_product));
        SelectSortManagementActivity select = open(started(this, SelectSortManagementActivity.class));
        ListView kinds = select.findViewById(R.id.list_commodity_01);
        waitUntil(() -> rows(kinds) == 1);
        tap(kinds, 0);
        click(select.findViewById(R.id.btn_confirm));
        dialog(this, "吉店");
        assertEquals(1, server.db.where("listing", l -> "U1".equals(l.get("shopUserId")) && "P3".equals(l.get("productId"))).size());
        click(select.findViewById(R.id.btn_confirm));
        dialog(this, "该商品已在您的店铺中");
        GoodsManagementActivity goods = goods();
        waitUntil(() -> rows(goods.findViewById(R.id.list_common)) == 2);
        assertEquals("P3", item(goods.findViewById(R.id.list_common), 1).getValue("productId"));
    }

    @Test
    public void theDashboardShowsTheShopFromTheDataAndPreviewsAndSharesIt() {
        server.db.insert("follow", null, "userId", "U3", "shopUserId", "U2");
        mine("13800000002");
        assertEquals("李四茶庄", text(R.id.store_mine_name));
        assertEquals("2", text(R.id.store_mine_fans));
        assertEquals("11", text(R.id.store_mine_product));
        assertEquals("1", text(R.id.store_dfh_number));
        click(store.findViewById(R.id.store_mine_preview));
        Intent preview = started(this, AgreementActivity.class);
        assertEquals("S2", preview.getStringExtra("id"));
        assertEquals(AgreementActivity.AGREEMENT_TYPE.MY_SHOP, preview.getSerializableExtra("url"));
        click(store.findViewById(R.id.header_img_right_2));
        assertTrue(Platform.lastParams.url.contains("shopId=S2"));
        assertEquals("李四茶庄", Platform.lastParams.title);
    }

    @Test
    public void theSettingsChangeTheShopNameDescriptionAndPhone() {
        mine("13800000002");
        click(store.findViewById(R.id.store_mine_title).findViewById(R.id.header_img_right));
        Intent to = started(this, StoreSettingActivity.class);
        StoreSettingActivity settings = open(to);
        click(settings.findViewById(R.id.store_setting_name_rl));
        Intent edit = started(this, StoreSettingContentActivity.class);
        StoreSettingContentActivity name = open(edit);
        ((TextView) name.findViewById(R.id.store_setting_name_et)).setText("李四好茶");
        click(name.findViewById(R.id.store_setting_save));
        click(dialog(this, app.getString(R.string.change_success)).findViewById(R.id.prompt_dialog_ok_one));
        assertTrue(name.isFinishing());
        shadowOf(settings).receiveResult(edit, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals("李四好茶", ((TextView) settings.findViewById(R.id.store_setting_name)).getText().toString());
        assertEquals("李四好茶", server.db.find("shop", "shopId", "S2").get("title"));
        click(settings.findViewById(R.id.store_setting_phone_rl));
        StoreSettingContentActivity phone = open(started(this, StoreSettingContentActivity.class));
        ((TextView) phone.findViewById(R.id.store_setting_phone_et)).setText("13900000002");
        click(phone.findViewById(R.id.store_setting_getmac));
        ((TextView) phone.findViewById(R.id.store_setting_mac_et)).setText(AccountTest.code(this, "13800000002", "06"));
        click(phone.findViewById(R.id.store_setting_save));
        waitUntil(() -> "13900000002".equals(server.db.find("shop", "shopId", "S2").get("mobile")));
    }

    @Test
    public void goodsAreListedByShelfAndTakenOffPutOnMovedAndDeleted() {
        mine("13800000002");
        GoodsManagementActivity goods = goods();
        ListView list = goods.findViewById(R.id.list_common);
        waitUntil(() -> rows(list) == 10);
        action(list, 0, R.id.btn_04);
        click(dialog(this, "您确定要下架此商品吗").findViewById(R.id.prompt_dialog_ok));
        waitUntil(() -> rows(list) == 9 && "20".equals(product("P1").get("status")));
        click(goods.findViewById(R.id.tv_favorite_02));
        waitUntil(() -> rows(list) == 2);
        action(list, 0, R.id.btn_04);
        waitUntil(() -> rows(list) == 1 && "10".equals(product("P1").get("status")));
        action(list, 0, R.id.btn_03);
        click(dialog(this, "").findViewById(R.id.prompt_dialog_ok));
        waitUntil(() -> rows(list) == 0 && "30".equals(product("P4").get("status")));
        click(goods.findViewById(R.id.tv_favorite_01));
        waitUntil(() -> rows(list) == 10);
        action(list, 1, R.id.btn_05);
        Intent move = started(this, SelectSortManagementActivity.class);
        SelectSortManagementActivity select = open(move);
        ListView kinds = select.findViewById(R.id.list_commodity_01);
        waitUntil(() -> rows(kinds) == 2);
        tap(kinds, 1);
        click(select.findViewById(R.id.btn_confirm));
        shadowOf(goods).receiveResult(move, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        waitUntil(() -> "K21".equals(product("P2").get("customizeId")));
    }

    @Test
    public void aMerchantEditsItsProductAndTheGoodsListShowsTheChange() {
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
        assertEquals(1, server.db.where("cover", "productId", "P1").size());
    }

    @Test
    public void shopCategoriesAreAddedRenamedAndDeletedWithTheirGoodsMovedToTheDefault() {
        product("P3").put("customizeId", "K21");
        mine("13800000002");
        click(goods().findViewById(R.id.tv_favorite_04));
        SortManagementActivity sorts = open(started(this, SortManagementActivity.class));
        ListView kinds = sorts.findViewById(R.id.list_commodity_01);
        waitUntil(() -> rows(kinds) == 1);
        assertEquals("11", ((TextView) sorts.findViewById(R.id.tv_sort_02)).getText().toString());
        click(sorts.findViewById(R.id.btn_add));
        View add = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) add.findViewById(R.id.cet_dialog)).setText("花茶");
        click(add.findViewById(R.id.btn_ok));
        waitUntil(() -> rows(kinds) == 2);
        tap(kinds, 0);
        ModifyCustomizeActivity kind = open(started(this, ModifyCustomizeActivity.class));
        ListView goods = kind.findViewById(R.id.modify_product_list);
        waitUntil(() -> rows(goods) == 1);
        assertEquals("P3", item(goods, 0).getValue("productId"));
        ((TextView) kind.findViewById(R.id.customize_name)).setText("紫砂茶具");
        click(kind.findViewById(R.id.modify_customize_ok));
        waitUntil(() -> "紫砂茶具".equals(server.db.find("customize", "customizeId", "K21").get("name")));
        click(kinds.getAdapter().getView(0, null, kinds).findViewById(R.id.cb_sort_01));
        click(sorts.findViewById(R.id.btn_del));
        click(dialog(this, "").findViewById(R.id.prompt_dialog_ok));
        click(dialog(this, "移动到默认分类").findViewById(R.id.prompt_dialog_ok));
        waitUntil(() -> rows(kinds) == 1);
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
        assertEquals("5", item(list, 0).getValue("commission_1stRate"));
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.btn_01));
        Intent to = started(this, ChangeProductActivity.class);
        ChangeProductActivity change = open(to);
        ((TextView) change.findViewById(R.id.et_02)).setText("210");
        ((TextView) change.findViewById(R.id.et_04)).setText("20.5");
        click(change.findViewById(R.id.btn_05));
        waitUntil(change::isFinishing);
        shadowOf(drp).receiveResult(to, Activity.RESULT_OK, null);
        waitUntil(() -> "21000".equals(item(list, 0).getValue("price")));
        assertEquals("2050", product("P1").get("commission1st"));
    }

    /** Logs in and opens the store through the user centre's level row. */
    void store(String mobile) {
        login(mobile, "a123456");
        if (System.getProperty("tempStore") != null) { store = open(new Intent(app, StoreActivity.class)); while (shadowOf(app).getNextStartedActivity() != null) ; return; } // TEMP-STORE
        MainActivity main = open(new Intent(app, MainActivity.class));
        tab(main.findViewById(R.id.main_mine_rb));
        click(main.findViewById(R.id.mine_level));
        store = open(started(this, StoreActivity.class));
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** The store's "my store" tab with the shop's figures. */
    void mine(String mobile) {
        store(mobile);
        tab(store.findViewById(R.id.store_mine_rb));
        waitUntil(() -> !"店铺名称".equals(text(R.id.store_mine_name)) && !text(R.id.store_mine_name).isEmpty());
    }

    GoodsManagementActivity goods() {
        tab(store.findViewById(R.id.store_mine_rb));
        waitUntil(() -> store.findViewById(R.id.store_mine_product_manage) != null);
        click(store.findViewById(R.id.store_mine_product_manage));
        return open(started(this, GoodsManagementActivity.class));
    }

    /** Clicks one of a goods row's action buttons. */
    void action(ListView list, int position, int button) {
        click(list.getAdapter().getView(position, null, list).findViewById(button));
    }

    /** Taps a tab's radio button (it takes the tap as a check, not as a click). */
    static void tab(View button) {
        button.performClick();
    }

    String text(int id) {
        TextView v = store.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    Map<String, String> product(String id) {
        return server.db.find("product", "productId", id);
    }

    <T extends Activity> T shows(T a, String... texts) {
        waitUntil(() -> {
            View root = a.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 4000);
            String s = StartTest.texts(root);
            for (String t : texts) if (!s.contains(t)) return false;
            return true;
        });
        return a;
    }

    static void tap(AdapterView<?> list, int position) {
        assertTrue(list.performItemClick(list.getAdapter().getView(position, null, list), position, position));
    }

    static XmlData item(AdapterView<?> list, int position) {
        return (XmlData) list.getAdapter().getItem(position);
    }

    static int rows(View list) {
        AdapterView<?> v = (AdapterView<?>) list;
        if (v == null || v.getAdapter() == null) return -1;
        return v instanceof ListView ? ((ListView) v).getCount() - ((ListView) v).getHeaderViewsCount() - ((ListView) v).getFooterViewsCount() : v.getAdapter().getCount();
    }
}
