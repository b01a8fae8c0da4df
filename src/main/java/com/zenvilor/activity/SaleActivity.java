/*
 * Shows a paged list of houses for sale in the app's current city, narrowed by price and area
 * filters and ordered by a chosen sort. Each load builds a GetSaleListRunnable that snapshots the
 * city, page, sort and filters. It runs on a cached thread pool, calls HouseBll.getSearchList, and
 * posts a result code with the load kind in arg1. onHandleMessage then fills or extends the
 * adapter and updates the progress dialog, the pull-to-refresh header and the footer. The worker
 * writes the activity fields res and count before posting SUCCESS, and the handler reads them
 * afterwards; stopLoadingList drops the running request so that it posts no further result.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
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
 * Listens for list row clicks and for the dismissal of any of the three filter popups, which all
 * register this activity as their dismiss listener.
 */
public class SaleActivity extends BaseListActivity implements AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener {

	private static final String TAG = "SaleActivityActivity";
	/** 正在首次加载 **/
	private static final int LOADING_FIRST_NEW = 0;
	/** 正在刷新首页 **/
	private static final int LOADING_FIRST_REFRESH = 1;
	/** 正在加载下一页 **/
	private static final int LOADING_NEXTPAGE = 2;
	/** 正在加载图像 **/
	private static final int LOADING_IMAGE = 3;

	/** 默认 **/
	private static final int SORT_TYPE_DEFAULT = 0;
	/** 价格，由低到高 **/
	private static final int SORT_TYPE_PRICE_ASC = 1;
	/** 价格，由高到低 **/
	private static final int SORT_TYPE_PRICE_DESC = 2;
	/** 面积，由低到高 **/
	private static final int SORT_TYPE_AREA_ASC = 3;
	/** 面积，由高到低 **/
	private static final int SORT_TYPE_AREA_DESC = 4;

	/**
	 * Pool that runs list requests. It is null until the first loadFirstPageList call,
	 * stopLoadingList replaces it after shutting it down, and loadNextPageList assumes it already
	 * exists.
	 */
	private ExecutorService mExecutorService_List;
	/**
	 * The request most recently submitted; stopLoadingList calls drop() on it and then sets it to
	 * null, which is what makes a second stopLoadingList call do nothing.
	 */
	private GetSaleListRunnable mGetSaleListRunnable;

	/**
	 * List with pull-to-refresh; onItemClick subtracts one from the clicked position before
	 * looking the house up in the adapter.
	 */
	private CustomListView mCustomListView;
	private CommonHouseListAdapter adapter;

	private PopupList popupList_priceSelectList;
	private PopupList popupList_araeSelectList;
	private PopupList popupList_sortSelectList;

	/**
	 * Page of houses handed over by the worker just before it posts SUCCESS; only a request that
	 * was not dropped writes it.
	 */
	private ArrayList<House> res;

	/**
	 * Compared with the app's current city on every onResume; when they differ, page 1 is reloaded
	 * for the new city.
	 */
	private int cityId;

	/**
	 * Index of the chosen row in the sort popup, stored as is, so rows 0 to 4 line up with the
	 * SORT_TYPE constants.
	 */
	private int sortType;
	/**
	 * Total reported by the last successful request; hasNextPage compares the adapter's size
	 * against it.
	 */
	private int count;
	/**
	 * Page number of the last loaded page, starting at 1 for the first page.
	 */
	private int pageIndex;

	/**
	 * Set in onDestroy; once it is true, sendMessage(boolean, int, int) posts nothing, so late
	 * results never reach a destroyed screen.
	 */
	private boolean isCancle;

	// 价格选择
	private TextView mTextView_price;
	private TextView mTextView_area;
	private TextView mTextView_sort;

	// 箭头
	private ImageView mImageView_price_arrow, mImageView_area_arrow,
			mImageView_sort_arrow;
	// 底部
	private ImageView mImageView_price_bottom, mImageView_area_bottom,
			mImageView_sort_bottom;

	// 点击区域
	private LinearLayout mLinearLayout_price;
	private LinearLayout mLinearLayout_area;
	private LinearLayout mLinearLayout_sort;

	// 选择值
	private String price_value;
	/**
	 * Together with price_value, a filter string passed unchanged to the request, such as "50-70",
	 * or "180-" for an open upper end; null means no filter.
	 */
	private String area_value;

