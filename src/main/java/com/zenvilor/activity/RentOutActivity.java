/*
 * Shows a paged list of rental houses for the app's current city, with three tabs: a default
 * listing, and price and area tabs whose popups pick an ordering or, for price, a typed minimum.
 * Each choice sets sortType and calls loadFirstPageList, which drops any running
 * GetRentListRunnable, clears the list and starts a new runnable on a fresh thread pool. The
 * "more" footer and pull-to-refresh start further runnables. A runnable queries HouseBll with its
 * copied parameters, stores its results in the outer res and count, and reports through
 * sendMessage, so onHandleMessage can update the adapter, footer and dialogs for each result code
 * and loading kind. prev_view_index and next_view_index keep the tab highlight in step with the
 * list being shown.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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

public class RentOutActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener,PopupWindow.OnDismissListener {
	
	/**
	 * Sort modes picked in GetRentListRunnable.run. Each selects a different HouseBll query. The
	 * two "above" modes add a range built from above_value; for example, "800" becomes "800-5000"
	 * for price.
	 */
	private static final int SORT_TYPE_DEFAULT = 0;
	private static final int SORT_TYPE_PRICE_ASC = 1;
	private static final int SORT_TYPE_PRICE_DESC = 2;
	private static final int SORT_TYPE_PRICE_ABOVE = 3;
	private static final int SORT_TYPE_AREA_ASC = 4;
	private static final int SORT_TYPE_AREA_DESC = 5;
	private static final int SORT_TYPE_AREA_ABOVE = 6;
	
	/**
	 * Loading kinds, carried as msg.arg1 so onHandleMessage knows whether to replace the list,
	 * finish a pull-to-refresh, or append a page. LOADING_IMAGE only notifies the adapter.
	 */
	private static final int LOADING_FIRST_NEW = 0;
	private static final int LOADING_FIRST_REFRESH = 1;
	private static final int LOADING_NEXTPAGE = 2;
	private static final int LOADING_IMAGE = 3;
	
	private static final String TAG = "RentOutActivityActivity";
	
	/**
	 * next_view_index is the tab just tapped. prev_view_index is the tab whose list is on screen,
	 * and it only changes once a list is chosen. onDismiss falls back to it when a popup closes
	 * without a choice.
	 */
	private int next_view_index;
	private int prev_view_index;
	/**
	 * Starts at -1 in initData, so the first onResume loads a list unless the app's city id is
	 * also -1.
	 */
	private int cityId;
	private int sortType;
	/**
	 * Last page successfully loaded. It is reset to 1 by loadFirstPageList and advanced only when
	 * a next page arrives.
	 */
	private int pageIndex;
	/**
	 * Total number of matches reported by HouseBll for the current query; hasNextPage compares the
	 * adapter's size against it.
	 */
	private int count;
	private String above_value;
	
	/**
	 * Set once in onDestroy; from then on sendMessage discards every result, so a request still
	 * running cannot touch the finished activity.
	 */
	private boolean isCancle;
	/**
	 * Reset to false each time a popup is shown, and set true only when an entry or the minimum
	 * button is used, so onDismiss can tell a choice from a plain close.
	 */
	private boolean isPopupListSelected;
	
	private CommonHouseListAdapter adapter;
	/**
	 * Written by a runnable only when it was not dropped; read by onHandleMessage when a SUCCESS
	 * message arrives.
	 */
	private ArrayList<House> res;
	/**
	 * Created by loadFirstPageList and replaced by stopLoadingList. loadNextPageList relies on a
	 * first-page load having already set it.
	 */
	private ExecutorService mExecutorService_List;
	private GetRentListRunnable mGetRentListRunnable;
	
	private View mdefaLiner;
	private View mrentaLiner;
	private View mareaLiner;
	
	private TextView mdefaText;
	private ImageView mdefabotimg;
	private TextView mrentoutText;
	private ImageView mrentarrowimg;
	private ImageView mrentbotimg;
	private TextView mareText;
	private ImageView marearrimg;
	private ImageView marebotimg;
	
	private CustomListView mCustomListView;
	
	private PopupList popupList_priceSelectList;
	private PopupList popupList_araeSelectList;

	
	private EditText mEditText_priceMin;
	
	@Override
	protected Context getContext() {
		// Returns the parent activity, so callers of getContext, such as the price popup's Toast,
		// get the activity that embeds this one.
		return this.getParent();
	}
	
	@Override
	protected void init() {
		this.setContentView(R.layout.m_rentout_activity);
		this.setTitleText("房屋出租");
		this.setLeftButtonVisibility(false);
		
		// The radio group in this layout is hidden; the three clickable tab views below are used
		// instead.
		LinearLayout group=(LinearLayout)findViewById(R.id.rent_liner_radgrup_id);
		group.setVisibility(View.GONE);
		
		mdefaLiner=findViewById(R.id.rentout_dafulner_id);
		mrentaLiner=findViewById(R.id.rentout_lnerrent_id);
		
		mareaLiner=findViewById(R.id.rentout_areliner_id);
		
		mdefaText=(TextView)findViewById(R.id.rentout_txview_dafu_id);
		mdefabotimg=(ImageView)findViewById(R.id.rent_defubotimg_id);
		
		mrentoutText=(TextView)findViewById(R.id.rentout_txtrental_id);
		mrentarrowimg=(ImageView)findViewById(R.id.rentout_arrowrent_id);
		mrentbotimg=(ImageView)findViewById(R.id.rentout_irentbotimg_id);
		
		mareText=(TextView)findViewById(R.id.rentout_aratex_id);
		marearrimg=(ImageView)findViewById(R.id.rentout_ararrow_id);
		marebotimg=(ImageView)findViewById(R.id.rentout_iarebotimg_id);
		
		// The default tab reloads only when another tab's list is on screen. Tapping it again
		// while it is already shown just re-highlights it.
		mdefaLiner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next_view_index=0;
				initshowrentView(next_view_index);
				if (prev_view_index != next_view_index) {
					prev_view_index = next_view_index;
					loadDefaultList();
				}
			}
		});
		
		// Price and area taps only highlight the tab and open a popup. The list is reloaded later,
		// when an entry is chosen in that popup.
		mrentaLiner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next_view_index = 1;
				initshowrentView(next_view_index);
				showPriceSelectList(v);
			}
		});
		
		mareaLiner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next_view_index=2;
				initshowrentView(next_view_index);
				showAreaSelectList(v);
			}
		});
		
		
		// 初始化ListVeiw
		mCustomListView = (CustomListView)this.getListView();
		adapter = new CommonHouseListAdapter(this);
		mCustomListView.setAdapter(adapter);
		mCustomListView.setOnItemClickListener(this);
		// Pull-to-refresh reloads page 1 as LOADING_FIRST_REFRESH, which shows no progress dialog.
		mCustomListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});
		
		// No list is loaded here. The first load happens in onResume, because initData leaves
		// cityId at -1.
		initData();
		initshowrentView(0);
	}
	
	private void initData() {
		cityId=-1;
		sortType=SORT_TYPE_DEFAULT;
		above_value=null;
		prev_view_index=0;
		isCancle=false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of adapter positions: list position 1 opens adapter item 0.
		gotoRentDetail(position - 1);
	}

	@Override
	public void onLeftButtonClick(View view) {
		super.onLeftButtonClick(view);
	}
	
	public void onSearch(View view) {
		Intent intent=new Intent(this, SearchHouseActivity.class);
		// The value 2 here matches the 2 that every list query in the runnable passes to HouseBll.
		intent.putExtra("search_type", 2);
		this.startActivity(intent);
	}
	
	@Override
	public void onDismiss() {
		// When a popup closes without a choice, the highlight goes back to the tab whose list is
		// still shown.
		if(!isPopupListSelected){
			initshowrentView(prev_view_index);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the running request, and isCancle then blocks any message that is already in
		// progress.
		stopLoadingList();
		isCancle=true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 only when the app's city has changed since the last load. Returning
		// with the same city keeps the list and scroll state.
		if(cityId!=app.getCity().getCityId()){
			cityId=app.getCity().getCityId();
			loadFirstPageList(LOADING_FIRST_NEW);
			Log.v(TAG, "cityId="+cityId);
		}
	}
	
	private void initshowrentView(int tabIndex) {
		// Every tab is reset to its normal look first, then the tab at tabIndex is highlighted. Values
		// other than 0, 1 and 2 change nothing.
		switch (tabIndex) {
		case 0:
			mdefabotimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.chute_normal));
			mdefaLiner.setBackgroundDrawable(getResources().getDrawable(R.drawable.sell_dafue_selector_bg));
			mdefaText.setTextColor(getResources().getColor(R.color.gray));
			mrentbotimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.chute_normal));
			mrentaLiner.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_search_bg_normal));
			mrentoutText.setTextColor(getResources().getColor(R.color.gray));
			mrentarrowimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_down_normal));
			mareaLiner.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_search_bg_normal));
			marebotimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.chute_normal));
			mareText.setTextColor(getResources().getColor(R.color.gray));
			marearrimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_down_normal));
			
			mdefabotimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.chute_chose));
			mdefaLiner.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_search_bg_press));
			mdefaText.setTextColor(getResources().getColor(R.color.orange2));
			
			break;
		case 1:
			mdefabotimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.chute_normal));
			mdefaLiner.setBackgroundDrawable(getResources().getDrawable(R.drawable.sell_dafue_selector_bg));
			mdefaText.setTextColor(getResources().getColor(R.color.gray));
			mrentbotimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.chute_normal));
			mrentaLiner.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_search_bg_normal));
			mrentoutText.setTextColor(getResources().getColor(R.color.gray));
			mrentarrowimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_down_normal));
			mareaLiner.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_search_bg_normal));
			marebotimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.chute_normal));
			mareText.setTextColor(getResources().getColor(R.color.gray));
			marearrimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_down_normal));
			
			mrentbotimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.chute_chose));
			mrentaLiner.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_search_bg_press));
			mrentoutText.setTextColor(getResources().getColor(R.color.orange2));
			mrentarrowimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.up_arrow_chose));
			break;
		case 2:
			mdefabotimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.chute_normal));
			mdefaLiner.setBackgroundDrawable(getResources().getDrawable(R.drawable.sell_dafue_selector_bg));
			mdefaText.setTextColor(getResources().getColor(R.color.gray));
			mrentbotimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.chute_normal));
			mrentaLiner.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_search_bg_normal));
			mrentoutText.setTextColor(getResources().getColor(R.color.gray));
			mrentarrowimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_down_normal));
			mareaLiner.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_search_bg_normal));
			marebotimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.chute_normal));
			mareText.setTextColor(getResources().getColor(R.color.gray));
			marearrimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_down_normal));
			
			marebotimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.chute_chose));
			mareaLiner.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_search_bg_press));
			mareText.setTextColor(getResources().getColor(R.color.orange2));
			marearrimg.setBackgroundDrawable(getResources().getDrawable(R.drawable.up_arrow_chose));
			break;
		}
		
	}

	private void loadDefaultList() {
		// Clears both the ordering and the typed minimum, so the runnable takes the
		// SORT_TYPE_DEFAULT query.
		sortType=SORT_TYPE_DEFAULT;
		above_value=null;
		// 加载列表
		loadFirstPageList(LOADING_FIRST_NEW);
	}
	
	private void loadFirstPageList(int action) {
		// 停止之前的计算
		stopLoadingList();
		// Empties the adapter and hides the footer, so old rows are not shown while the new query
		// runs.
		clearListData();
		// 初始化变量
		this.count = 0;
		// The runnable built next copies this page, sortType and above_value, so later changes
		// made on the UI thread do not affect this request.
		pageIndex = 1;
		
		// 开始计算
		mGetRentListRunnable=new GetRentListRunnable(cityId, pageIndex, action,sortType,above_value);
		// Only a fresh load blocks with a dialog; a refresh already shows its own pull-to-refresh
		// indicator.
		if(action==LOADING_FIRST_NEW){
			this.showProgressDialog(this.getString(R.string.commom_loading));
		}
		// A new cached pool runs each first-page request. Next-page requests reuse this pool.
		mExecutorService_List=Executors.newCachedThreadPool();
        mExecutorService_List.execute(mGetRentListRunnable);
	}
	
	private void loadNextPageList() {
		// The runnable asks for the page after the last loaded one, which is counted when it
		// arrives, so a failed page is asked for again.
		mGetRentListRunnable=new GetRentListRunnable(cityId, pageIndex+1,LOADING_NEXTPAGE,sortType,above_value);
		mExecutorService_List.execute(mGetRentListRunnable);
		this.showLoadingFootView();
	}

	private void refresh() {
		// 停止之前的计算
		stopLoadingList();
		// 进行刷新
		loadFirstPageList(LOADING_FIRST_REFRESH);
	}

	private boolean hasNextPage() {
		// Example: count 25 with 10 rows loaded gives true, so the "more" footer is shown. With 25
		// rows loaded it gives false.
		return this.adapter.getCount() < this.count;
	}
	
	/**
	 * A finished runnable is never cleared, so this also runs after a load that has already
	 * completed.
	 */
	private void stopLoadingList() {
		if (this.mGetRentListRunnable != null) {
			// Dropping keeps the old request from writing res or count or sending any message,
			// even if it is already past its start check.
			this.mGetRentListRunnable.drop();
			this.mGetRentListRunnable = null;
			// shutdownNow interrupts the pool's threads. A new pool replaces it at once, so
			// loadNextPageList always has an executor after a first load.
			mExecutorService_List.shutdownNow();
			mExecutorService_List=Executors.newCachedThreadPool();
		}
	}

	private void clearListData() {
		if (this.adapter != null) {
			this.adapter.clear();
			this.adapter.notifyDataSetChanged();
		}
		this.hideFootView();
	}

	private void gotoRentDetail(int position) {
		// The house's sale id is passed to the detail screen under the key "rentid", together with
		// its thumbnail URL.
		Log.i(TAG, "rentid=" + this.adapter.getItem(position).getSaleId());
		Intent intent = new Intent(this, RentDetailActivity.class);
		intent.putExtra("rentid",this.adapter.getItem(position).getSaleId());
		intent.putExtra("thumbImgUrl",this.adapter.getItem(position).getThumbImgUrl());
		this.startActivity(intent);
	}
	
	@Override
	public void onMore(View view) {
		// Runs from the "more" footer and asks for page pageIndex+1 of the current query.
		super.onMore(view);
		// 加载下一页
		loadNextPageList();
		this.showLoadingFootView();
	}

	/**
	 * Copies its query parameters when it is built, so sort or page changes made later on the UI
	 * thread do not alter a request already running. It fills its own res and count, and hands them
	 * to the outer fields only when it was not dropped.
	 */
	private class GetRentListRunnable implements Runnable {
		// 本次请求的结果，没被丢弃时才交给界面
		private ArrayList<House> res;
		/**
		 * Total reported by HouseBll. A negative value means a parse failure, zero means no data,
		 * and a positive value means results.
		 */
		private int count;
		private int cityId;
		private int page;
		private int action;
		private int sortType;
		private String value;
		/**
		 * Set from the UI thread by drop. It is checked before the query starts, before results
		 * are published, and on every sendMessage.
		 */
		private boolean isDrop;

		public GetRentListRunnable(int cityId, int page, int action,int sortType,String value) {
			this.cityId = cityId;
			this.page = page;
			this.action = action;
			this.sortType=sortType;
			this.value=value;
			isDrop = false;
		}

		public void drop() {
			this.isDrop = true;
		}

		public void run() {
			// A runnable dropped before it starts makes no request and sends nothing.
			if (!this.isDrop) {
				res = new ArrayList<House>();
				try {
					// Every branch passes the copied city, page and this run's res. An unknown
					// sortType leaves count at 0, which is then reported as DATA_NULL.
					switch (sortType) {
					case SORT_TYPE_DEFAULT:
						count = HouseBll.getNewSaleList(this.cityId, 2, 0, page, res);
						break;
					case SORT_TYPE_PRICE_ASC:
						count=HouseBll.getSearchList(this.cityId,2,null,0,0, 0, null, null, null, 0, null, 5, null, page, res);
						break;
					case SORT_TYPE_PRICE_DESC:
						count=HouseBll.getSearchList(this.cityId,2,null,0,0, 0, null, null, null, 0, null, 6, null, page, res);
						break;
					case SORT_TYPE_PRICE_ABOVE:
						// The typed minimum is sent as a range with a fixed upper bound, e.g.
						// "800" gives "800-5000". It uses the same ordering argument as
						// SORT_TYPE_PRICE_ASC.
						count=HouseBll.getSearchList(this.cityId,2,null,0,0, 0, null, value+"-5000", null, 0, null, 5, null, page, res);
						break;
					case SORT_TYPE_AREA_ASC:
						count=HouseBll.getSearchList(this.cityId,2,null,0,0, 0, null, null, null, 0, null, 3, null, page, res);
						break;
					case SORT_TYPE_AREA_DESC:
						count=HouseBll.getSearchList(this.cityId,2,null,0,0, 0, null, null, null, 0, null, 4, null, page, res);
						break;
					case SORT_TYPE_AREA_ABOVE:
						// The area minimum works the same way with an upper bound of 1000, e.g.
						// "60" gives "60-1000".
						count=HouseBll.getSearchList(this.cityId,2,null,0,0, 0, null, null, value+"-1000", 0, null, 5, null, page, res);
						break;
					default:
						break;
					}
					
					if (count < 0) {
						sendMessage(this.isDrop, ActionResult.DATA_ERROR,this.action);
						Log.e(TAG, "解析错误");
					}else if (count == 0) {
						sendMessage(this.isDrop, ActionResult.DATA_NULL,this.action);
					} else {
						// Results are published before SUCCESS is sent, so onHandleMessage reads
						// this run's res and count, not those of an earlier request.
						if (!this.isDrop) {
							RentOutActivity.this.res = res;
							RentOutActivity.this.count = count;
						}
						sendMessage(this.isDrop, ActionResult.SUCCESS,this.action);
					}
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(this.isDrop, ActionResult.NET_ERROR, this.action);
					Log.e(TAG, "网络错误");
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					sendMessage(this.isDrop, ActionResult.DATA_ERROR, this.action);
					Log.e(TAG, "解析错误");
				} catch (ParseException e) {
					e.printStackTrace();
					sendMessage(this.isDrop, ActionResult.DATA_ERROR, this.action);
					Log.e(TAG, "解析错误");
				} catch (InterfaceErrorException e) {
					e.printStackTrace();
					sendMessage(this.isDrop, ActionResult.INTERFACE_ERROR, this.action);
					Log.e(TAG, "接口错误");
				}
				
			}
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// msg.what is the result code and msg.arg1 is the loading kind. Each pair decides which of
		// the dialog, pull-to-refresh indicator and footer to close or show.
		switch (msg.what) {
		case ActionResult.SUCCESS:
			switch (msg.arg1) {
			case LOADING_FIRST_NEW:
				// A fresh load replaces the adapter's data. The footer was hidden by
				// clearListData, so it is only shown here when more pages exist.
				this.adapter.setData(res);
				mCustomListView.setAdapter(adapter);
				if (this.hasNextPage()) {
					this.showMoreFootView();
				}
				this.hideProgressDialog();
				mCustomListView.refreshComplete();
				break;
			case LOADING_FIRST_REFRESH:
				// This appends to an adapter that loadFirstPageList has just emptied, so the list
				// holds only page 1.
				this.adapter.addData(res);
				this.adapter.notifyDataSetChanged();
				mCustomListView.refreshComplete();
				if (this.hasNextPage()) {
					this.showMoreFootView();
				} else {
					this.hideFootView();
				}
				break;
			case LOADING_NEXTPAGE:
				// The page counter advances only here, on a successful next page. Failed pages
				// therefore leave it unchanged.
				this.pageIndex++;
				this.adapter.addData(res);
				this.adapter.notifyDataSetChanged();
				if (this.hasNextPage()) {
					this.showMoreFootView();
				} else {
					this.hideFootView();
				}
				break;
			case LOADING_IMAGE:
				this.adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			break;
		case ActionResult.NET_ERROR:
			switch (msg.arg1) {
			case LOADING_FIRST_NEW:
				this.hideProgressDialog();
				this.showError_netError();
				break;
			case LOADING_FIRST_REFRESH:
				mCustomListView.refreshComplete();
				this.showError_netError();
				break;
			case LOADING_NEXTPAGE:
				// A failed next page puts the "more" footer back so the user can retry. pageIndex
				// has not moved on, so the retry asks for the same page.
				this.showMoreFootView();
				this.showError_netError();
				break;
			default:
				break;
			}
			break;
		case ActionResult.DATA_NULL:
			switch (msg.arg1) {
			case LOADING_FIRST_NEW:
				this.hideProgressDialog();
				this.showError_dateNull();
				break;
			case LOADING_FIRST_REFRESH:
				mCustomListView.refreshComplete();
				this.showError_dateNull();
				break;
			case LOADING_NEXTPAGE:
				// An empty next page means there is nothing more, so the footer is removed instead
				// of being offered again.
				this.hideFootView();
				break;
			default:
				break;
			}
			break;
		case ActionResult.DATA_ERROR:
			switch (msg.arg1) {
			case LOADING_FIRST_NEW:
				this.hideProgressDialog();
				// A parse error shows the same message as an empty result.
				this.showError_dateNull();
				break;
			case LOADING_FIRST_REFRESH:
				mCustomListView.refreshComplete();
				this.showError_dateNull();
				break;
			case LOADING_NEXTPAGE:
				this.showMoreFootView();
				this.showError_dateNull();
				break;
			default:
				break;
			}
			break;
		case ActionResult.INTERFACE_ERROR:
			switch (msg.arg1) {
			case LOADING_FIRST_NEW:
				this.hideProgressDialog();
				this.showError_dataError();
				break;
			case LOADING_FIRST_REFRESH:
				mCustomListView.refreshComplete();
				this.showError_dataError();
				break;
			case LOADING_NEXTPAGE:
				this.showMoreFootView();
				this.showError_dataError();
				break;
			default:
				break;
			}
			break;
		}
	}
	
	private void sendMessage(boolean isDrop, int what, int arg1) {
		// isDrop is the runnable's own flag at the moment of the call. Messages are discarded
		// after onDestroy or once the runnable has been dropped.
		if (!this.isCancle && !isDrop) {
			this.sendMessage(what, arg1);
		}
	}
	
	@Override
	protected void onProgressDialogDismiss() {
		super.onProgressDialogDismiss();
		// Closing the loading dialog cancels the request, so a late result cannot fill the list
		// afterwards.
		this.stopLoadingList();
	}
	
	private void showPriceSelectList(View view) {
		// The popup is built once and reused; later calls only reset the selection flag and show
		// it again.
		if (this.popupList_priceSelectList == null) {
			this.popupList_priceSelectList = PopupListFactory.createPopupList_Center(this,PopupListFactory.STYLE_WHITE);
			SimpleAdapter mSimpleAdapter = new SimpleAdapter(this,getData(), R.layout.i_popup_list_price_item,
					new String[] { "text" }, new int[] { R.id.mTextView });
			this.popupList_priceSelectList.setAdapter(mSimpleAdapter);
			this.popupList_priceSelectList.setTitleVisibility(false);
			this.popupList_priceSelectList.setListWidth(this,150);

			View other=LayoutInflater.from(this).inflate(R.layout.c_price_input_layout, null);
			mEditText_priceMin=(EditText)other.findViewById(R.id.ExitText_min);
			TextView unit=(TextView)other.findViewById(R.id.TextView_min_unit);
			unit.setText(R.string.unit_yuan_everymonth);
			Button button_sort=(Button)other.findViewById(R.id.Button_sort);
			button_sort.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Non-empty text switches to the minimum-price query. Empty text only shows a
					// toast and leaves the sort and list as they are.
					above_value=mEditText_priceMin.getText().toString();
					if(above_value.length()>0){
						// Both flags are set before dismiss, so onDismiss sees a choice and keeps
						// the price tab highlighted.
						prev_view_index = next_view_index;
						isPopupListSelected = true;
						sortType=SORT_TYPE_PRICE_ABOVE;
						popupList_priceSelectList.dismiss();
						loadFirstPageList(LOADING_FIRST_NEW);
					}else{
						Toast.makeText(getContext(), "请输入正确的数字", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			this.popupList_priceSelectList.addOtherView(other);
			this.popupList_priceSelectList
					.setOnPopupListItemClickListener(new PopupListFactory.OnPopupListItemClickListener() {
						@Override
						public void onPopupListItemClick(
								AdapterView<?> parent, View view,
								int position, long id) {
							// Entry order follows getData: 0 is high-to-low, giving PRICE_DESC,
							// and 1 is low-to-high, giving PRICE_ASC. Any other position returns
							// early and changes nothing.
							switch (position) {
							case 0:
								sortType=SORT_TYPE_PRICE_DESC;
								break;
							case 1:
								sortType=SORT_TYPE_PRICE_ASC;
								break;
							default:
								return;
							}
							prev_view_index = next_view_index;
							isPopupListSelected = true;
							popupList_priceSelectList.dismiss();
							loadFirstPageList(LOADING_FIRST_NEW);
						}
					});
			this.popupList_priceSelectList.setOnDismissListener(this);
		}
		this.isPopupListSelected = false;
		this.popupList_priceSelectList.showAsDropDown(view, -50, 5);
	}
	
	private List<Map<String, String>> getData() {
		// Both popups share these two rows, under the "text" key that their SimpleAdapters map to
		// R.id.mTextView. Index 0 is always the descending choice.
		List<Map<String, String>> data_list = new ArrayList<Map<String, String>>();

		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("text", "从高到低");
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("text", "从低到高");

		data_list.add(map1);
		data_list.add(map2);
		return data_list;
	}
	
	private void showAreaSelectList(View view) {
		if (this.popupList_araeSelectList == null) {
			// Built like the price popup but anchored with the right-hand factory method, and
			// without the minimum input view.
			this.popupList_araeSelectList = PopupListFactory.createPopupList_Right(this,PopupListFactory.STYLE_WHITE);
			SimpleAdapter mSimpleAdapter = new SimpleAdapter(this,getData(), R.layout.i_popup_list_price_item,
					new String[] { "text" }, new int[] { R.id.mTextView });
			this.popupList_araeSelectList.setAdapter(mSimpleAdapter);
			this.popupList_araeSelectList.setTitleVisibility(false);
			this.popupList_araeSelectList.setListWidth(this,150);
			this.popupList_araeSelectList
					.setOnPopupListItemClickListener(new PopupListFactory.OnPopupListItemClickListener() {
						@Override
						public void onPopupListItemClick(
								AdapterView<?> parent, View view,
								int position, long id) {
							// Index 0 gives AREA_DESC and index 1 gives AREA_ASC, matching the row
							// order from getData.
							switch (position) {
							case 0:
								sortType=SORT_TYPE_AREA_DESC;
								break;
							case 1:
								sortType=SORT_TYPE_AREA_ASC;
								break;
							default:
								return;
							}
							prev_view_index = next_view_index;
							isPopupListSelected = true;
							popupList_araeSelectList.dismiss();
							loadFirstPageList(LOADING_FIRST_NEW);
						}
					});
			this.popupList_araeSelectList.setOnDismissListener(this);
		}
		this.isPopupListSelected = false;
		this.popupList_araeSelectList.showAsDropDown(view, -20, 5);
	}
}
