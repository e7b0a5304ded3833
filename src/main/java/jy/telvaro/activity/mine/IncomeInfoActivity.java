/*
 * Shows a paged list of balance or income records whose kind comes from the "data" intent extra,
 * which also selects the title. Each page is fetched by a "UserBalanceQuery" form request, with
 * that kind sent as "sort". curPage is shared state: onRefresh resets it to 1, and onLoading
 * advances it before the request. The callback then uses it to replace or extend the list, and
 * steps it back on failure.
 */
package jy.telvaro.activity.mine;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import telvaro.adapter.IncomeInfoAdapter;
import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;

public class IncomeInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeToRefresh.OnLoadListener{

	ListView listView;
	CustomSwipeToRefresh swipeToRefresh;
	IncomeInfoAdapter adapter;
    TextView title;
    ImageView returnImg;
    RelativeLayout cashRl;
	String type;
	
	/**
	 * Page number, starting at 1, of the page being requested or last loaded.
	 */
	int curPage = 1;
    
	 /**
	  * The sort value is also handed to the adapter so rows can be rendered for that kind.
	  */
	 private void queryInfo(final String sort){
	    	FormRequest fr = new FormRequest();
	    	HashMap<String, Object> params = new HashMap<>();
	    	params.put("userId", TelvaRo.getLoginUserId());
	    	params.put("sort", sort);
	    	params.put("page", curPage);
	    	fr.post("UserBalanceQuery", params, new BaseRequest.Callback() {
	    		
	    		@Override
	    		public void onComplete(XmlData xmlData) {
	    			swipeToRefresh.setRefreshing(false);
	    			swipeToRefresh.setLoading(false);
	    			String pageCount = xmlData.getValue("pageCount");// 从服务器返回的数据里获取总页数
	    			// 判断当前页是否是最后一页,如果不是最后一页且大于1页就可以加载
	    			if(!CommonUtils.isBlank(pageCount) && Integer.valueOf(pageCount) > 1 && curPage < Integer.valueOf(pageCount)){
	    				swipeToRefresh.setCanLoad(true);
	    			}else{
	    				swipeToRefresh.setCanLoad(false);
	    			}
	    			// Page 1 builds a fresh adapter, so a refresh discards old rows; later pages
	    			// append to the adapter created by an earlier page-1 success.
	    			if(curPage == 1){
	    				// Rows are the children of the first list node in the response.
	    				adapter = new IncomeInfoAdapter(xmlData.getListData().get(0).getListData(), sort);
	    				listView.setAdapter(adapter);
	    			}else{
	    				adapter.addItems(xmlData.getListData().get(0).getListData());
	    			}
	    			// Empty view 5 is shown only when the whole list, across all loaded pages, has
	    			// no rows.
	    			if(listView.getAdapter().getCount() == 0){
	    				setNothingView(5, true);
	    			}else{
	    				setNothingView(5, false);
	    			}
	    		}
	    		
	    		@Override
	    		public void onFailed(XmlData xmlData, String errorResult) {
	    			swipeToRefresh.setRefreshing(false);
	    			swipeToRefresh.setLoading(false);
	    			
	    			// A failed load-more undoes the increment from onLoading, so the same page is
	    			// asked for again next time; e.g. a failure on page 3 sets curPage back to 2.
	    			if(curPage > 1) curPage--;
	    			else{
	    				curPage = 1;
						setNothingView(5, false);
	    			}
					if(!CommonUtils.isBlank(xmlData)){
						errorResult = xmlData.getRespDesc();
					}
					if(!CommonUtils.isBlank(errorResult))CommonUtils.showPrompt(errorResult);
	    		}
			});
	    }

	@Override
	protected void createViews() {
		type = intent.getStringExtra("data");
		RelativeLayout titleRl = getViewById(null, R.id.balance_info_title);
		titleRl.setBackgroundResource(R.color.red);
		title = getViewById(titleRl, title, R.id.header_tv_title);
		returnImg = getViewById(titleRl, returnImg, R.id.header_img_left);
		returnImg.setImageResource(R.drawable.shop_nav_arrow);
		title.setTextColor(Color.WHITE);
		// Values other than 10, 20 and 30 leave the title from the layout.
		if(type.equals("10")) {
			title.setText(getString(R.string.will_cash));
		}
		else if(type.equals("20")) {
			title.setText(getString(R.string.cashed));
		}
		else if(type.equals("30")) {
			title.setText(getString(R.string.income_total_2));
		}
		returnImg = getViewById(returnImg, R.id.header_img_left);
		swipeToRefresh = getViewById(swipeToRefresh, R.id.store_balance_swipe);
		listView = getViewById(listView, R.id.balance_info_list);
		swipeToRefresh.setSwipeableChildren(R.id.income_top);
		swipeToRefresh.setOnRefreshListener(this);
		swipeToRefresh.setListView(listView);
		swipeToRefresh.setOnLoadListener(this);
		// The first page loads here without turning on the refresh spinner.
		queryInfo(type);

		setClickListener(returnImg);
	}

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_income_info;
	}

	@Override
	protected void viewClick(View v) {
		switch (v.getId()) {
		case R.id.header_img_left:
			this.onBackPressed();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onLoading() {
		// Incremented before the request so the callback sees the page being fetched.
		++curPage;
		swipeToRefresh.setLoading(true);
		queryInfo(type);
	}

	@Override
	public void onRefresh() {
		curPage = 1;
		swipeToRefresh.setRefreshing(true);
		queryInfo(type);
	}

}
