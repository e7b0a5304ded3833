/*
 * Robolectric tests of browsing: the home page and its topics, paged product lists, search, the
 * category tree, product details, favourites and followed shops, web pages whose links the app
 * intercepts, sharing, and refusals. Screens are read through screen(), which lays the whole
 * window out by hand and collects its texts. shows() polls that until every expected text appears,
 * because data comes back from the server on other threads. Tests that need a user log in with
 * loginAs() first, and settled() is also called mid-test so a screen's own loading is finished
 * before the next tap.
 */
package jy.telvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.LoginActivity;
import jy.telvaro.activity.MainActivity;
import jy.telvaro.activity.ProductDetailsActivity;
import jy.telvaro.activity.ProductListActivity;
import jy.telvaro.activity.ShoppingCartActivity;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.activity.mine.MineFavoriteStoreActivity;
import jy.telvaro.views.CustomSwipeToRefresh;

public class BrowseTest extends AppTest {

    /** Lays the screen out (pagers and lists make their children then) and gives its texts. */
    private static String screen(Activity a) {
        // Exact 480 by 4000 px specs give a fixed layout; the tall height lets a list create child
        // views for more of its rows.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        return StartTest.texts(root);
    }

    private <T extends Activity> T shows(T a, String... texts) {
        waitUntil(() -> {
            String s = screen(a);
            // Returns false on the first missing text, so waitUntil idles the looper and lays the
            // screen out again.
            for (String t : texts) if (!s.contains(t)) return false;
            return true;
        });
        return a;
    }

    private ProductListActivity list(ProductListActivity.TYPE type, String id) {
        Intent i = new Intent(app, ProductListActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("type", type);
        b.putString("id", id);
        b.putString("title", "");
        b.putString("parent", type == ProductListActivity.TYPE.HOME_HOST ? "p.png" : "");
        return open(i.putExtras(b));
    }

    /** Rows of products (two a row) a product list shows. */
    private static int rows(Activity a, int id) {
        ListView l = a.findViewById(id);
        // Returns -1 while no adapter is set, so a wait for 0 rows cannot pass before the list has
        // loaded. Headers and footers are not counted: 7 entries with one header and one footer
        // give 5 rows.
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The first view of the tree that passes the test. */
    private static View find(View v, java.util.function.Predicate<View> test) {
        // Searches depth-first with the parent before its children, so it returns the first match
        // in tree order.
        if (test.test(v)) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) v).getChildAt(i), test);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps a product tile in its category list, and opens the details screen GetProductInfo starts. */
    private ProductDetailsActivity details(String productId) {
        java.util.Map<String, String> p = server.db.find("product", "productId", productId);
        ProductListActivity l = shows(list(ProductListActivity.TYPE.HOME_TYPE, p.get("categoryId")), p.get("name"));
        // The tap goes to the parent of the TextView showing the name, the tile that takes the
        // click.
        click((View) find(l.getWindow().getDecorView(), v -> v instanceof TextView && p.get("name").equals(((TextView) v).getText().toString())).getParent());
        // The details screen starts only after the product's data comes back, so the next started
        // intent is awaited.
        return shows(open(nextStarted()), p.get("name"));
    }

