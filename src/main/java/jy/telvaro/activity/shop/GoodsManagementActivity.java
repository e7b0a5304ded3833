/*
 * Shows the logged-in user's products as a paged list under four tabs, and sends product
 * management actions to the server. Tab clicks, pull-to-refresh, load-more, the filter panel and
 * onResume all load through sendData. sendData stores the chosen flag and status in currentFlag
 * and currentType, then posts "ProductManageList". currentPage is shared state: callers reset it
 * to 1 before a fresh load, and the success callback advances it. Row actions from GoodsAdapter
 * open confirm dialogs or other screens and end in reqProductManage, which removes the row when
 * the server reports success.
 */
package jy.telvaro.activity.shop;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.shop.adapter.FiltrateAdapter;
import jy.telvaro.activity.shop.adapter.GoodsAdapter;
import jy.telvaro.net.request.AddProductInfoRequest;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.CustomSwipeToRefresh;
import jy.telvaro.views.PromptDialog;

/**
 * 商品管理
 * 
 */
public class GoodsManagementActivity extends BaseActivity {
	/**
	 * Tab indices passed to setSelected and kept in lastPostion; the values 0 to 3 must match the
	 * switch cases there.
	 */
	public static final int TAB_0 = 0;
	public static final int TAB_1 = 1;
	public static final int TAB_2 = 2;
	public static final int TAB_3 = 3;
	
	/* * 商品管理-上架 */
	public static final int TYPE_UP = 10;
	/* * 商品管理-下架 */
	public static final int TYPE_DOWN = 20;
	
	public static final int FLG_SELF = 1;
	public static final int FLG_SELL = 2;
	
	public static final int TYPE_DEL = 30;
	
	public static final String EXTRAS_TYPE = "extras_type";
	
	/* 商品分类列表 */
	private ListView list_common, list_commodity_01;
	
	RelativeLayout titleRoot;
	TextView title;
	ImageView returnImg;
	/* 商品数据 */
	ArrayList<XmlData> datas;
	/* 适配器 */
	GoodsAdapter adapter;
	/* 标签 */
	private TextView tv_01, tv_02, tv_03, tv_04;
	/**
	 * Underline under the tabs; setSelected slides it from the previous tab to the chosen one.
	 */
	private ImageView dividerView;
	private RelativeLayout rl_03, rl_commodity_01;
	private LinearLayout llLayout;
	private Animation animation;
	/* 刷新视图 */
	CustomSwipeToRefresh refresh_view;
	
	/* 分页，初始为第一页 */
	int currentPage = 1;
	// 判断是否需要测量滑动条宽度
	private boolean isMeasured = true;
	/**
	 * Index of the selected tab; setSelected reads it as the animation start before overwriting
	 * it.
	 */
	int lastPostion = TAB_0;
	/**
	 * Status (TYPE_UP or TYPE_DOWN) and flag of the last request, where -1 means no flag; refresh,
	 * load-more and onResume resend them unchanged.
	 */
	int currentType, currentFlag;
	
	@Override
	protected int requestContentLayout() {
		return R.layout.activity_commodity_management;
	}
	
