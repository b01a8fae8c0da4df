/*
 * Shows a paged list of recommended houses for sale in the current city, with a refresh gesture, a
 * load-more footer and a city picker on the left button. Each page request runs as a
 * GetSaleRunnable on mExecutorService_List. It stores its rows and total in res and count, then
 * posts a result code with its action code as arg1. onHandleMessage uses that action to update the
 * adapter, footer, progress dialog or refresh header. City data comes from CityDataControl through
 * LoadCityRunnable and GetCityRunnable on their own threads, each guarded by its field so only one
 * of each runs. stopLoadingList runs before every first-page load so an older request's result is
 * not posted.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.zenvilor.GlobalDataControl.CityDataControl;
import com.zenvilor.adapter.CommonHouseListAdapter;
import com.zenvilor.bll.HouseBll;
import com.zenvilor.exception.InterfaceErrorException;
import com.zenvilor.log.Log;
import com.zenvilor.main.R;
import com.zenvilor.model.City;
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

public class HomePageListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener,
		PopupListFactory.OnPopupListItemClickListener,
		CustomListView.OnRefreshListener {
	private static final String TAG = "HomePageListActivity";

	/**
	 * Action codes carried as arg1 in result messages so onHandleMessage knows which load
	 * finished. The first three belong to the house list: the opening load with its progress
	 * dialog, a refresh, and the next page.
	 */
	private static final int LOADING_FIRST_NEW = 0;
	private static final int LOADING_FIRST_REFRESH = 1;
	private static final int LOADING_NEXTPAGE = 2;
	private static final int LOADING_IMAGE = 3;
	/**
	 * LOADING_CITY marks the end of LoadCityRunnable and LOADING_DONE_CITY the end of
	 * GetCityRunnable.
	 */
	private static final int LOADING_CITY = 4;
	private static final int LOADING_DONE_CITY = 5;

	private CityDataControl cityDataControl;

	private PopupList mPopupList_City;
	private ArrayList<City> cityList;

	/**
	 * The city every new page request is built for; it follows app's city at start and after a
	 * pick in the popup.
	 */
	private int cityId = 0;
	/**
	 * count is the total reported by the last successful request and pageIndex the last page that
	 * arrived; hasNextPage compares count with the adapter's row count.
	 */
	private int count = 0;
	private int pageIndex;

	// 是否取消加载
	private boolean isCancle;

	/**
	 * Rows of the last successful request, written by the worker thread before SUCCESS is posted
	 * and read in onHandleMessage.
	 */
	private ArrayList<House> res;
	/**
	 * The current page request, which stopLoadingList drops. The two city fields stay non-null
	 * while their thread runs, which keeps getCityList and loadCityList from starting a second
	 * one.
	 */
	private GetSaleRunnable mGetSaleRunnable;
	private GetCityRunnable mGetCityRunnable;
	private LoadCityRunnable mLoadCityRunnable;
	private ExecutorService mExecutorService_List;

	private CustomListView mCustomListView;

	private CommonHouseListAdapter adapter;

	@Override
	protected Context getContext() {
		// Returns the parent activity that embeds this one; onPopupListItemClick passes it to
		// app.setCity.
		return this.getParent();
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_list_homepage_layout);
		initWidget();
		initData();
		// The first page and the city list load in parallel, so the picker can be filled before it
		// is first opened.
		loadFirstPageList(LOADING_FIRST_NEW);
		loadCityList();
	}

	private void initWidget() {
		setLeftButtonText(app.getCity().getCityName());
		setTitleText("示例网精品房源");
		setRightButtonVisibility(false);
		setLeftButtonType(BUTTON_NORMAL);

		mCustomListView = (CustomListView) getListView();
		adapter = new CommonHouseListAdapter(this);
		mCustomListView.setAdapter(adapter);
		mCustomListView.setonRefreshListener(this);
		mCustomListView.setOnItemClickListener(this);
	}

	private void initData() {
		cityId = app.getCity().getCityId();
		cityDataControl = app.getCityDataControl();
		cityList = new ArrayList<City>();

		isCancle = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLoadingList();
		// With isCancle set, sendMessage discards any result still coming from the worker threads.
		isCancle = true;
	}

	private void showCitySelectWindow(View view) {
		// The popup is built once, with an adapter from whatever cityList holds then, possibly
		// nothing; the adapter is replaced when GetCityRunnable finishes.
		if (mPopupList_City == null) {
			mPopupList_City = PopupListFactory.createPopupList_Left(this, PopupListFactory.STYLE_BLACK_TRANSPARENT);

			mPopupList_City.setTitleVisibility(false);
			mPopupList_City.setListWidth(this, 100);
			SimpleAdapter mSimpleAdapter = new SimpleAdapter(this,
					getdata(cityList), R.layout.i_popup_list_city_item,
					new String[] { "text" }, new int[] { R.id.mTextView });
			mPopupList_City.setAdapter(mSimpleAdapter);
			mPopupList_City.setOnPopupListItemClickListener(this);
		}

		// With no cities yet, shows a spinner, starts loading if CityDataControl has not loaded,
		// and fetches the list; the LOADING_DONE_CITY result later fills the popup.
		if (cityList.size() == 0) {
			mPopupList_City.showProgressBar();
			if (!cityDataControl.isLoaded()) {
				loadCityList();
			}
			getCityList();
		} else {
			mPopupList_City.hideProgressBar();
		}
		mPopupList_City.showAsDropDown(view, -20, 5);
	}

	/**
	 * Turns each city into a one-entry map under "text", the key both SimpleAdapters bind to
	 * R.id.mTextView; an empty list gives an empty result.
	 */
	private List<Map<String, String>> getdata(ArrayList<City> city_list) {
		List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		int size = city_list.size();

		for (int i = 0; i < size; i++) {
			map = new HashMap<String, String>();
			map.put("text", city_list.get(i).getCityName());
			mlist.add(map);
		}
		return mlist;
	}

	private void loadFirstPageList(int action) {
		// Drops any running request and empties the list before page 1 is asked for, so an older
		// page cannot be appended to the new one.
		stopLoadingList();
		clearListData();

		count = 0;
		pageIndex = 1;

		mGetSaleRunnable = new GetSaleRunnable(cityId, pageIndex, action);

		// Only the opening load shows the progress dialog; a refresh relies on the list's refresh
		// header, which onHandleMessage closes with refreshComplete.
		if (action == LOADING_FIRST_NEW) {
			showProgressDialog(getString(R.string.commom_loading));
		}

		// A fresh pool is made here too, so a later loadNextPageList always has one to use.
		mExecutorService_List = Executors.newCachedThreadPool();
		mExecutorService_List.execute(mGetSaleRunnable);
	}

	private void loadNextPageList() {
		// The page is advanced when it arrives, so a failed page is asked for again. The task uses
		// the pool kept from loadFirstPageList.
		mGetSaleRunnable = new GetSaleRunnable(cityId, pageIndex + 1,
				LOADING_NEXTPAGE);
		mExecutorService_List.execute(mGetSaleRunnable);
		showLoadingFootView();
	}

	private boolean hasNextPage() {
		// True while fewer rows are shown than the total, e.g. count 25 with 20 rows gives true,
		// with 25 rows gives false.
		return adapter.getCount() < count;
	}

	// 清空房源列表的数据
	private void clearListData() {
		adapter.clear();
		adapter.notifyDataSetChanged();
		hideFootView();
	}

	/**
	 * Reloads page 1 for the same city with LOADING_FIRST_REFRESH, so the results go to the
	 * refresh branches of onHandleMessage.
	 */
	private void refresh() {
		stopLoadingList();
		clearListData();
		loadFirstPageList(LOADING_FIRST_REFRESH);
	}

	private void stopLoadingList() {
		// Acts only when a page request exists. drop stops that task from posting, shutdownNow
		// interrupts the pool's threads, and a new pool replaces the old one.
		if (mGetSaleRunnable != null) {
			mGetSaleRunnable.drop();
			mGetSaleRunnable = null;
			mExecutorService_List.shutdownNow();
			mExecutorService_List = Executors.newCachedThreadPool();
		}
	}

	private void getCityList() {
		if (mGetCityRunnable == null) {
			mGetCityRunnable = new GetCityRunnable();
			new Thread(mGetCityRunnable).start();
		}
	}

	private void loadCityList() {
		if (mLoadCityRunnable == null) {
			mLoadCityRunnable = new LoadCityRunnable();
			new Thread(mLoadCityRunnable).start();
		}
	}

	private void gotoSaleDetail(int position) {
		Log.i(TAG, "rentid=" + adapter.getItem(position).getSaleId());
		Intent intent = new Intent();
		House item = adapter.getItem(position);
		intent.setClass(this, SaleDetailActivity.class);
		// SaleDetailActivity receives the sale id under "saleid" and the list thumbnail under
		// "thumbImgUrl".
		intent.putExtra("saleid", item.getSaleId());
		intent.putExtra("thumbImgUrl", item.getThumbImgUrl());
		startActivity(intent);
	}

	@Override
	public void onMore(View view) {
		super.onMore(view);
		loadNextPageList();
		showLoadingFootView();
	}

	@Override
	protected void onProgressDialogDismiss() {
		super.onProgressDialogDismiss();
		// Closing the loading dialog also abandons the request it was shown for.
		stopLoadingList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list view's positions run one ahead of the adapter's indexes, so position 1 opens
		// adapter item 0.
		gotoSaleDetail(position - 1);
	}

	@Override
	public void onPopupListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Picking a city makes it app-wide and updates the request city and button label. It then
		// ends any refresh in progress and reloads page 1 with the progress dialog.
		app.setCity(getContext(), cityList.get(position));
		cityId = app.getCity().getCityId();
		setLeftButtonText(app.getCity().getCityName());
		mPopupList_City.dismiss();
		this.mCustomListView.refreshComplete();
		loadFirstPageList(LOADING_FIRST_NEW);
	}

	// 刷新
	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLeftButtonClick(View view) {
		showCitySelectWindow(view);
	}

	public void onSearch(View view) {
		Intent intent = new Intent(this, SearchHouseActivity.class);
		intent.putExtra("search_type", 1);
		startActivity(intent);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Results are handled on what, the outcome, then arg1, the action. A failed opening load
		// closes the dialog, a failed refresh closes the refresh header, and a failed next page
		// restores the load-more footer for another try. Each failure then shows an error.
		switch (msg.what) {
		case ActionResult.NET_ERROR:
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
		case ActionResult.DATA_ERROR:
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
			// A failed city fetch only clears the guard, so the next popup opening can try again.
			case LOADING_DONE_CITY:
				mGetCityRunnable = null;
				break;
			}
			break;
		// No data on a next page means the list has ended, so the footer is hidden and no error is
		// shown.
		case ActionResult.DATA_NULL:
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
		case ActionResult.INTERFACE_ERROR:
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
		case ActionResult.SUCCESS:
			switch (msg.arg1) {
			case LOADING_FIRST_NEW:
				// The opening load replaces the adapter's data and sets the adapter on the list
				// again.
				adapter.setData(res);
				mCustomListView.setAdapter(adapter);
				if (hasNextPage()) {
					showMoreFootView();
				}
				hideProgressDialog();
				break;
			case LOADING_FIRST_REFRESH:
				// The refresh path adds to the adapter, which clearListData emptied before the
				// request.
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
				// pageIndex moves only on a successful next page, e.g. from 1 to 2 once page 2 has
				// arrived.
				pageIndex += 1;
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
			case LOADING_DONE_CITY:
				// The guard is cleared first. If the fetched list is still empty, loading starts
				// again, and the next popup opening fetches once more.
				mGetCityRunnable = null;
				if (cityList.size() > 0) {
					SimpleAdapter mSimpleAdapter = new SimpleAdapter(this,
							getdata(cityList), R.layout.i_popup_list_city_item,
							new String[] { "text" },
							new int[] { R.id.mTextView });
					mPopupList_City.setAdapter(mSimpleAdapter);
					mPopupList_City.hideProgressBar();
				} else {
					loadCityList();
				}
				break;
			case LOADING_CITY:
				// Clearing this guard lets a later loadCityList start a new load.
				mLoadCityRunnable = null;
				break;
			}
			break;
		}
	}

	/**
	 * Posts a result only while the activity is alive and the calling task was not dropped; the
	 * city tasks pass isCancle for both flags.
	 */
	private void sendMessage(boolean isDrop, int what, int arg1) {
		if (!isCancle && !isDrop) {
			sendMessage(what, arg1);
		}
	}

	/**
	 * Holds its own copies of city, page and action, so a later city change does not alter a
	 * running request. Its res and count reach the activity only when it was not dropped.
	 */
	private class GetSaleRunnable implements Runnable {
		// 本次请求的结果，没被丢弃时才交给界面
		private ArrayList<House> res;
		private int count;
		private int cityId;
		private int action;
		private int page;
		/**
		 * Set by drop on the UI thread and read on this task's thread. It is checked before the
		 * request, before res and count are published, and again in every sendMessage.
		 */
		private boolean isDrop;

		public GetSaleRunnable(int cityId, int page, int action) {
			this.cityId = cityId;
			this.page = page;
			this.action = action;
			isDrop = false;
		}

		public void drop() {
			isDrop = true;
		}

		@Override
		public void run() {
			if (!isDrop) {
				res = new ArrayList<House>();
				try {
					// Fills res and returns the total count for the city and page; a negative
					// count is treated as a parse error and zero as no data.
					count = HouseBll.getCommendSaleList(cityId, 1, page, res);
					if (count < 0) {
						sendMessage(isDrop, ActionResult.DATA_ERROR, action);
						Log.e(TAG, "解析错误");
					} else if (count == 0) {
						sendMessage(isDrop, ActionResult.DATA_NULL, action);
					} else {
						// Checked again because drop may be called during the network request;
						// only a live task overwrites the activity's res and count.
						if (!isDrop) {
							HomePageListActivity.this.res = res;
							HomePageListActivity.this.count = count;
						}
						sendMessage(isDrop, ActionResult.SUCCESS, action);
					}
				} catch (IOException e) {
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

	private class GetCityRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Replaces cityList from CityDataControl; an InterruptedException from that call
				// is reported as DATA_ERROR with LOADING_DONE_CITY.
				cityList = cityDataControl.getCityList();
				sendMessage(isCancle, ActionResult.SUCCESS, LOADING_DONE_CITY);
			} catch (InterruptedException e) {
				sendMessage(isCancle, ActionResult.DATA_ERROR, LOADING_DONE_CITY);
			}
		}
	}

	private class LoadCityRunnable implements Runnable {
		@Override
		public void run() {
			// Runs the data control's load, then posts LOADING_CITY so onHandleMessage clears
			// mLoadCityRunnable.
			cityDataControl.loadCityList();
			sendMessage(isCancle, ActionResult.SUCCESS, LOADING_CITY);
		}
	}
}