    private void loginAs(String mobile) {
        login(mobile, "a123456");
        idleFor(100);
        // Clearing the started activities drops whatever the login started, so the next
        // nextStarted() sees only what the test triggers.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Waits until every reply the app waits for has been handled (also before the server stops). */
    @After
    public void settled() {
        // JUnit runs this before AppTest.stopServer. Tests also call it directly to let a screen
        // finish its own requests before the next tap.
        waitUntil(MessageCodec.pendingKeys::isEmpty);
    }

    private MainActivity main(int tab) {
        MainActivity main = open(new Intent(app, MainActivity.class));
        main.findViewById(tab).performClick();
        // Lets the tab switch posted by the click run.
        idleFor(100);
        return main;
    }

    @Test
    public void homePageShowsTopicTabsSectionsAndOpensATopic() {
        launch();
        MainActivity main = shows(open(nextStarted()), "精选", "新品", "西湖龙井", "紫砂茶壶");
        click(main.findViewById(R.id.home_active_item_parent_img));
        Intent topic = nextStarted();
        assertEquals(ProductListActivity.TYPE.HOME_HOST, topic.getSerializableExtra("type"));
        assertEquals("T11", topic.getStringExtra("id"));
        shows(open(topic), "西湖龙井", "正山小种", "紫砂茶壶");
        // the tab's banner opens its web page
        click(find(main.getWindow().getDecorView(), v -> v instanceof com.zalnelia.android.framework.image.BqImageView));
        AgreementActivity ad = shows(open(nextStarted()), "活动店家");
        assertEquals("http://127.0.0.1/h5/ad1", shadowOf((WebView) ad.findViewById(R.id.agreement_web)).getLastLoadedUrl());
    }

    @Test
    public void withNoNetworkTheHomePageSaysItCouldNotLoad() {
        // With no active network, the home page loads nothing and shows the failure toast at once.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(new Intent(app, MainActivity.class));
        assertEquals("数据加载失败，请刷新重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topicListLoadsMoreUpToItsLastPageAndLeavesOutProductsOffSale() {
        ProductListActivity l = list(ProductListActivity.TYPE.HOME_HOST, "T21");
        // The first page fills 5 rows; loading more brings the sixth, and then no more pages are
        // offered. At two products a row, 11 products make 5 full rows and 1 row with a single
        // product.
        waitUntil(() -> rows(l, R.id.product_list_view) == 5);
        CustomSwipeToRefresh swipe = l.findViewById(R.id.product_list_swipe);
        assertTrue(swipe.canLoadMore());
        l.onLoading();
        waitUntil(() -> rows(l, R.id.product_list_view) == 6);
        assertFalse(swipe.canLoadMore());
        // eleven of the topic's twelve products: 碧螺春 is off the shelf
        ListView list = l.findViewById(R.id.product_list_view);
        // Header count plus 5 is the sixth and last row, whose item holds product P3.
        assertEquals("P3", ((XmlData) list.getItemAtPosition(list.getHeaderViewsCount() + 5)).getValue("productId"));
        // Refreshing starts again from the first page, so the list goes back to 5 rows.
        l.onRefresh();
        waitUntil(() -> rows(l, R.id.product_list_view) == 5);
    }

    @Test
    public void searchFromTheHomeBoxListsMatchesOnSale() {
        MainActivity main = shows(open(new Intent(app, MainActivity.class)), "精选");
        ((TextView) main.findViewById(R.id.header_et_search)).setText("毛尖");
        click(main.findViewById(R.id.header_img_right));
        Intent search = nextStarted();
        assertEquals(ProductListActivity.TYPE.HOME_SEARCH, search.getSerializableExtra("type"));
        ProductListActivity l = shows(open(search), "信阳毛尖", "都匀毛尖");
        // Both matches fit in one row of two.
        assertEquals(1, rows(l, R.id.product_list_view));
        // The cancel-favourite button stays hidden in search results.
        assertEquals(View.GONE, l.findViewById(R.id.cancel_favorite).getVisibility());
    }

    @Test
    public void searchRules() {
        // a blank key only shows the hint
        MainActivity main = shows(open(new Intent(app, MainActivity.class)), "精选");
        click(main.findViewById(R.id.header_img_right));
        assertEquals(app.getString(R.string.search_hint), ShadowToast.getTextOfLatestToast());
        // A blank key starts no search screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        // nothing found, and a product off the shelf is not found: the empty view
        for (String key : new String[] {"咖啡", "碧螺春"}) {
            ProductListActivity l = list(ProductListActivity.TYPE.HOME_SEARCH, key);
            waitUntil(() -> rows(l, R.id.product_list_view) == 0);
            assertEquals(View.VISIBLE, l.findViewById(R.id.nothing_layout).getVisibility());
        }
    }

    @Test
    public void categoryTabBuildsThreeLevelsAndALeafListsItsProducts() {
        MainActivity main = shows(main(R.id.main_type_rb), "食品饮料", "家居", "茶叶", "绿茶", "红茶");
        GridView leaves = main.findViewById(R.id.home_type_child);
        // Position 1 of the leaf grid is the second leaf category, and its id C112 goes to the
        // product list.
        leaves.performItemClick(leaves.getChildAt(1), 1, 1);
        Intent next = nextStarted();
        assertEquals("C112", next.getStringExtra("id"));
        ProductListActivity l = shows(open(next), "正山小种");
        assertEquals(1, rows(l, R.id.product_list_view));
        // another top category shows its own blocks
        ListView tops = main.findViewById(R.id.home_type_parent);
        // Choosing the second top category replaces the blocks, so the first category's leaves
        // disappear.
        tops.performItemClick(tops.getChildAt(1), 1, 1);
        shows(main, "厨具", "茶具");
        assertFalse(screen(main).contains("绿茶"));
        // the tab's own search box searches the home catalogue
        View tab = main.getSupportFragmentManager().findFragmentByTag("type_fragment").getView();
        ((TextView) tab.findViewById(R.id.header_et_search)).setText("龙井");
        // This tap is on the header inside the category fragment, found by its tag, not on the
        // home tab's search box.
        click(tab.findViewById(R.id.header_img_right));
        shows(open(nextStarted()), "西湖龙井");
    }

    @Test
    public void productDetailsShowTheProductItsShopAndHotProducts() {
        ProductDetailsActivity d = shows(details("P1"), "明前龙井 250g", "明前", "满199包邮", "李四茶庄", "黄山毛峰");
        assertEquals("12", ((TextView) d.findViewById(R.id.details_sale_num)).getText().toString());
        // The follower count shown equals the number of follow rows the server holds for the shop
        // owner U2.
        assertEquals(String.valueOf(server.db.where("follow", "shopUserId", "U2").size()),
                ((TextView) d.findViewById(R.id.detail_shop_follow_num)).getText().toString());
    }

    @Test
    public void favouriteAProductAndFollowItsShop() {
        loginAs("13800000003");
        ProductDetailsActivity d = details("P1");
        // Waits for the details screen's own requests, so the taps below are not mixed with them.
        settled();
        click(d.findViewById(R.id.detail_favorites_product));
        waitUntil(() -> server.db.where("favorite", "userId", "U3").size() == 1);
        click(d.findViewById(R.id.detail_favorite_shop));
        waitUntil(() -> server.db.where("follow", "userId", "U3").size() == 1);
        // Reopening the details reads the favourite and the follow back from the server: the
        // follow button offers to cancel, and the heart is checked. Tapping both again removes the
        // rows.
        ProductDetailsActivity again = shows(details("P1"), app.getString(R.string.shop_favorite_cancel));
        CheckBox heart = again.findViewById(R.id.detail_favorites_product);
        assertTrue(heart.isChecked());
        click(heart);
        waitUntil(() -> server.db.where("favorite", "userId", "U3").isEmpty() && !heart.isChecked());
        click(again.findViewById(R.id.detail_favorite_shop));
        waitUntil(() -> server.db.where("follow", "userId", "U3").isEmpty());
    }

    @Test
    public void favouriteAndFollowRules() {
        // logged out: the heart asks for a login
        ProductDetailsActivity d = details("P1");
        click(d.findViewById(R.id.detail_favorites_product));
        // While logged out, the heart starts the login screen and the server gets no favourite.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(server.db.t("favorite").isEmpty());
        // the shop's owner can't follow the own shop: the refusal is shown, nothing changes
        loginAs("13800000002");
        ProductDetailsActivity own = details("P1");
        settled();
        // The follow count is taken after the details have loaded, so only the tap could change
        // it.
        int follows = server.db.t("follow").size();
        click(own.findViewById(R.id.detail_favorite_shop));
        waitUntil(() -> "不能关注自己的店铺".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(follows, server.db.t("follow").size());
    }

    @Test
    public void myFavouritesListAndDeleteOne() {
        loginAs("13800000003");
        // Two favourites of U3 and one of another user, whose product must not be listed.
        server.db.insert("favorite", "favoritesId", "userId", "U3", "productId", "P1");
        server.db.insert("favorite", "favoritesId", "userId", "U3", "productId", "P3");
        server.db.insert("favorite", "favoritesId", "userId", "U2", "productId", "P2");
        MainActivity main = main(R.id.main_mine_rb);
        click(main.findViewById(R.id.mine_favorite_product));
        ProductListActivity l = shows(open(nextStarted()), "西湖龙井", "紫砂茶壶");
        assertFalse(screen(l).contains("正山小种"));
        click(l.findViewById(R.id.cancel_favorite));
        settled();
        // One tap removes one favourite: the one left on the server is P1, and the list shrinks to
        // one row as well.
        waitUntil(() -> server.db.where("favorite", "userId", "U3").size() == 1 && rows(l, R.id.product_list_view) == 1);
        assertEquals("P1", server.db.where("favorite", "userId", "U3").get(0).get("productId"));
        click(l.findViewById(R.id.cancel_favorite));
        // With the last favourite gone, the empty view appears, and its button leads back to
        // MainActivity.
        waitUntil(() -> l.findViewById(R.id.favorite_store_no_ll).getVisibility() == View.VISIBLE);
        click(l.findViewById(R.id.favorite_store_go));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void myFollowedShopsOpenTheShopPage() {
        loginAs("13800000003");
        server.db.insert("follow", null, "userId", "U3", "shopUserId", "U2");
        MainActivity main = main(R.id.main_mine_rb);
        click(main.findViewById(R.id.mine_favorite_store));
        MineFavoriteStoreActivity shops = shows(open(nextStarted()), "李四茶庄");
        ListView list = shops.findViewById(R.id.mine_favorite_store_list);
        // Tapping the first followed shop opens its page in the web screen, addressed by the shop
        // id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AgreementActivity page = shows(open(nextStarted()), "李四茶庄");
        assertEquals("https://h5.mall.example/shop/toshop?shopId=S2",
                shadowOf((WebView) page.findViewById(R.id.agreement_web)).getLastLoadedUrl());
    }

    private AgreementActivity web(AgreementActivity.AGREEMENT_TYPE type) {
        return open(new Intent(app, AgreementActivity.class).putExtra("url", type));
    }

    @Test
    public void webPagesAndTheLinksTheyIntercept() {
        loginAs("13800000001");
        AgreementActivity page = shows(web(AgreementActivity.AGREEMENT_TYPE.CONTACT_SERVICE), "联系客服");
        WebView web = page.findViewById(R.id.agreement_web);
        assertEquals("https://h5.mall.example/consultation/chat", shadowOf(web).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // Each intercepted link returns true, so the web view does not load it. A product link
        // opens its details with the link's userId in the "data" extra, the cart link opens the
        // cart, a tel: link starts an ACTION_VIEW intent, and closePage finishes the screen.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h5.mall.example/product/detail?productID=P3&userId=U1&appId=02"));
        ProductDetailsActivity d = shows(open(nextStarted()), "紫砂茶壶");
        assertEquals("U1", ((XmlData) d.getIntent().getSerializableExtra("data")).getValue("userId"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h5.mall.example/shopCar/list"));
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4001234567"));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h5.mall.example/problem/closePage"));
        assertTrue(page.isFinishing());
        // other pages: their titles and addresses
        assertEquals("https://h5.mall.example/pages/staticExplainPage/agreement_mall.jsp",
                shadowOf((WebView) shows(web(AgreementActivity.AGREEMENT_TYPE.SIGN_IN), "注册协议").findViewById(R.id.agreement_web)).getLastLoadedUrl());
        shows(web(AgreementActivity.AGREEMENT_TYPE.RETAIL_INFO), "佣金说明");
    }

    @Test
    public void shareAProductGivesTheShareServiceItsTitleTextAndLink() {
        ProductDetailsActivity d = details("P3");
        click(d.findViewById(R.id.detail_shopping_share_img));
        // Platform.lastParams holds what the share was given: the title, text, product link and
        // image.
        assertEquals("紫砂茶壶", Platform.lastParams.title);
        assertEquals("宜兴原矿紫砂", Platform.lastParams.text);
        String link = "https://h5.shopapp.example/product/detail?productID=P3&appId=02";
        assertEquals(link, Platform.lastParams.url);
        assertEquals("http://127.0.0.1/img/p3.png", Platform.lastParams.imageUrl);
        // The share panel's logo action puts the same link on the clipboard.
        OnekeyShare.lastShown.logoListener.onClick(null);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(link, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void productDetailRules() {
        AgreementActivity page = web(AgreementActivity.AGREEMENT_TYPE.CONTACT_SERVICE);
        WebView web = page.findViewById(R.id.agreement_web);
        // a product off the shelf opens, but can't be put in the cart or bought
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.mall.example/product/detail?productID=P4");
        ProductDetailsActivity d = shows(open(nextStarted()), "碧螺春");
        // Both buttons refuse a product off the shelf with a toast, so two toasts have been shown.
        click(d.findViewById(R.id.details_add_to_shopping_cart));
        assertEquals("该商品已下架", ShadowToast.getTextOfLatestToast());
        click(d.findViewById(R.id.details_buy_now));
        assertEquals(2, ShadowToast.shownToastCount());
        // an unknown product shows the server's refusal and opens nothing
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.mall.example/product/detail?productID=P99");
        // An unknown product id gets the server's refusal in a dialog, and no details screen is
        // started.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("商品不存在"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
