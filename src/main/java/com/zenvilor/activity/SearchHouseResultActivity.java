/*
 * Shows one page at a time of house search results, sale or rent, using filters passed in the
 * launching Intent, and lets the user narrow them with price, area and sort popups. Each load
 * builds a GetHouseListRunnable that snapshots the paging and filter values, runs it on a cached
 * thread pool, and calls HouseBll.getSearchList on that background thread. The worker stores its
 * results in the activity's res and count fields and then sends a message whose what is the
 * outcome and whose arg1 is the load action. onHandleMessage reads those two values on the UI side
 * to fill the adapter, update the footer and show the progress or error state. Any new first-page
 * load first drops and shuts down the previous worker, so a stale request cannot post results over
 * a newer one.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvilor.adapter.CommonHouseListAdapter;
import com.zenvilor.bll.HouseBll;
import com.zenvilor.exception.InterfaceErrorException;
import com.zenvilor.log.Log;
import com.zenvilor.main.R;
import com.zenvilor.model.House;
import com.zenvilor.util.ActionResult;
import com.zenvilor.view.CustomListView;
import com.zenvilor.view.PopupList;
import com.zenvilor.view.PopupListFactory;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 房源列表页 <br/>
 * 功能字段：
 * @var search_type  查询类型[1：出售；2：出租]-由上层页面传递
 * @var keyword   关键字-由上层页面传递
 * @var hType   由上层页面传递
 * @var price   售价-由上层页面传递-示例：30以下=30;30-50=30-50;50-80=50-80;80-100=80-100;100-300=100-300;300以上=300-
 * @var creater      由上层页面传递
 * @var huxing  户型-由上层页面传递
 * @var area      建筑面积-由上层页面传递-示例：50以下=50;50-70=50-70;70-90=70-90;90-110=90-110;110-130=110-130;130-180=130-180;180以上=180-
 * @var sortType 排序方式 0：默认 1：价格：从低到高 2：价格：从高到低 3：面积：从低到高 4：面积：从高到低
 * 接口字段：
 * @var cityId 当前城市编号
 * */
public class SearchHouseResultActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomListView.OnRefreshListener, PopupWindow.OnDismissListener{
	private static final String TAG = "SearchHouseResultActivity";

	/**
	 * Returns the activity itself as the Context the base list activity works with.
	 */
	@Override
	protected Context getContext() {
		return this;
	}

	/**
	 * Views for the three filter tabs; each tab has a background layout, a label, a direction
	 * arrow and an underline image.
	 */
	private CustomListView mCustomListView;
	private LinearLayout mLinearLayout_price,mLinearLayout_area,mLinearLayout_sort;
	private TextView mTextView_price,mTextView_area,mTextView_sort;
	private ImageView mImageView_price_arrow,mImageView_area_arrow,mImageView_sort_arrow;
	private ImageView mImageView_price_bottom,mImageView_area_bottom,mImageView_sort_bottom;
	private PopupList popupList_price,popupList_area,popupList_sort;

	private Resources mResources;
	private CommonHouseListAdapter adapter;
	private ExecutorService mExecutorService_List;
	private GetHouseListRunnable mGetHouseListRunnable;

	/**
	 * Search criteria read from the Intent in initData; price_value and area_value also change
	 * when the user picks from the price and area popups.
	 */
	private int search_type;
	private String keyword;
	private int hType;
	private String price_value;
	private int creater;
	private int huxing;
	private String area_value;
	private ArrayList<Integer> roads;

	/**
	 * Paging and result state: count holds the number of matches the last successful request
	 * reported, pageIndex the last requested page, and res the houses from the last successful
	 * request.
	 */
	private int cityId;
	private int sortType;
	private int count;
	private int pageIndex;
	/**
	 * Set in onDestroy so that a worker still running afterwards posts nothing back.
	 */
	private boolean isCancle;
	private ArrayList<House> res;

	/**
	 * Sort choices; each value equals its row index in getSortData, so the sort popup stores the
	 * clicked position directly.
	 */
	private final static int SORT_TYPE_DEFAULT = 0;
	private final static int SORT_TYPE_PRICE_ASC = 1;
	private final static int SORT_TYPE_PRICE_DESC = 2;
	private final static int SORT_TYPE_AREA_ASC = 3;
	private final static int SORT_TYPE_AREA_DESC = 4;