	/**
	 * Returns the hosting parent activity rather than this one; on Android, getParent is null when
	 * the activity is not embedded in another.
	 */
	@Override
	protected Context getContext() {
		return getParent();
	}

	/**
	 * Builds the screen: binds the tab views, wires each tab to its popup, attaches the adapter
	 * and refresh listener, then resets state with initData. The first load is not started here
	 * but by onResume, once the city id is seen to differ.
	 */
	@Override
	protected void init() {
		setContentView(R.layout.m_sale_activity);
		setTitleText("房屋出售");
		setLeftButtonVisibility(false);

		mLinearLayout_price = (LinearLayout) findViewById(R.id.LinearLayout_price);
		mLinearLayout_area = (LinearLayout) findViewById(R.id.LinearLayout_area);
		mLinearLayout_sort = (LinearLayout) findViewById(R.id.LinearLayout_sort);

		mTextView_price = (TextView) findViewById(R.id.TextView_price);
		mTextView_area = (TextView) findViewById(R.id.TextView_area);
		mTextView_sort = (TextView) findViewById(R.id.TextView_sort);

		mImageView_price_arrow = (ImageView) findViewById(R.id.ImageView_price_arrow);
		mImageView_area_arrow = (ImageView) findViewById(R.id.ImageView_area_arrow);
		mImageView_sort_arrow = (ImageView) findViewById(R.id.ImageView_sort_arrow);

		mImageView_price_bottom = (ImageView) findViewById(R.id.ImageView_price_bottom);
		mImageView_area_bottom = (ImageView) findViewById(R.id.ImageView_area_bottom);
		mImageView_sort_bottom = (ImageView) findViewById(R.id.ImageView_sort_bottom);

		// All three arrows start hidden; only the sort popup later shows the sort arrow, pointing
		// up for ascending and down for descending.
		mImageView_price_arrow.setVisibility(View.GONE);
		mImageView_area_arrow.setVisibility(View.GONE);
		mImageView_sort_arrow.setVisibility(View.GONE);

		// Each tab is highlighted before its popup opens, and the popup's dismissal calls
		// onDismiss, which clears every highlight again.
		mLinearLayout_price.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				renderTab(0);
				showPriceSelectList(v);
			}
		});
		mLinearLayout_area.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				renderTab(1);
				showAreaSelectList(v);
			}
		});
		mLinearLayout_sort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				renderTab(2);
				showSortSelectList(v);
			}
		});

		// The cast assumes the layout's list view is a CustomListView.
		mCustomListView = (CustomListView) getListView();
		adapter = new CommonHouseListAdapter(this);
		mCustomListView.setAdapter(adapter);
		mCustomListView.setOnItemClickListener(this);
		// Pulling down reloads from page 1 with the LOADING_FIRST_REFRESH kind, which closes the
		// refresh header instead of a progress dialog when the result arrives.
		mCustomListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});

		initData();
	}

	/**
	 * Resets the city, sort and cancel flag; price_value and area_value are left as they are.
	 */
	private void initData() {
		cityId = -1;
		sortType = SORT_TYPE_DEFAULT;
		isCancle = false;
	}

	/**
	 * The adapter index is one less than the list position, so position 1 opens adapter item 0.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		gotoSaleDetail(position - 1);
	}

	public void onLeftButtonClick(View view) {
		super.onLeftButtonClick(view);
	}

	/**
	 * Opens the search screen with a search_type extra of 1.
	 */
	public void onSearch(View view) {
		Intent intent = new Intent(this, SearchHouseActivity.class);
		intent.putExtra("search_type", 1);
		startActivity(intent);
	}

	/**
	 * Shared by all three popups: whichever one closes, every tab goes back to its unselected
	 * look.
	 */
	public void onDismiss() {
		renderTab(-1);
	}

	/**
	 * Stops any request in flight and marks the activity cancelled so that a worker still running
	 * cannot post into it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoadingList();
		isCancle = true;
	}

	/**
	 * Reloads only when the city has changed, so coming back from a detail screen keeps the loaded
	 * pages and scroll state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (cityId != app.getCity().getCityId()) {
			cityId = app.getCity().getCityId();
			loadFirstPageList(LOADING_FIRST_NEW);
			Log.v(TAG, "cityId=" + cityId);
		}
	}

	/**
	 * 渲染Tab
	 * 
	 * @param position
	 */
	private void renderTab(int position) {
		// Position 0 selects price, 1 selects area, 2 selects sort and -1 clears all three; any
		// other value changes nothing. Arrow views are passed as null, so tab focus never touches
		// the arrow drawables.
		switch (position) {
		case 0:
			setLostFocus(mLinearLayout_area, mTextView_area, null,
					mImageView_area_bottom);
			setLostFocus(mLinearLayout_sort, mTextView_sort, null,
					mImageView_sort_bottom);
			setOnFocus(mLinearLayout_price, mTextView_price, null,
					mImageView_price_bottom);
			break;
		case 1:
			setLostFocus(mLinearLayout_price, mTextView_price, null,
					mImageView_price_bottom);
			setLostFocus(mLinearLayout_sort, mTextView_sort, null,
					mImageView_sort_bottom);
			setOnFocus(mLinearLayout_area, mTextView_area, null,
					mImageView_area_bottom);
			break;
		case 2:
			setLostFocus(mLinearLayout_price, mTextView_price, null,
					mImageView_price_bottom);
			setLostFocus(mLinearLayout_area, mTextView_area, null,
					mImageView_area_bottom);
			setOnFocus(mLinearLayout_sort, mTextView_sort, null,
					mImageView_sort_bottom);
			break;
		case -1:
			setLostFocus(mLinearLayout_price, mTextView_price, null,
					mImageView_price_bottom);
			setLostFocus(mLinearLayout_area, mTextView_area, null,
					mImageView_area_bottom);
			setLostFocus(mLinearLayout_sort, mTextView_sort, null,
					mImageView_sort_bottom);
			break;
		}
	}

	/**
	 * 设置Tab失去选中
	 */
	private void setLostFocus(LinearLayout textView_bg, TextView textView,
			ImageView imageView_arrow, ImageView imageView_bottom) {
		// Any null argument is skipped, which lets callers restyle only some of the parts.
		if (textView_bg != null)
			textView_bg.setBackgroundResource(R.drawable.sell_dafue_selector_bg);
		if (textView != null)
			textView.setTextColor(getResources().getColor(R.color.gray));
		if (imageView_arrow != null)
			imageView_arrow.setBackgroundResource(R.drawable.arrow_down_normal);
		if (imageView_bottom != null)
			imageView_bottom.setBackgroundResource(R.drawable.chute_normal);
	}

	/**
	 * 设置Tab成为选中
	 */
	private void setOnFocus(LinearLayout textView_bg, TextView textView,
			ImageView imageView_arrow, ImageView imageView_bottom) {
		if (textView_bg != null)
			textView_bg.setBackgroundResource(R.drawable.tab_search_bg_press);
		if (textView != null)
			textView.setTextColor(getResources().getColor(R.color.orange2));
		if (imageView_arrow != null)
			imageView_arrow.setBackgroundResource(R.drawable.up_arrow_chose);
		if (imageView_bottom != null)
			imageView_bottom.setBackgroundResource(R.drawable.chute_chose);
	}

	/**
	 * 加载首页
	 */
	private void loadFirstPageList(int action) {
		// Order matters: the old request is stopped and the list cleared before count and
		// pageIndex reset to 0 and 1, and the new request captures the current city, sort and
		// filters. Only LOADING_FIRST_NEW shows a progress dialog, because a refresh has its own
		// header.
		stopLoadingList();
		clearListData();
		count = 0;
		pageIndex = 1;
		mGetSaleListRunnable = new GetSaleListRunnable(cityId, pageIndex,
				action, sortType, price_value, area_value);
		if (action == LOADING_FIRST_NEW) {
			showProgressDialog(getString(R.string.commom_loading));
		}
		// Each first-page load submits its request to a newly created cached pool.
		mExecutorService_List = Executors.newCachedThreadPool();
		mExecutorService_List.execute(mGetSaleListRunnable);
	}

	// 加载下一页
	private void loadNextPageList() {
		// Relies on loadFirstPageList having run first, which creates the executor and sets
		// pageIndex to 1. The page is advanced when it arrives, so a failed page is asked for
		// again.
		mGetSaleListRunnable = new GetSaleListRunnable(cityId, pageIndex + 1,
				LOADING_NEXTPAGE, sortType, price_value, area_value);
		mExecutorService_List.execute(mGetSaleListRunnable);
		showLoadingFootView();
	}

	// 刷新
	private void refresh() {
		// loadFirstPageList stops again, but this first call has already set mGetSaleListRunnable
		// to null, so that second stop does nothing.
		stopLoadingList();
		loadFirstPageList(LOADING_FIRST_REFRESH);
	}

	/** 判断是否有下一页 **/
	private boolean hasNextPage() {
		// With count 45 and 20 houses loaded this returns true; once all 45 are in the adapter it
		// returns false and the footer is hidden.
		if (adapter.getCount() < count)
			return true;
		else
			return false;
	}

	private void stopLoadingList() {
		// Drops the request first so that its later sendMessage calls see isDrop and stay silent;
		// shutdownNow then interrupts the pool's threads, and a new pool is made ready for the
		// next load.
		if (mGetSaleListRunnable != null) {
			mGetSaleListRunnable.drop();
			mGetSaleListRunnable = null;
			mExecutorService_List.shutdownNow();
			mExecutorService_List = Executors.newCachedThreadPool();
		}
	}

	/**
	 * The adapter is checked for null because it is only created in init.
	 */
	private void clearListData() {
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		hideFootView();
	}

	/**
	 * Passes the sale id and thumbnail URL of the chosen house to the detail screen.
	 */
	private void gotoSaleDetail(int position) {
		House sale = adapter.getItem(position);
		Log.i(TAG, "saleid=" + sale.getSaleId());
		Intent intent = new Intent(SaleActivity.this, SaleDetailActivity.class);
		intent.putExtra("saleid", sale.getSaleId());
		intent.putExtra("thumbImgUrl", sale.getThumbImgUrl());
		startActivity(intent);
	}

	@Override
	public void onMore(View view) {
		super.onMore(view);
		loadNextPageList();
		showLoadingFootView();
	}

	/**
	 * Closing the loading dialog cancels the first-page request it was covering.
	 */
	protected void onProgressDialogDismiss() {
		super.onProgressDialogDismiss();
		stopLoadingList();
	}

	/*
	 * 选择框区域
	 */
	private void showPriceSelectList(View v) {
		// The popup is built only on first use and reused afterwards, keeping its listener and
		// adapter.
		if (popupList_priceSelectList == null) {
			popupList_priceSelectList = PopupListFactory
					.createPopupList_Left(this, PopupListFactory.STYLE_WHITE);
			SimpleAdapter mSimpleAdapter = new SimpleAdapter(this,
					getPriceData(), R.layout.i_popup_list_price_item,
					new String[] { "text" },
					new int[] { R.id.mTextView });
			popupList_priceSelectList.setAdapter(mSimpleAdapter);
			popupList_priceSelectList.setTitleVisibility(false);
			popupList_priceSelectList.setListWidth(this, 120);
			popupList_priceSelectList.setOnDismissListener(this);
			popupList_priceSelectList
					.setOnPopupListItemClickListener(new PopupListFactory.OnPopupListItemClickListener() {
						public void onPopupListItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Rows map to the filter strings in the order of getPriceData; for
							// example row 2 gives "30-50", and row 0 clears the filter. Any other
							// position returns without reloading.
							switch (position) {
							case 0:// 不限
								price_value = null;
								break;
							case 1:// 30万以下
								price_value = "30";
								break;
							case 2:// 30-50万
								price_value = "30-50";
								break;
							case 3:// 50-80万
								price_value = "50-80";
								break;
							case 4:// 80-100万
								price_value = "80-100";
								break;
							case 5:// 100-300万
								price_value = "100-300";
								break;
							case 6:// 300万以上
								price_value = "300-";
								break;
							default:
								return;
							}
							// The list is cleared at once so old results disappear before the
							// popup closes; loadFirstPageList then clears it again and starts page
							// 1.
							clearListData();
							popupList_priceSelectList.dismiss();
							loadFirstPageList(LOADING_FIRST_NEW);
						}
					});
		}

		// Opens below the tab, shifted 50 pixels left and 5 down.
		popupList_priceSelectList.showAsDropDown(v, -50, 5);
	}

	private void showAreaSelectList(View v) {
		if (popupList_araeSelectList == null) {
			popupList_araeSelectList = PopupListFactory
					.createPopupList_Center(this, PopupListFactory.STYLE_WHITE);
			SimpleAdapter mSimpleAdapter = new SimpleAdapter(this,
					getAreaData(), R.layout.i_popup_list_price_item,
					new String[] { "text" },
					new int[] { R.id.mTextView });
			popupList_araeSelectList.setAdapter(mSimpleAdapter);
			popupList_araeSelectList.setTitleVisibility(false);
			popupList_araeSelectList.setListWidth(this, 120);
			popupList_araeSelectList.setOnDismissListener(this);
			popupList_araeSelectList
					.setOnPopupListItemClickListener(new PopupListFactory.OnPopupListItemClickListener() {
						public void onPopupListItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Rows 0 to 7 follow the order of getAreaData; for example row 3 gives
							// "70-90".
							switch (position) {
							case 0:// 不限
								area_value = null;
								break;
							case 1:// 50平米以下
								area_value = "50";
								break;
							case 2:// 50-70平米
								area_value = "50-70";
								break;
							case 3:// 70-90平米
								area_value = "70-90";
								break;
							case 4:// 90-110平米
								area_value = "90-110";
								break;
							case 5:// 110-130平米
								area_value = "110-130";
								break;
							case 6:// 130-180平米
								area_value = "130-180";
								break;
							case 7:// 180平米以上
								area_value = "180-";
								break;
							default:
								return;
							}
							clearListData();
							popupList_araeSelectList.dismiss();
							loadFirstPageList(LOADING_FIRST_NEW);
						}
					});
		}

		popupList_araeSelectList.showAsDropDown(v, -20, 5);
	}

	private void showSortSelectList(View v) {
		if (popupList_sortSelectList == null) {
			popupList_sortSelectList = PopupListFactory
					.createPopupList_Right(this, PopupListFactory.STYLE_WHITE);
			SimpleAdapter mSimpleAdapter = new SimpleAdapter(this,
					getSortData(), R.layout.i_popup_list_price_item,
					new String[] { "text" },
					new int[] { R.id.mTextView });
			popupList_sortSelectList.setAdapter(mSimpleAdapter);
			popupList_sortSelectList.setTitleVisibility(false);
			popupList_sortSelectList.setListWidth(this, 140);
			popupList_sortSelectList.setOnDismissListener(this);
			popupList_sortSelectList
					.setOnPopupListItemClickListener(new PopupListFactory.OnPopupListItemClickListener() {
						public void onPopupListItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Only the arrow is updated here; the sort itself is chosen by storing
							// the row position as sortType below.
							switch (position) {
							case 0:// 默认
								mImageView_sort_arrow.setVisibility(View.GONE);
								break;
							case 1:// 价格从低到高
								mImageView_sort_arrow
										.setVisibility(View.VISIBLE);
								mImageView_sort_arrow
										.setBackgroundResource(R.drawable.up_arrow_chose);
								break;
							case 2:// 价格从高到低
								mImageView_sort_arrow
										.setVisibility(View.VISIBLE);
								mImageView_sort_arrow
										.setBackgroundResource(R.drawable.arrow_down_normal);
								break;
							case 3:// 面积从低到高
								mImageView_sort_arrow
										.setVisibility(View.VISIBLE);
								mImageView_sort_arrow
										.setBackgroundResource(R.drawable.up_arrow_chose);
								break;
							case 4:// 面积从高到低
								mImageView_sort_arrow
										.setVisibility(View.VISIBLE);
								mImageView_sort_arrow
										.setBackgroundResource(R.drawable.arrow_down_normal);
								break;
							}
							// The position is stored without a range check; a value outside 0 to 4
							// matches no case in the runnable, leaves its count at 0, and so
							// reports DATA_NULL.
							sortType = position;
							popupList_sortSelectList.dismiss();
							loadFirstPageList(LOADING_FIRST_NEW);
							// Closes any open pull-to-refresh header, since the new load replaces
							// whatever it was showing.
							mCustomListView.refreshComplete();
						}
					});
		}

		popupList_sortSelectList.showAsDropDown(v, -20, 5);
	}

	/**
	 * 获取价格数据
	 * 
	 * @return 查询类型数据数据结构
	 */
	private List<Map<String, String>> getPriceData() {
		List<Map<String, String>> data_list = new ArrayList<Map<String, String>>();
		Map<String, String> map;

		// 不限
		map = new HashMap<String, String>();
		map.put("text", getString(R.string.search_value_none));
		data_list.add(map);

		// 30万以下
		map = new HashMap<String, String>();
		map.put("text", "30万以下");
		data_list.add(map);

		// 30-50万
		map = new HashMap<String, String>();
		map.put("text", "30-50万");
		data_list.add(map);

		// 50-80万
		map = new HashMap<String, String>();
		map.put("text", "50-80万");
		data_list.add(map);

		// 80-100万
		map = new HashMap<String, String>();
		map.put("text", "80-100万");
		data_list.add(map);

		// 100-300万
		map = new HashMap<String, String>();
		map.put("text", "100-300万");
		data_list.add(map);

		// 300万以上
		map = new HashMap<String, String>();
		map.put("text", "300万以上");
		data_list.add(map);

		return data_list;
	}

	/**
	 * 获取面积数据
	 * 
	 * @return 查询类型数据数据结构
	 */
	private List<Map<String, String>> getAreaData() {
		List<Map<String, String>> data_list = new ArrayList<Map<String, String>>();
		Map<String, String> map;

		// 不限
		map = new HashMap<String, String>();
		map.put("text", getString(R.string.search_value_none));
		data_list.add(map);

		// 50平米以下
		map = new HashMap<String, String>();
		map.put("text", "50平米以下");
		data_list.add(map);

		// 50-70平米
		map = new HashMap<String, String>();
		map.put("text", "50-70平米");
		data_list.add(map);

		// 70-90平米
		map = new HashMap<String, String>();
		map.put("text", "70-90平米");
		data_list.add(map);

		// 90-110平米
		map = new HashMap<String, String>();
		map.put("text", "90-110平米");
		data_list.add(map);

		// 110-130平米
		map = new HashMap<String, String>();
		map.put("text", "110-130平米");
		data_list.add(map);

		// 130-180平米
		map = new HashMap<String, String>();
		map.put("text", "130-180平米");
		data_list.add(map);

		// 180平米以上
		map = new HashMap<String, String>();
		map.put("text", "180平米以上");
		data_list.add(map);

		return data_list;
	}

	/**
	 * 获取排序数据
	 * 
	 * @return 查询类型数据数据结构
	 */
	private List<Map<String, String>> getSortData() {
		List<Map<String, String>> data_list = new ArrayList<Map<String, String>>();
		Map<String, String> map;

		// 默认
		map = new HashMap<String, String>();
		map.put("text", getString(R.string.search_value_none));
		data_list.add(map);

		// 价格从低到高
		map = new HashMap<String, String>();
		map.put("text", "价格从低到高");
		data_list.add(map);

		// 价格从高到低
		map = new HashMap<String, String>();
		map.put("text", "价格从高到低");
		data_list.add(map);

		// 面积从低到高
		map = new HashMap<String, String>();
		map.put("text", "面积从低到高");
		data_list.add(map);

		// 面积从高到低
		map = new HashMap<String, String>();
		map.put("text", "面积从高到低");
		data_list.add(map);

		return data_list;
	}

	/**
	 * 消息处理函数
	 */
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case ActionResult.INTERFACE_ERROR:// 接口错误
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
			}
			break;
		case ActionResult.NET_ERROR:// 网络错误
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
			}
			break;
		case ActionResult.DATA_ERROR:// 解析错误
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
			}
			break;
		case ActionResult.DATA_NULL:// 无数据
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
				hideFootView();
				break;
			}
			break;
		case ActionResult.SUCCESS:
			switch (msg.arg1) {
			case LOADING_FIRST_NEW:
				// Replaces the adapter's data with the new page and attaches the adapter again.
				adapter.setData(res);
				mCustomListView.setAdapter(adapter);
				if (hasNextPage()) {
					showMoreFootView();
				}
				hideProgressDialog();
				mCustomListView.refreshComplete();
				break;
			case LOADING_FIRST_REFRESH:
				// Appending is enough here, because loadFirstPageList already cleared the adapter
				// before the refresh started.
				adapter.addData(res);
				adapter.notifyDataSetChanged();
				mCustomListView.refreshComplete();
				if (hasNextPage()) {
					showMoreFootView();
				} else {
					hideFootView();
				}
				break;
			case LOADING_NEXTPAGE:
				// The page counter moves only on success: after page 1, the request asks for page
				// 2, and pageIndex becomes 2 only when that page arrives.
				pageIndex++;
				adapter.addData(res);
				adapter.notifyDataSetChanged();
				if (hasNextPage()) {
					showMoreFootView();
				} else {
					hideFootView();
				}
				break;
			case LOADING_IMAGE:
				adapter.notifyDataSetChanged();
				break;
			}
			break;
		}
	}

	/**
	 * Forwards to the base class sendMessage only while the activity is alive and the reporting
	 * request has not been dropped.
	 */
	private void sendMessage(boolean isDrop, int what, int arg1) {
		if (isCancle == false && isDrop == false) {
			sendMessage(what, arg1);
		}
	}

	/** 获取房源列表 **/
	private class GetSaleListRunnable implements Runnable {

		// 本次请求的结果，没被丢弃时才交给界面
		private ArrayList<House> res;
		/**
		 * Total returned by getSearchList: a negative value is treated as a parse error, 0 as no
		 * data, and anything greater as success.
		 */
		private int count;

		/**
		 * City, page, sort and filters are copied at construction, so choosing new filters later
		 * does not change a request that is already running.
		 */
		private int cityId;
		private int action;
		private int page;
		private int sortType;

		private String price_value;
		private String area_value;

		/**
		 * Set by drop() from the UI thread; it is checked before any work starts and again for
		 * every result the worker reports.
		 */
		private boolean isDrop;

		public GetSaleListRunnable(int cityId, int page, int action,
				int sortType, String price_value, String area_value) {
			this.cityId = cityId;
			this.page = page;
			this.action = action;
			this.sortType = sortType;
			this.price_value = price_value;
			this.area_value = area_value;

			isDrop = false;
		}

		public void drop() {
			isDrop = true;
		}

		/**
		 * Fills a fresh list through getSearchList, where only the sort code changes between
		 * cases: 2 for default, 5 and 6 for price ascending and descending, 3 and 4 for area
		 * ascending and descending. The returned total then chooses the result message.
		 */
		@Override
		public void run() {
			if (isDrop == false) {
				// res and count belong to this request; a request that was not dropped copies them
				// to the activity's fields, which the handler reads after the result message.
				res = new ArrayList<House>();
				try {
					switch (sortType) {
					case SORT_TYPE_DEFAULT:
						// 默认排序
						count = HouseBll.getSearchList(cityId, 1 /* 出售 */,
								null, 0, 0, 0, null, price_value, area_value, 0,
								null, 2, null, page, res);
						break;
					case SORT_TYPE_PRICE_ASC:
						// 价格由低到高
						count = HouseBll.getSearchList(cityId, 1 /* 出售 */,
								null, 0, 0, 0, null, price_value, area_value, 0,
								null, 5, null, page, res);
						break;
					case SORT_TYPE_PRICE_DESC:
						// 价格由高到低
						count = HouseBll.getSearchList(cityId, 1 /* 出售 */,
								null, 0, 0, 0, null, price_value, area_value, 0,
								null, 6, null, page, res);
						break;
					case SORT_TYPE_AREA_ASC:
						// 面积由低到高
						count = HouseBll.getSearchList(cityId, 1 /* 出售 */,
								null, 0, 0, 0, null, price_value, area_value, 0,
								null, 3, null, page, res);
						break;
					case SORT_TYPE_AREA_DESC:
						// 面积由高到低
						count = HouseBll.getSearchList(cityId, 1 /* 出售 */,
								null, 0, 0, 0, null, price_value, area_value, 0,
								null, 4, null, page, res);
						break;
					}

					if (count < 0) {
						sendMessage(isDrop, ActionResult.DATA_ERROR, action);
						Log.e(TAG, "解析错误");
					} else if (count == 0) {
						sendMessage(isDrop, ActionResult.DATA_NULL, action);
					} else {
						// The activity's res and count are written only for a live request, and
						// before SUCCESS is posted, so the handler reads this request's page.
						if (isDrop == false) {
							SaleActivity.this.res = res;
							SaleActivity.this.count = count;
						}
						sendMessage(isDrop, ActionResult.SUCCESS, action);
					}
				} catch (IOException e) {
					// A network failure becomes NET_ERROR, XML and parse failures become
					// DATA_ERROR, and an interface failure becomes INTERFACE_ERROR, each tagged
					// with this request's load kind.
					e.printStackTrace();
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