	@Override
	protected void createViews() {
		titleRoot = getViewById(titleRoot, R.id.title);
		title = getViewById(titleRoot, title, R.id.header_tv_title);
		returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
		
		title.setText(R.string.str_comm_mange_title);
		
		list_common = getViewById(list_common, R.id.list_common);
		
		list_common.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks up the productId of the clicked row through the adapter's data at that
				// position.
				queryProductRequest(adapter.getItemData(position).getValue("productId"));
			}
		});
		
		rl_commodity_01 = getViewById(rl_commodity_01, R.id.rl_commodity_01);
		list_commodity_01 = getViewById(list_commodity_01, R.id.list_commodity_01);
		
		dividerView = getViewById(dividerView, R.id.divider_view);
		tv_01 = getViewById(tv_01, R.id.tv_favorite_01);
		tv_02 = getViewById(tv_02, R.id.tv_favorite_02);
		tv_02 = getViewById(tv_02, R.id.tv_favorite_02);
		rl_03 = getViewById(rl_03, R.id.rl_favorite_03);
		tv_03 = getViewById(tv_03, R.id.tv_favorite_03);
		tv_04 = getViewById(tv_04, R.id.tv_favorite_04);
		
		llLayout = getViewById(llLayout, R.id.ll_layout);
		refresh_view = getViewById(refresh_view, R.id.refresh_view);
		refresh_view.setSwipeableChildren(R.id.list_common);
		refresh_view.setListView(list_common);
		// Shows the spinner before the first load returns; both sendData callbacks turn it off.
		refresh_view.setRefreshing(true);
		refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refresh_view.setRefreshing(true);
				// Pull-to-refresh restarts at page 1 with the same flag and status.
				currentPage = 1;
				sendData(currentPage, currentFlag, currentType);
			}
		});
		refresh_view.setOnLoadListener(new CustomSwipeToRefresh.OnLoadListener() {
			
			@Override
			public void onLoading() {
				refresh_view.setLoading(true);
				// currentPage is not reset here, because the previous success already advanced it
				// to the next page to fetch.
				sendData(currentPage, currentFlag, currentType);
			}
		});
		
		// The filter list has two rows, and a click on position p sends flag p + 1, so row 0 gives
		// flag 1 and row 1 gives flag 2.
		ArrayList<XmlData> list = new ArrayList<XmlData>();
		XmlData data = new XmlData();
		data.setValue("name", "");
		list.add(data);
		XmlData data2 = new XmlData();
		data2.setValue("name", "");
		list.add(data2);
		FiltrateAdapter filtrateAdapter = new FiltrateAdapter(list);
		list_commodity_01.setAdapter(filtrateAdapter);
		list_commodity_01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redraws the current tab; setSelected hides the filter panel unless lastPostion
				// is TAB_2.
				setSelected(lastPostion);
				currentPage = 1;
				sendData(currentPage, position + 1, currentType);
			}
		});
		
		initLayout();
		setClickListener(returnImg, rl_commodity_01);
		// Starting query for later loads: TYPE_UP status with no flag filter.
		currentType = TYPE_UP;
		currentFlag = -1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * 初始化布局
	 */
	private void initLayout() {
		String tab_1 = getResources().getString(R.string.str_comm_mange_01);
		String tab_2 = getResources().getString(R.string.str_comm_mange_02);
		String tab_3 = getResources().getString(R.string.str_comm_mange_03);
		String tab_4 = getResources().getString(R.string.str_comm_mange_04);
		// Runs before layout, when getLeft() returns 0 for each tab, so the first slide goes from
		// 0 to 0.
		setSelected(TAB_0);
		tv_01.setText(tab_1);
		tv_01.setOnClickListener(this);
		tv_02.setText(tab_2);
		tv_02.setOnClickListener(this);
		tv_03.setText(tab_3);
		tv_03.setOnClickListener(this);
		tv_04.setText(tab_4);
		tv_04.setOnClickListener(this);
		initTabLineWidth();
	}
	
	/**
	 * 设置滑动条的宽度为标签宽度减去左右间距
	 */
	private void initTabLineWidth() {
		ViewTreeObserver vto = tv_01.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// The guard makes the sizing run once, at the first pre-draw after layout.
				// Returning true lets that draw go ahead. If tv_02 is 200 px wide and margin_40 is
				// 40 px, the line becomes 160 px wide.
				if (isMeasured) {
					isMeasured = false;
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
					lp.width = tv_02.getWidth() - (int) getResources().getDimension(R.dimen.margin_40);
					lp.leftMargin = (int) getResources().getDimension(R.dimen.margin_20);
				}
				return true;
			}
		});
	}
	
	/**
	 * 切换选中的标签
	 * 
	 * @param tabPos 标签位置
	 */
	private void setSelected(int tabPos) {
		// Resets the panel, arrow and all four text colours to the unselected state, so only the
		// chosen tab ends up styled.
		rl_commodity_01.setVisibility(View.GONE);
		tv_03.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shangpin_label_arrow, 0);
		
		Resources resource = getResources();
		int selectedColor = resource.getColor(R.color.red);
		int normalColor = resource.getColor(R.color.text_color_content);
		tv_01.setTextColor(normalColor);
		tv_02.setTextColor(normalColor);
		tv_03.setTextColor(normalColor);
		tv_04.setTextColor(normalColor);
		
		// The start x comes from the previous tab's left edge; the third tab measures its
		// container rl_03 instead of tv_03.
		int fromPostion = 0;
		switch (lastPostion) {
			case 0:
				fromPostion = tv_01.getLeft();
				break;
			case 1:
				fromPostion = tv_02.getLeft();
				break;
			case 2:
				fromPostion = rl_03.getLeft();
				break;
			case 3:
				fromPostion = tv_04.getLeft();
				break;
			default:
				break;
		}
		
		// Stored before the target is computed, so the next call animates from this tab.
		lastPostion = tabPos;
		int toPostion = 0;
		if (tabPos == TAB_0) {
			toPostion = tv_01.getLeft();
			tv_01.setTextColor(selectedColor);
		} else if (tabPos == TAB_1) {
			tv_02.setTextColor(selectedColor);
			toPostion = tv_02.getLeft();
		} else if (tabPos == TAB_2) {
			rl_commodity_01.setVisibility(View.VISIBLE);
			tv_03.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shangpin_label_arrow_up, 0);
			tv_03.setTextColor(selectedColor);
			toPostion = rl_03.getLeft();
		} else if (tabPos == TAB_3) {
			tv_04.setTextColor(selectedColor);
		}
		// The offsets are relative to the divider's layout position. setFillAfter keeps it at the
		// end point after the 300 ms slide.
		animation = new TranslateAnimation(fromPostion, toPostion, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		dividerView.startAnimation(animation);
	}
	
	/**
	 * 请求商品详情
	 * 
	 * @param productId
	 */
	private void queryProductRequest(String productId) {
		ProductInfoTask task = new ProductInfoTask();
		task.buildRequest(productId, TelvaRo.getLoginUserId());
	}
	
	/**
	 * 商品管理操作，成功后从列表中移除该商品
	 * 
	 * @param item
	 * @param operationType
	 * @param position
	 */
	private void reqProductManage(final XmlData item, final int operationType, int position) {
		// A null item sends nothing.
		if (item != null) {
			FormRequest request = new FormRequest();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("flag", item.getValue("flag"));
			/* * 1：修改，8：上架，3：删除，4：下架 */
			params.put("operationType", operationType);
			// customizeId is sent only for operationType 1, the value onActivityResult uses after
			// a category is picked.
			if (operationType == 1) {
				params.put("customizeId", item.getValue("customizeId"));
			}
			params.put("productId", item.getValue("productId"));
			params.put("userId", TelvaRo.getLoginUserId());
			request.post("ProductManage", params, new BaseRequest.Callback() {
				
				@Override
				public void onComplete(XmlData data) {
					if (operationType == 1) {
						showToast("修改分类成功");
					}
					// On success the row is removed locally and the adapter is refreshed without
					// reloading from the server.
					datas.remove(item);
					adapter.setData(datas, currentType);
				}
				
				@Override
				public void onFailed(XmlData data, String msg) {
					// A present response's description replaces msg, and a prompt appears only if
					// the resulting text is not blank.
					if (!CommonUtils.isBlank(data)) {
						msg = data.getRespDesc();
					}
					if (!CommonUtils.isBlank(msg)) {
						CommonUtils.showPrompt(msg);
					}
				}
			});
		}
	}
	
	/**
	 * 请求商品列表
	 * 
	 * @param flag -1 表示不按 flag 过滤
	 */
	private void sendData(int page, final int flag, final int status) {
		// Saved before posting, so a refresh, load-more or resume repeats this query.
		currentType = status;
		currentFlag = flag;
		FormRequest request = new FormRequest();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		// Pages are fixed at 10 items.
		map.put("pageSize", 10);
		// A flag of -1 leaves the flag key out of the request entirely.
		if (flag != -1) {
			map.put("flag", flag);
		}
		map.put("status", status);
		map.put("userId", TelvaRo.getLoginUserId());
		request.post("ProductManageList", map, new BaseRequest.Callback() {
			
			@Override
			public void onComplete(XmlData result) {
				refresh_view.setRefreshing(false);
				refresh_view.setLoading(false);
				// 判断是否有下一页
				String pageCount = result.getValue("pageCount");
				// Load-more is enabled only when pageCount is above 1 and currentPage is below it.
				// This check runs before currentPage++. With pageCount 3, loading page 1 checks 1
				// < 3 and enables it. Loading page 3 checks 3 < 3 and disables it.
				if (!CommonUtils.isBlank(pageCount)) {
					if (Integer.valueOf(pageCount) > 1) {
						if (currentPage < Integer.valueOf(pageCount)) {
							refresh_view.setCanLoad(true);
						} else {
							refresh_view.setCanLoad(false);
						}
					} else {
						refresh_view.setCanLoad(false);
					}
				} else {
					refresh_view.setCanLoad(false);
				}
				// Page 1 replaces datas with the child list of the response's first element and
				// builds a new adapter and listener. Later pages append to datas and keep the
				// adapter.
				if (currentPage == 1) {
					ArrayList<XmlData> list = result.getListData();
					datas = list.get(0).getListData();
					
					adapter = new GoodsAdapter(datas, currentType);
					adapter.setListener(new ItemActions.OnItemActionListener() {
						
						@Override
						public void onItemAction(int action, final XmlData item, final int position) {
							// Action 0 builds an AddProductInfoRequest for the product. Action 1
							// confirms and then sends operationType 3. Action 2 confirms and sends
							// 4 while listing TYPE_UP, otherwise it sends 8 directly. Action 3
							// opens category selection with request code 200.
							switch (action) {
								case 0:
									AddProductInfoRequest addProductInfoRequest = new AddProductInfoRequest();
									addProductInfoRequest.buildRequest(new String[] { item.getValue("productId") });
									break;
								case 1:
									final PromptDialog dialog = new PromptDialog(mContext, "",
											PromptDialog.THEME.OK_AND_CANCEL);
									dialog.show();
									dialog.setOkButton("", new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											reqProductManage(item, 3, position);
										}
									});
									dialog.setCancelButton("",
											new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
									break;
								case 2:
									if (currentType == TYPE_UP) {
										final PromptDialog dialog1 = new PromptDialog(mContext, "您确定要下架此商品吗？",
												PromptDialog.THEME.OK_AND_CANCEL);
										dialog1.show();
										dialog1.setOkButton("", new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												dialog1.dismiss();
												reqProductManage(item, 4, position);
											}
										});
										dialog1.setCancelButton("",
												new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														dialog1.dismiss();
													}
												});
									} else {
										reqProductManage(item, 8, position);
									}
									break;
								case 3:
									Intent intent = new Intent(jy.telvaro.TelvaRo.appContext,
											SelectSortManagementActivity.class);
									intent.putExtra("data", item);
									// The result comes back through onActivityResult, which posts
									// operationType 1 with the returned item.
									startActivityForResult(intent, 200);
									break;
								default:
									break;
							}
						}
					});
					list_common.setAdapter(adapter);
				} else {
					ArrayList<XmlData> list = result.getListData();
					datas.addAll(list.get(0).getListData());
					adapter.setData(datas, currentType);
				}
				// Advanced after every successful load so the next load-more asks for the
				// following page.
				currentPage++;
				// Switches the empty-state view by the adapter's row count after each load.
				if (adapter.getCount() == 0) {
					setNothingView(1, true);
				} else {
					setNothingView(1, false);
				}
			}
			
			@Override
			public void onFailed(XmlData result, String msg) {
				refresh_view.setRefreshing(false);
				refresh_view.setLoading(false);
				if (!CommonUtils.isBlank(result)) {
					msg = result.getRespDesc();
				}
				if (!CommonUtils.isBlank(msg)) {
					CommonUtils.showPrompt(msg);
				}
				// Every failure shows the empty view, including a failed load-more while rows are
				// already listed.
				setNothingView(1, true);
			}
		});
	}
	
	@Override
	protected void viewClick(View v) {
		// The first two tabs reload page 1 with the flag cleared and status TYPE_UP or TYPE_DOWN.
		// The third tab only opens the filter panel, without calling setSelected. The fourth opens
		// another screen. A tap on the panel background closes the panel.
		switch (v.getId()) {
			case R.id.tv_favorite_01:
				setSelected(TAB_0);
				currentPage = 1;
				sendData(currentPage, -1, TYPE_UP);
				break;
			case R.id.tv_favorite_02:
				setSelected(TAB_1);
				currentPage = 1;
				sendData(currentPage, -1, TYPE_DOWN);
				break;
			case R.id.tv_favorite_03:
				rl_commodity_01.setVisibility(View.VISIBLE);
				tv_03.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shangpin_label_arrow_up, 0);
				break;
			case R.id.tv_favorite_04:
				preStartActivity(SortManagementActivity.class);
				break;
			case R.id.rl_commodity_01:
				rl_commodity_01.setVisibility(View.GONE);
				tv_03.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shangpin_label_arrow, 0);
				break;
			case R.id.header_img_left:
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume reloads page 1 with the stored flag and status, including after returning
		// from a started screen.
		currentPage = 1;
		sendData(currentPage, currentFlag, currentType);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Code 100 reloads page 1 with the stored query. Code 200 carries the item back from
			// category selection and submits it as operationType 1 with position 0.
			if (requestCode == 100) {
				refresh_view.setRefreshing(true);
				currentPage = 1;
				sendData(currentPage, currentFlag, currentType);
			} else if (requestCode == 200) {
				if (data != null) {
					XmlData xmlData = (XmlData) data.getSerializableExtra("data");
					reqProductManage(xmlData, 1, 0);
				}
			}
		}
	}

}