	/* 加载的方式  */
	private static final int LOADING_FIRST_NEW = 0;
	/**
	 * Passed to the worker and returned as msg.arg1, so each outcome can be handled according to
	 * how the load started.
	 */
	private static final int LOADING_FIRST_REFRESH = 1;
	private static final int LOADING_NEXTPAGE = 2;
	private static final int LOADING_IMAGE = 3;

	/**
	 * initData must run before initWidget, because the price tab label depends on search_type;
	 * initWidget must run before loadDefaultList, because loading clears and fills the adapter it
	 * creates.
	 */
	@Override
	protected void init() {
		setContentView(R.layout.m_list_search_house_result_layout);
		initData();
		initWidget();
		loadDefaultList();
	}

	private void initData() {
		Intent intent = getIntent();
		// If the Intent has no search_type, it defaults to 1, which is sale.
		search_type = intent.getIntExtra("search_type", 1);
		keyword = intent.getStringExtra("keyword");
		hType = intent.getIntExtra("hType", 0);
		price_value = intent.getStringExtra("price");
		creater = intent.getIntExtra("creater", 0);
		huxing = intent.getIntExtra("huxing", 0);
		area_value = intent.getStringExtra("area");
		// roads can be null when the extra is absent; it is passed to HouseBll.getSearchList as
		// is.
		roads = intent.getIntegerArrayListExtra("roads");
			
		Log.v(TAG, "search_type="+search_type+", hType="+hType+", price="+price_value+", creater="+creater+", huxing="+huxing+", area="+area_value);

		mResources = getResources();
		// The city is read once here, so every later page and filter reload uses this same cityId.
		cityId = app.getCity().getCityId();
		isCancle = false;
	}

	private void initWidget() {
		mLinearLayout_price = (LinearLayout) findViewById(R.id.LinearLayout_price);
		mLinearLayout_area = (LinearLayout) findViewById(R.id.LinearLayout_area);
		mLinearLayout_sort = (LinearLayout) findViewById(R.id.LinearLayout_sort);
		mTextView_price = (TextView) findViewById(R.id.TextView_price);
		mImageView_price_arrow = (ImageView) findViewById(R.id.ImageView_price_arrow);
		mImageView_price_bottom = (ImageView) findViewById(R.id.ImageView_price_bottom);
		mTextView_area = (TextView) findViewById(R.id.TextView_area);
		mImageView_area_arrow = (ImageView) findViewById(R.id.ImageView_area_arrow);
		mImageView_area_bottom = (ImageView) findViewById(R.id.ImageView_area_bottom);
		mTextView_sort = (TextView) findViewById(R.id.TextView_sort);
		mImageView_sort_arrow = (ImageView) findViewById(R.id.ImageView_sort_arrow);
		mImageView_sort_bottom = (ImageView) findViewById(R.id.ImageView_sort_bottom);
		
		// The base class's list view is cast to CustomListView so that its pull-to-refresh
		// listener and refreshComplete can be used.
		mCustomListView = (CustomListView) getListView();
		mImageView_price_arrow.setVisibility(View.GONE);
		mImageView_area_arrow.setVisibility(View.GONE);
		mImageView_sort_arrow.setVisibility(View.GONE);
		// Only the price label differs between sale and rent; for any other search_type the label
		// set in the layout is kept.
		switch (search_type) {
		case 1:
			mTextView_price.setText(getString(R.string.search_price_sale));
			break;
		case 2:
			mTextView_price.setText(getString(R.string.search_price_rent));
			break;
		}
		adapter = new CommonHouseListAdapter(this);
		mCustomListView.setAdapter(adapter);
		mCustomListView.setonRefreshListener(this);
		mCustomListView.setOnItemClickListener(this);
		setTitleText("搜索结果");
	}

