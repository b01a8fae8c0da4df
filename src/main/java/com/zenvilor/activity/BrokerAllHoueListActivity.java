/*
 * Shows a broker's published houses as a paged list; the broker id and the kind of list (sale,
 * rent or other) come from the launching intent. Each page is fetched on a cached thread pool, and
 * the result code is posted through the activity's message handler. On the UI thread,
 * onHandleMessage appends the page, updates the adapter and decides whether the "more" footer
 * shows. currentPageIndex, recordCount and isCancle are shared across these steps. Pull-to-refresh
 * restarts at page one and onMore requests the next page; pausing, destroying, cancelling the
 * dialog and timing out each lead to stop().
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvilor.adapter.CommonHouseListAdapter;
import com.zenvilor.bll.BrokerAllHouseBll;
import com.zenvilor.log.Log;
import com.zenvilor.main.R;
import com.zenvilor.model.House;
import com.zenvilor.util.ActionResult;
import com.zenvilor.util.Constants;
import com.zenvilor.view.CustomListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 经纪人发布房源列表
 * 
 */
public class BrokerAllHoueListActivity extends BaseListActivity implements
		CustomListView.OnRefreshListener, AdapterView.OnItemClickListener {

	private final String tag = "BrokerAllHoueListActivity";
	private String uid = "0";
	/**
	 * 1 selects the sale title and sale detail screen, 2 the rent ones; any other value gets a
	 * generic title, and row clicks do nothing.
	 */
	private int type = 1;

	private ArrayList<House> lHouseList;
	private CommonHouseListAdapter mBrokerHouseListAdapter;
	private int AreaID = 0;
	private int PicCount = 0;
	/**
	 * One-based index of the page last requested; onMore raises it before the request is sent.
	 */
	private int currentPageIndex = 1;
	/**
	 * Total reported by the server; the background fetch sets it before posting SUCCESS, so
	 * haveMoreData reads the current total.
	 */
	private int recordCount = 0;
	/**
	 * Set by stop() and cleared again only in onRefresh; onHandleMessage weighs it together with
	 * isFinishing().
	 */
	private boolean isCancle = false;
	private ExecutorService mExecutorService = null;
	private CustomListView customListView = null;

	@Override
	protected Context getContext() {
		return this;
	}

	// ////////////////////////////初始化//////////////////////////////////////////////
	@Override
	protected void init() {
		setContentView(R.layout.m_broker_all_house_layout);
		// The spinner stays until a SUCCESS message, or until an error path calls
		// hideProgressDialog through stop().
		showProgressDialog("", Constants.TIMEOUT_MIDDLE);
		initParameter();
		getHouseList(currentPageIndex);
	}

	private void initParameter() {
		// getIntExtra falls back to 0 when "type" is absent, which picks the generic title;
		// getStringExtra returns null when "uid" is absent, replacing the "0" default.
		type = getIntent().getIntExtra("type", 0);
		uid = getIntent().getStringExtra("uid");
		// The caller's own figure, shown at once, separate from the recordCount the server sends
		// later.
		int count = getIntent().getIntExtra("count", 0);
		TextView counttv = (TextView) findViewById(R.id.TextView_count);
		counttv.setVisibility(View.VISIBLE);
		counttv.setText(count + "");
		switch (type) {
		case 1:
			setTitleText(getString(R.string.broker_all_list_sale));
			break;
		case 2:
			setTitleText(getString(R.string.broker_all_list_rent));
			break;
		default:
			setTitleText(getString(R.string.broker_all_list_commom));
			break;
		}

		// Each fetched page is added to this list on the UI thread (message 100), and the adapter
		// is given this list on page one.
		lHouseList = new ArrayList<House>();
		// stop() and onRefresh replace this pool after shutdownNow, because an executor that has
		// been shut down rejects new tasks.
		mExecutorService = Executors.newCachedThreadPool();
		mBrokerHouseListAdapter = new CommonHouseListAdapter(getContext());

		customListView = (CustomListView) getListView();
		customListView.setAdapter(mBrokerHouseListAdapter);
		// CustomListView calls back onRefresh and onMore through this listener.
		customListView.setonRefreshListener(this);
		customListView.setOnItemClickListener(this);
		Log.d(tag, "uid=" + uid + ",type=" + type);
	}

	// //////////////////网络操作/////////////////////////////////////////////////
	private void getHouseList(final int pageIndex) {
		// Runs on a pool thread and touches no views; every outcome reaches the UI thread through
		// sendMessage.
		mExecutorService.execute(new Thread() {
			@Override
			public void run() {
				// 本页先放进自己的列表，由界面线程加到适配器的列表里，列表不在后台改动
				ArrayList<House> page = new ArrayList<House>();
				try {
					// Returns the total record count, or a negative ActionResult code; only
					// DATA_NULL and INTERFACE_ERROR are tested, so any other value is kept as a
					// count.
					recordCount = BrokerAllHouseBll
							.getBrokerRecommendHouseList(uid, type, PicCount,
									AreaID, Constants.PAGE_SIZE, pageIndex,
									page);

					// 返回值为负数时表示无数据或数据错误
					if (recordCount == ActionResult.DATA_NULL) {
						sendMessage(ActionResult.DATA_NULL);
						return;
					} else if (recordCount == ActionResult.INTERFACE_ERROR) {
						sendMessage(ActionResult.INTERFACE_ERROR);
						return;
					}
				} catch (IOException e1) {
					// I/O failure maps to NET_ERROR and parse failure to INTERFACE_ERROR; each
					// early return keeps the page out of lHouseList.
					sendMessage(ActionResult.NET_ERROR);
					return;
				} catch (XmlPullParserException e1) {
					sendMessage(ActionResult.INTERFACE_ERROR);
					return;
				}
				Log.i(tag, "Get Type=" + type + " house success!");
				// The page travels inside the message, so the UI thread appends exactly this
				// request's rows.
				sendMessage(ActionResult.SUCCESS, pageIndex, page);
			}
		});
	}

	/**
	 * Page one gives the adapter the freshly cleared list and resets the pull-down header.
	 */
	private void onFirstPage() {
		if (mBrokerHouseListAdapter != null) {
			mBrokerHouseListAdapter.setData(lHouseList);
			mBrokerHouseListAdapter.notifyDataSetChanged();
		}
		if (customListView != null) {
			customListView.refreshComplete();// 刷新后恢复headview
		}
	}

	private void onNextPage() {
		if (mBrokerHouseListAdapter != null) {
			mBrokerHouseListAdapter.notifyDataSetChanged();
		}
	}

	private boolean haveMoreData() {
		// With a page size of 10 and recordCount 25: page 2 gives 20 < 25, so the footer offers
		// more; page 3 gives 30, which is not below 25, so it hides.
		if ((currentPageIndex * Constants.PAGE_SIZE) < recordCount)
			return true;
		else
			return false;
	}

	/** 关闭线程池、关闭时钟 */
	private void stop() {
		hideProgressDialog();// 取消转圈
		isCancle = true;
		if (mExecutorService != null) {
			// shutdownNow interrupts running fetches and drops queued ones; the new pool lets a
			// later refresh or page request run.
			mExecutorService.shutdownNow();// 关闭线程池
			mExecutorService = Executors.newCachedThreadPool();

		}
	}

	// ----------加载更多方法----------------------------------------------------
	@Override
	public void onRefresh() {
		// Index, shared list and adapter are emptied before page one is requested, so the SUCCESS
		// handler takes the onFirstPage branch.
		currentPageIndex = 1;
		if (lHouseList != null) {
			lHouseList.clear();
		}
		if (mBrokerHouseListAdapter != null) {
			mBrokerHouseListAdapter.clear();
			mBrokerHouseListAdapter.notifyDataSetChanged();
		}
		if (mExecutorService != null) {
			// Replacing the pool interrupts fetches still running for the old list.
			mExecutorService.shutdownNow();// 关闭线程池
			mExecutorService = Executors.newCachedThreadPool();
		}
		hideFootView();
		// Lets onHandleMessage apply results again after an earlier stop().
		isCancle = false;
		getHouseList(currentPageIndex);
	}

	@Override
	public void onMore(View view) {
		showLoadingFootView();
		// Because the index is above 1 by the time SUCCESS arrives, the handler takes onNextPage.
		currentPageIndex++;
		getHouseList(currentPageIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Subtracts one for the list's header row, so position 1 maps to element 0.
		House selectRow = lHouseList.get(position - 1);
		switch (type) {
		case 1:
			intent.setClass(this, SaleDetailActivity.class);
			intent.putExtra("saleid", selectRow.getSaleId());
			intent.putExtra("thumbImgUrl", selectRow.getThumbImgUrl());
			startActivity(intent);
			break;
		case 2:
			intent.setClass(this, RentDetailActivity.class);
			// The rent screen also takes its id from getSaleId().
			intent.putExtra("rentid", selectRow.getSaleId());
			intent.putExtra("thumbImgUrl", selectRow.getThumbImgUrl());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 消息队列
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Results are skipped only when the activity is finishing and stop() has already run.
		if (!isFinishing() || !isCancle) {
			switch (msg.what) {
			case ActionResult.INTERFACE_ERROR: // 数据错误
				// Each error case stops the pool and hides the spinner before showing its error
				// view.
				stop();
				showError_dataError();
				break;
			// 超时操作，如果某个操作超过设定的时间未完成，那么会调用这个函数，用于释放资源，比如网络连接等
			case ActionResult.NET_SLOW_ERROR:
				stop();
				showError_netSlowAndTryAgain();
				break;
			case ActionResult.DATA_NULL:// 数据为空
				stop();
				showError_dateNull();
				break;
			case ActionResult.NET_ERROR:// 网络中断
				stop();
				showError_netError();
				break;
			case ActionResult.SUCCESS:// 获取列表成功
				hideProgressDialog();
				// The page joins the list here; page one hands the list to the adapter, later pages
				// only notify, because the adapter already holds the list.
				lHouseList.addAll((ArrayList<House>) msg.obj);
				if (currentPageIndex == 1)
					onFirstPage();
				else
					onNextPage();
				if (haveMoreData()) {
					showMoreFootView();
				} else {
					hideFootView();
				}
				break;
			case ActionResult.GET_IMAGE_SUCCESS:// 更新界面
				// Only redraws the rows; the list's contents are unchanged.
				mBrokerHouseListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop();
	}

	@Override
	protected void onProgressDialogCancle() {
		super.onProgressDialogCancle();
		stop();
		// Cancelling the spinner leaves the screen altogether.
		finish();
	}

	@Override
	protected void onTimeOut() {
		super.onTimeOut();
		// Sends the timeout through the handler, so it takes the same stop-and-error path as the
		// other failures.
		sendMessage(ActionResult.NET_SLOW_ERROR);
	}

}
