/*
 * Lists the user's favorite shops page by page through QueryShopListTask, passing only the page
 * number. Refresh and load-more share curPage in the same way as the other paged lists: the
 * callback replaces the list on page 1, appends on later pages and steps curPage back on failure.
 * Tapping a row opens AgreementActivity for that shop. The empty panel's button sends the user to
 * MainActivity with the home tab chosen.
 */
package jy.telvaro.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.MainActivity;
import telvaro.adapter.FavoriteStoreAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.QueryShopListTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;

public class MineFavoriteStoreActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeToRefresh.OnLoadListener{
	
	int curPage = 1;
	
	RelativeLayout rootView;
	ImageView returnImg;
	TextView title;

	LinearLayout nothingLl;
	CustomSwipeToRefresh swipeToRefresh;
	ListView list;
	FavoriteStoreAdapter adapter;
	
	private void sendRequest(){
		QueryShopListTask task = new QueryShopListTask();
		// The page number goes to the task as a one-element string array.
		task.buildRequest(new String[]{curPage+""});
		task.setCallback(new BaseRequest.Callback(){

			@Override
			public void onComplete(XmlData xmlData) {
				// Late responses are dropped once the activity is finishing or has no context, so
				// views are not touched after leaving.
				if(mContext == null || MineFavoriteStoreActivity.this.isFinishing())return;
				swipeToRefresh.setRefreshing(false);
				swipeToRefresh.setLoading(false);
				
				String pageCount = xmlData.getValue("pageCount");// 从服务器返回的数据里获取总页数
				// 判断当前页是否是最后一页,如果不是最后一页且大于1页就可以加载
				if(!CommonUtils.isBlank(pageCount) && Integer.valueOf(pageCount) > 1 && curPage < Integer.valueOf(pageCount)){
					swipeToRefresh.setCanLoad(true);
				}else{
					swipeToRefresh.setCanLoad(false);
				}
				// Page 1 replaces the adapter; later pages rely on the adapter created by an
				// earlier page-1 success.
				if(curPage == 1){
					adapter = new FavoriteStoreAdapter(xmlData.getListData().get(0).getListData());
					list.setAdapter(adapter);
				}else{
					adapter.addItems(xmlData.getListData().get(0).getListData());
				}
				if(adapter.getCount() == 0){
					nothingLl.setVisibility(View.VISIBLE);
				}else{
					nothingLl.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailed(XmlData xmlData, String errorResult) {
				// Any failure shows the empty panel, even when rows from earlier pages are still
				// listed.
				nothingLl.setVisibility(View.VISIBLE);
				swipeToRefresh.setRefreshing(false);
				swipeToRefresh.setLoading(false);
				
				// Undoes the load-more increment so the same page is retried on the next load.
				if(curPage > 1) curPage--;
				else curPage = 1;
			}});
	}
	

	@Override
	protected void createViews() {
		rootView = getViewById(rootView, R.id.mine_favorite_store_title);
		rootView.setBackgroundResource(R.color.red);
		returnImg = getViewById(rootView, returnImg, R.id.header_img_left);
		returnImg.setImageResource(R.drawable.shop_nav_arrow);
		title = getViewById(rootView, title, R.id.header_tv_title);
		title.setTextColor(Color.WHITE);
		title.setText(getString(R.string.mine_favorite_store));
		
		nothingLl = getViewById(nothingLl, R.id.favorite_store_no_ll);
		swipeToRefresh = getViewById(swipeToRefresh, R.id.favorite_store_swipe);
		list = getViewById(list, R.id.mine_favorite_store_list);
		swipeToRefresh.setSwipeableChildren(R.id.mine_favorite_store_list);
		swipeToRefresh.setOnLoadListener(this);
		swipeToRefresh.setOnRefreshListener(this);
		// The spinner is shown for the first load started below in createViews.
		swipeToRefresh.setRefreshing(true);
		swipeToRefresh.setListView(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row is an XmlData node; its "title" and "id" values are passed on with the
				// OTHER_SHOP type.
				XmlData xmlData = (XmlData) list.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.OTHER_SHOP);
				intent.putExtra("name", xmlData.getValue("title"));
				intent.putExtra("id", xmlData.getValue("id"));
				preStartActivity(AgreementActivity.class, intent);
			}});
		sendRequest();
		setClickListener(returnImg, findViewById(R.id.favorite_store_go));
	}

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_mine_favorite_store;
	}

	@Override
	protected void viewClick(View v) {
		if(v.getId() == R.id.header_img_left) this.onBackPressed();
		else if(v.getId() == R.id.favorite_store_go){
			// The static tab choice is set before MainActivity is started.
			MainActivity.curCheck = R.id.main_home_rb;
			this.preStartActivity(MainActivity.class);
		}
	}

	@Override
	public void onLoading() {
		// Advanced before sending so the callback decides between append and rollback using the
		// requested page.
		++curPage;
		swipeToRefresh.setLoading(true);
		sendRequest();
	}


	@Override
	public void onRefresh() {
		curPage = 1;
		swipeToRefresh.setRefreshing(true);
		sendRequest();
	}

}