	/**
	 * The running worker is dropped before isCancle is set; either one alone makes sendMessage
	 * discard the worker's message.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLoadingList();
		isCancle = true;
	}

	/**
	 * The list position is reduced by one before the adapter lookup, so list position 1 opens
	 * adapter item 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (search_type) {
		case 1:
			gotoSaleDetail(position-1);
			break;
		case 2:
			gotoRentDetail(position-1);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinearLayout_price:
			renderTab(0);
			showPriceSelectList(v);
			break;
		case R.id.LinearLayout_area:
			renderTab(1);
			showAreaSelectList(v);
			break;
		case R.id.LinearLayout_sort:
			renderTab(2);
			showSortSelectList(v);
			break;
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * With -1 every tab is drawn unselected; with 0, 1 or 2 the other two tabs are cleared first
	 * and then that tab (price, area or sort) is highlighted. Arrows are passed as null, so the
	 * sort arrow set by the sort popup is left unchanged.
	 */
	private void renderTab(int id) {
		switch (id) {
		case -1:
			setLostFocus(mLinearLayout_price, mTextView_price, null, mImageView_price_bottom);
			setLostFocus(mLinearLayout_area, mTextView_area, null, mImageView_area_bottom);
			setLostFocus(mLinearLayout_sort, mTextView_sort, null, mImageView_sort_bottom);

			break;
		case 0:
			setLostFocus(mLinearLayout_area, mTextView_area, null, mImageView_area_bottom);
			setLostFocus(mLinearLayout_sort, mTextView_sort, null, mImageView_sort_bottom);
			setOnFocus(mLinearLayout_price, mTextView_price, null, mImageView_price_bottom);
			break;
		case 1:
			setLostFocus(mLinearLayout_price, mTextView_price, null, mImageView_price_bottom);
			setLostFocus(mLinearLayout_sort, mTextView_sort, null, mImageView_sort_bottom);
			setOnFocus(mLinearLayout_area, mTextView_area, null, mImageView_area_bottom);
			break;
		case 2:
			setLostFocus(mLinearLayout_price, mTextView_price, null, mImageView_price_bottom);
			setLostFocus(mLinearLayout_area, mTextView_area, null, mImageView_area_bottom);
			setOnFocus(mLinearLayout_sort, mTextView_sort, null, mImageView_sort_bottom);

			break;
		}
	}
	/**
	 * Each argument may be null, in which case that part is skipped.
	 */
	private void setLostFocus(LinearLayout bg,TextView text,ImageView arrow,ImageView bottom){
		if(bg!=null){
			bg.setBackgroundResource(R.drawable.sell_dafue_selector_bg);
		}
		if(text!=null){
			text.setTextColor(getResources().getColor(R.color.gray));
		}
		if(arrow!=null){
			arrow.setBackgroundResource(R.drawable.arrow_down_normal);
		}
		if(bottom!=null){
			bottom.setBackgroundResource(R.drawable.chute_normal);
		}

	}
	@SuppressWarnings("deprecation")
	private void setOnFocus(LinearLayout bg,TextView text,ImageView arrow,ImageView bottom){
		if(bg!=null){
			bg.setBackgroundResource(R.drawable.tab_search_bg_press);
		}
		if(text!=null){
			text.setTextColor(getResources().getColor(R.color.orange2));
		}
		if(arrow!=null){
			arrow.setBackgroundResource(R.drawable.up_arrow_chose);
		}
		if(bottom!=null){
			bottom.setBackgroundResource(R.drawable.chute_chose);
		}
	}

	/**
	 * Resets the sort to the default before the first load; the price and area filters stay as the
	 * Intent set them.
	 */
	private void loadDefaultList() {
		sortType = SORT_TYPE_DEFAULT;
		loadFirstPageList(LOADING_FIRST_NEW);
	}
	/**
	 * The previous worker is stopped before the adapter is cleared, so an older request cannot
	 * refill the list after the reset. pageIndex restarts at 1 and count at 0, so hasNextPage is
	 * false until a result arrives.
	 */
	private void loadFirstPageList(int action) {
		stopLoadingList();
		clearListData();
		count = 0;
		pageIndex=1;
		mGetHouseListRunnable = new GetHouseListRunnable(cityId, pageIndex, action, sortType, price_value,area_value);
		// Only a fresh load shows the blocking dialog; a pull-to-refresh shows its progress in the
		// list header instead.
		if (action == LOADING_FIRST_NEW) {
			showProgressDialog(mResources.getString(R.string.commom_loading));
		}
		mExecutorService_List = Executors.newCachedThreadPool();
		mExecutorService_List.execute(mGetHouseListRunnable);
	}

	/**
	 * Reuses the executor created by the last first-page load, so it depends on a first-page load
	 * having run before it; the filters and sort must still match that load.
	 */
	private void loadNextPageList() {
		pageIndex++;
		mGetHouseListRunnable = new GetHouseListRunnable(cityId, pageIndex, LOADING_NEXTPAGE, sortType, price_value,area_value);
		mExecutorService_List.execute(mGetHouseListRunnable);
		showLoadingFootView();
	}

	private void refresh() {
		stopLoadingList();
		loadFirstPageList(LOADING_FIRST_REFRESH);
	}

	/**
	 * For example, with 20 houses in the adapter and count at 45 this returns true; after more
	 * pages bring the adapter to 45, it returns false.
	 */
	private boolean hasNextPage() {
		return adapter.getCount()<count;
	}

	/**
	 * Does nothing when no worker exists. Otherwise it marks the worker dropped, so any message it
	 * sends later is discarded, interrupts the pool with shutdownNow, and starts a fresh pool.
	 */
	private void stopLoadingList() {
		if (mGetHouseListRunnable!=null) {
			mGetHouseListRunnable.drop();
			mGetHouseListRunnable = null;
			mExecutorService_List.shutdownNow();
			mExecutorService_List = Executors.newCachedThreadPool();
		}
	}

	/**
	 * Also hides the footer, so a stale "more" control is not shown over an empty list.
	 */
	private void clearListData() {
		adapter.clear();
		adapter.notifyDataSetChanged();
		hideFootView();
	}

	/**
	 * The rent detail screen receives the item's sale id under the key rentid.
	 */
	private void gotoRentDetail(int position) {
		Intent intent = new Intent(this, RentDetailActivity.class);
		intent.putExtra("rentid", adapter.getItem(position).getSaleId());
		intent.putExtra("thumbImgUrl", adapter.getItem(position).getThumbImgUrl());
		startActivity(intent);
	}

	private void gotoSaleDetail(int position) {
		House house = adapter.getItem(position);
		Intent intent = new Intent(this, SaleDetailActivity.class);
		intent.putExtra("saleid", house.getSaleId());
		intent.putExtra("thumbImgUrl", house.getThumbImgUrl());
		startActivity(intent);
	}

	/**
	 * Runs when the footer's load-more control is pressed, requesting the page after pageIndex.
	 */
	@Override
	public void onMore(View view) {
		super.onMore(view);
		loadNextPageList();
		showLoadingFootView();
	}

	/**
	 * Dismissing the loading dialog cancels the request, so a result arriving later is never
	 * shown.
	 */
	@Override
	protected void onProgressDialogDismiss() {
		super.onProgressDialogDismiss();
		stopLoadingList();
	}

	/**
	 * Shared by all three popups: closing any of them returns every tab to its unselected look.
	 */
	@Override
	public void onDismiss() {
		renderTab(-1);
	}

	/**
	 * The popup is built only on first use and then reused; its click handler reads search_type
	 * when each click happens.
	 */
	private void showPriceSelectList(View v){
		if (popupList_price==null) {
			popupList_price = PopupListFactory.createPopupList_Left(this, PopupListFactory.STYLE_WHITE);
			SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, getPriceData(search_type), R.layout.i_popup_list_price_item,
					new String[] { "text" }, new int[] { R.id.mTextView });
			popupList_price.setAdapter(mSimpleAdapter);
			popupList_price.setTitleVisibility(false);
			popupList_price.setListWidth(this, 120);
			popupList_price.setOnDismissListener(this);
			popupList_price.setOnPopupListItemClickListener(new PopupListFactory.OnPopupListItemClickListener() {
				@Override
				public void onPopupListItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each row index maps to a price range in the form the API expects, such as
					// "30-50", an open-ended "300-", or null for no limit. The rows match
					// getPriceData for the same search_type.
					switch (search_type) {
					case 1://出售房源
						switch (position) {
						case 0:
							price_value=null;
							break;
						case 1:
							price_value="30";
							break;
						case 2:
							price_value="30-50";
							break;
						case 3:
							price_value="50-80";
							break;
						case 4:
							price_value="80-100";
							break;
						case 5:
							price_value="100-300";
							break;
						case 6:
							price_value="300-";
							break;
						// A row outside the known range returns early, so the popup stays open and
						// no reload starts.
						default:
							return;
						}
						break;

					case 2://出租房源
						switch (position) {
						case 0:
							price_value=null;
							break;
						case 1:
							price_value="500";
							break;
						case 2:
							price_value="500-800";
							break;
						case 3:
							price_value="800-1200";
							break;
						case 4:
							price_value="1200-2000";
							break;
						case 5:
							price_value="2000-3000";
							break;
						case 6:
							price_value="3000-";
							break;
						default:
							return;
						}
						break;
					}
					// The popup closes before the reload, and refreshComplete resets any
					// pull-to-refresh header that a reload started at the same time might have
					// left active.
					popupList_price.dismiss();
					loadFirstPageList(LOADING_FIRST_NEW);
					mCustomListView.refreshComplete();
				}
			});
		}
		// Opens below the tab, shifted 50 pixels left and 5 down.
		popupList_price.showAsDropDown(v,-50,5);
	}

	private void showAreaSelectList(View v){
		if (popupList_area==null) {
			popupList_area = PopupListFactory.createPopupList_Center(this, PopupListFactory.STYLE_WHITE);
			SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, getAreaData(), R.layout.i_popup_list_price_item,
					new String[] { "text" }, new int[] { R.id.mTextView });
			popupList_area.setAdapter(mSimpleAdapter);
			popupList_area.setTitleVisibility(false);
			popupList_area.setListWidth(this, 120);
			popupList_area.setOnDismissListener(this);
			popupList_area.setOnPopupListItemClickListener(new PopupListFactory.OnPopupListItemClickListener() {
				@Override
				public void onPopupListItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Area rows map to ranges in square metres, matching the eight rows in
					// getAreaData; row 0 clears the filter with null.
					switch (position) {
					case 0:
						area_value=null;
						break;
					case 1:
						area_value="50";
						break;
					case 2:
						area_value="50-70";
						break;
					case 3:
						area_value="70-90";
						break;
					case 4:
						area_value="90-110";
						break;
					case 5:
						area_value="110-130";
						break;
					case 6:
						area_value="130-180";
						break;
					case 7:
						area_value="180-";
						break;
					default:
						return;
					}
					popupList_area.dismiss();
					loadFirstPageList(LOADING_FIRST_NEW);
					mCustomListView.refreshComplete();
				}
			});
		}
		popupList_area.showAsDropDown(v,-20,5);
	}

	private void showSortSelectList(View v){
		if (popupList_sort==null) {
			popupList_sort = PopupListFactory.createPopupList_Right(this, PopupListFactory.STYLE_WHITE);
			SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, getSortData(), R.layout.i_popup_list_price_item,
					new String[] { "text" }, new int[] { R.id.mTextView });
			popupList_sort.setAdapter(mSimpleAdapter);
			popupList_sort.setTitleVisibility(false);
			popupList_sort.setListWidth(this, 140);
			popupList_sort.setOnDismissListener(this);
			popupList_sort.setOnPopupListItemClickListener(new PopupListFactory.OnPopupListItemClickListener() {
				@Override
				public void onPopupListItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Rows 1 and 3 (ascending) show the up arrow, rows 2 and 4 (descending) show
					// the down arrow, and row 0 hides the arrow.
					switch (position) {
					case 0:
						mImageView_sort_arrow.setVisibility(View.GONE);
						break;
					case 1:
						mImageView_sort_arrow.setVisibility(View.VISIBLE);
						mImageView_sort_arrow.setBackgroundResource(R.drawable.up_arrow_chose);
						break;
					case 2:
						mImageView_sort_arrow.setVisibility(View.VISIBLE);
						mImageView_sort_arrow.setBackgroundResource(R.drawable.arrow_down_normal);
						break;
					case 3:
						mImageView_sort_arrow.setVisibility(View.VISIBLE);
						mImageView_sort_arrow.setBackgroundResource(R.drawable.up_arrow_chose);
						break;
					case 4:
						mImageView_sort_arrow.setVisibility(View.VISIBLE);
						mImageView_sort_arrow.setBackgroundResource(R.drawable.arrow_down_normal);
						break;
					}
					// The row index becomes sortType directly; the worker converts it to the API's
					// sort code.
					sortType = position;
					popupList_sort.dismiss();
					loadFirstPageList(LOADING_FIRST_NEW);
					mCustomListView.refreshComplete();
				}
			});
		}
		popupList_sort.showAsDropDown(v,-20,5);
	}

	/**
	 * 功能：产品价格选择数据<br>
	 * @param type 出售=1，出租=2<br>
	 * */
	private List<Map<String, String>> getPriceData(int type) {
		List<Map<String, String>> data_list = new ArrayList<Map<String, String>>();
		switch (type) {
		case 1://出售房源
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", getString(R.string.search_value_none));
			data_list.add(map);

			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("text", "30万以下");
			data_list.add(map1);

			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("text", "30-50万");
			data_list.add(map2);

			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("text", "50-80万");
			data_list.add(map3);

			Map<String, String> map4 = new HashMap<String, String>();
			map4.put("text", "80-100万");
			data_list.add(map4);

			Map<String, String> map5 = new HashMap<String, String>();
			map5.put("text", "100-300万");
			data_list.add(map5);

			Map<String, String> map6 = new HashMap<String, String>();
			map6.put("text", "300万以上");
			data_list.add(map6);
			break;

		case 2://出租房源
			Map<String, String> map7 = new HashMap<String, String>();
			map7.put("text", getString(R.string.search_value_none));
			data_list.add(map7);

			Map<String, String> map8 = new HashMap<String, String>();
			map8.put("text", "500元以下");
			data_list.add(map8);

			Map<String, String> map9 = new HashMap<String, String>();
			map9.put("text", "500-800元");
			data_list.add(map9);

			Map<String, String> map10 = new HashMap<String, String>();
			map10.put("text", "800-1200元");
			data_list.add(map10);

			Map<String, String> map11 = new HashMap<String, String>();
			map11.put("text", "1200-2000元");
			data_list.add(map11);

			Map<String, String> map12 = new HashMap<String, String>();
			map12.put("text", "2000-3000元");
			data_list.add(map12);

			Map<String, String> map13 = new HashMap<String, String>();
			map13.put("text", "3000元以上");
			data_list.add(map13);
			break;
		}
		return data_list;
	}

	/** 功能：面积选择数据  */
	private List<Map<String, String>> getAreaData() {
		List<Map<String, String>> data_list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", getString(R.string.search_value_none));
		data_list.add(map);

		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("text", "50平米以下");
		data_list.add(map1);

		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("text", "50-70平米");
		data_list.add(map2);

		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("text", "70-90平米");
		data_list.add(map3);

		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("text", "90-110平米");
		data_list.add(map4);

		Map<String, String> map5 = new HashMap<String, String>();
		map5.put("text", "110-130平米");
		data_list.add(map5);

		Map<String, String> map6 = new HashMap<String, String>();
		map6.put("text", "130-180平米");
		data_list.add(map6);

		Map<String, String> map7 = new HashMap<String, String>();
		map7.put("text", "180平米以上");
		data_list.add(map7);
		return data_list;
	}

	/** 功能：排序选择数据 */
	private List<Map<String, String>> getSortData() {
		List<Map<String, String>> data_list = new ArrayList<Map<String, String>>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("text", getString(R.string.search_value_none));
		data_list.add(map);

		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("text", "价格从低到高");
		data_list.add(map1);

		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("text", "价格从高到低");
		data_list.add(map2);

		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("text", "面积从低到高");
		data_list.add(map3);

		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("text", "面积从高到低");
		data_list.add(map4);
		return data_list;
	}

	/**
	 * msg.what is the outcome and msg.arg1 the load action. Fresh loads close the progress dialog,
	 * refreshes end the pull header, and next-page failures bring back the load-more footer so the
	 * user can try again.
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case ActionResult.INTERFACE_ERROR://接口错误
			switch (msg.arg1) {
			case LOADING_FIRST_NEW:
				hideProgressDialog();
				showError_dataError();
				break;
			case LOADING_FIRST_REFRESH:
				mCustomListView.refreshComplete();
				showError_dataError();
				break;
			case LOADING_NEXTPAGE:
				showMoreFootView();
				showError_dataError();
				break;
			default:
				break;
			}
			break;
		case ActionResult.DATA_NULL://数据为空
			switch (msg.arg1) {
			case LOADING_FIRST_NEW:
				hideProgressDialog();
				showError_dateNull();
				break;
			case LOADING_FIRST_REFRESH:
				mCustomListView.refreshComplete();
				showError_dateNull();
				break;
			// An empty next page just removes the footer; the rows already loaded stay on screen.
			case LOADING_NEXTPAGE:
				hideFootView();
				break;
			default:
				break;
			}
			break;

		// Parse errors show the same empty-data message as DATA_NULL.
		case ActionResult.DATA_ERROR://解析错误
			switch (msg.arg1) {
			case LOADING_FIRST_NEW:
				hideProgressDialog();
				showError_dateNull();
				break;
			case LOADING_FIRST_REFRESH:
				mCustomListView.refreshComplete();
				showError_dateNull();
				break;
			case LOADING_NEXTPAGE:
				showMoreFootView();
				showError_dateNull();
				break;
			default:
				break;
			}
			break;

		case ActionResult.NET_ERROR://网络错误
			switch (msg.arg1) {
			case LOADING_FIRST_NEW:
				hideProgressDialog();
				showError_netError();
				break;
			case LOADING_FIRST_REFRESH:
				mCustomListView.refreshComplete();
				showError_netError();
				break;
			case LOADING_NEXTPAGE:
				showMoreFootView();
				showError_netError();
				break;
			default:
				break;
			}
			break;

		// A fresh load replaces the adapter's data, reattaches the adapter and shows the count in
		// the title; the footer appears only when more matches remain.
		case ActionResult.SUCCESS:
			switch (msg.arg1) {
			case LOADING_FIRST_NEW://首次加载
				adapter.setData(res);
				mCustomListView.setAdapter(adapter);
				if (hasNextPage()) {
					showMoreFootView();
				}
				setTitleText("搜索结果（"+count+"条）");
				hideProgressDialog();
				break;
			// The list was already cleared in loadFirstPageList, so adding the refreshed first
			// page here leaves only the new rows.
			case LOADING_FIRST_REFRESH://顶部刷新
				adapter.addData(res);
				adapter.notifyDataSetChanged();
				mCustomListView.refreshComplete();
				setTitleText("搜索结果（"+count+"条）");
				if (hasNextPage()) {
					showMoreFootView();
				}else {
					hideFootView();
				}
				break;
			case LOADING_NEXTPAGE://加载更多
				adapter.addData(res);
				adapter.notifyDataSetChanged();
				if (hasNextPage()) {
					showMoreFootView();
				}else {
					hideFootView();
				}
				setTitleText("搜索结果（"+count+"条）");
				break;
			case LOADING_IMAGE:
				adapter.notifyDataSetChanged();
				break;
			}
			break;
		}
	}
	/**
	 * Any message is discarded if the activity has been destroyed or the worker was dropped;
	 * otherwise it goes to the two-argument sendMessage, with arg1 carrying the load action.
	 */
	private void sendMessage(boolean isDrop,int what,int arg1){
		if (!isCancle) {
			if (!isDrop) {
				sendMessage(what,arg1);
			}
		}
	}
	/**
	 * 线程：组合条件获取房源搜索列表<br>
	 * 功能字段：<br>
	 * @param cityId 当前城市编号
	 * @param page 当前需加载第几页
	 * @param action 加载的方式
	 * */
	private class GetHouseListRunnable implements Runnable{
		// 本次请求的结果，没被丢弃时才交给界面
		private ArrayList<House> res;
		/**
		 * These fields copy the activity's paging, sort and filter values when the worker is
		 * created, so a filter change during a request does not alter it; keyword, hType, creater,
		 * huxing, roads and search_type are still read from the activity.
		 */
		private int count;
		private int cityId;
		private int page;
		private int sortType;
		private String price_value;
		private String area_value;
		private int action;
		private boolean isDrop;

		/**
		 * A new worker starts not dropped; only drop() changes that.
		 */
		public GetHouseListRunnable(int cityId,int page,int action,int sortType,String price_value,String area_value){
			this.cityId = cityId;
			this.page = page;
			this.action = action;
			this.sortType = sortType;
			this.price_value = price_value;
			this.area_value = area_value;
			isDrop = false;
		}

		/**
		 * Marks the request as abandoned; the worker still runs, but its results and messages are
		 * ignored.
		 */
		public void drop(){
			isDrop = true;
		}

		@Override
		public void run() {
			// A worker dropped before it starts makes no request and sends no message.
			if (!isDrop) {
				res = new ArrayList<House>();
				try {
					// 界面排序方式映射为接口的排序参数
					switch (sortType) {
					case SORT_TYPE_DEFAULT:
						// The API sort code is 0 for default, 5 and 6 for price ascending and
						// descending, and 3 and 4 for area ascending and descending.
						count = HouseBll.getSearchList(cityId, search_type, null, hType, creater, 0, keyword, price_value, area_value, huxing, null, 0, roads, page, res);
						break;
					case SORT_TYPE_PRICE_ASC:
						count = HouseBll.getSearchList(cityId, search_type, null, hType, creater, 0, keyword, price_value, area_value, huxing, null, 5, roads, page, res);
						break;
					case SORT_TYPE_PRICE_DESC:
						count = HouseBll.getSearchList(cityId, search_type, null, hType, creater, 0, keyword, price_value, area_value, huxing, null, 6, roads, page, res);
						break;
					case SORT_TYPE_AREA_ASC:
						count = HouseBll.getSearchList(cityId, search_type, null, hType, creater, 0, keyword, price_value, area_value, huxing, null, 3, roads, page, res);
						break;
					case SORT_TYPE_AREA_DESC:
						count = HouseBll.getSearchList(cityId, search_type, null, hType, creater, 0, keyword, price_value, area_value, huxing, null, 4, roads, page, res);
						break;
					// An unknown sortType makes no request and is reported as empty data.
					default:
						count = 0;
						break;
					}
					// The code reads the returned count as the total number of matches: below zero
					// it reports a parse error, zero means no results, and a positive value is
					// success.
					if (count<0) {
						sendMessage(isDrop, ActionResult.DATA_ERROR, action);
						Log.e(TAG, "解析错误");
					}else if (count==0) {
						sendMessage(isDrop, ActionResult.DATA_NULL, action);
					}else {
						// Results reach the activity only if the worker is still current, so a
						// dropped request cannot overwrite newer res and count values.
						if (!isDrop) {
							SearchHouseResultActivity.this.res = res;
							SearchHouseResultActivity.this.count = count;
						}
						sendMessage(isDrop, ActionResult.SUCCESS, action);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Each failure type is mapped to its own message code; parse and XML errors
					// are both reported as DATA_ERROR.
					sendMessage(isDrop, ActionResult.NET_ERROR, action);
					Log.e(TAG, "网络错误");
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					sendMessage(isDrop, ActionResult.DATA_ERROR, action);
					Log.e(TAG, "解析错误");
				} catch (ParseException e) {
					e.printStackTrace();
					sendMessage(isDrop, ActionResult.DATA_ERROR, action);
					Log.e(TAG, "解析错误");
				} catch (InterfaceErrorException e) {
					e.printStackTrace();
					sendMessage(isDrop, ActionResult.INTERFACE_ERROR, action);
					Log.e(TAG, "接口错误");
				}
			}
		}
	}
}
