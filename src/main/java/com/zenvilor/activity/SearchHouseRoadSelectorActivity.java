/*
 * Lists the roads of one district, whose id arrives as the areaId extra, loading them on a
 * background thread and returning the tapped road's id and name with RESULT_OK. GetRoadRunnable
 * stores the fetched list in res and reports an ActionResult code; onHandleMessage copies res into
 * road_list and builds one row per road, using the list index as the view id that onClick reads
 * back. Unlike the area list there is no none row and no arrow. isCancle, set in onDestroy, keeps
 * late results from reaching the views.
 */
package com.zenvilor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvilor.bll.CityAreaBll;
import com.zenvilor.main.R;
import com.zenvilor.model.Road;
import com.zenvilor.util.ActionResult;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class SearchHouseRoadSelectorActivity extends BaseActivity implements
		OnClickListener {
	private LayoutInflater inflater;
	private ScrollView mScrollView;
	private LinearLayout mLinearLayout_Loading, mLinearLayout_ScrollView;

	private boolean isCancle;
	private GetRoadRunnable mGetRoadRunnable;

	private ArrayList<Road> road_list, res;
	private int areaId;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_search_house_road_selector_layout);

		inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.TextView_title)).setText("路段");
		mScrollView = (ScrollView) findViewById(R.id.ScrollView);
		mLinearLayout_Loading = (LinearLayout) findViewById(R.id.LinearLayout_Loading);
		mLinearLayout_ScrollView = (LinearLayout) findViewById(R.id.LinearLayout_inScrollView);

		// A missing extra gives areaId 0, which is passed to CityAreaBll.getRoadList unchanged.
		areaId = getIntent().getIntExtra("areaId", 0);
		isCancle = false;
		if (road_list == null) {
			road_list = new ArrayList<Road>();
			loadRoadList();

		} else {
			showData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isCancle = true;
	}

	@Override
	public void onClick(View v) {
		// The view id is the road_list index set by createItemView or createSingleItemView.
		Road road = road_list.get(v.getId());

		Intent intent = new Intent();
		intent.putExtra("roadId", road.getRoadId());
		intent.putExtra("roadName", road.getRoadName());

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 加载路段数据
	 */
	private void loadRoadList() {
		mGetRoadRunnable = new GetRoadRunnable(areaId);
		new Thread(mGetRoadRunnable).start();
	}

	private class GetRoadRunnable implements Runnable {
		private int areaId;

		public GetRoadRunnable(int areaId) {
			this.areaId = areaId;
		}

		@Override
		public void run() {
			try {
				res = CityAreaBll.getRoadList(areaId);
				// Only success is gated here; error codes are filtered later by the isCancle check
				// in onHandleMessage.
				if (!isCancle) {
					sendMessage(ActionResult.SUCCESS);
				}
			} catch (IOException e) {
				sendMessage(ActionResult.NET_ERROR);
			} catch (XmlPullParserException e) {
				sendMessage(ActionResult.DATA_ERROR);
			}
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void finish(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result for request code 1 is passed up as this screen's own result, and the
		// screen closes.
		if (requestCode == 1
				&& resultCode != RESULT_OK) {
			setResult(resultCode);
			finish();
		}
	}

	/**
	 * 显示数据
	 */
	private void showData() {
		mScrollView.setVisibility(View.VISIBLE);

		int count = road_list.size();

		// A single road gets the single-row layout; two roads give a top and a bottom row, and
		// more roads add center rows between them.
		if (count == 1) {
			mLinearLayout_ScrollView.addView(createSingleItemView());
		} else {
			for (int i = 0; i < count; i++) {
				mLinearLayout_ScrollView.addView(createItemView(i));
			}
		}
	}

	/**
	 * 创建选项视图，不带箭头
	 * 
	 * @param index
	 * @return
	 */
	private View createItemView(int index) {
		View view;
		if (index == 0) {
			view = inflater.inflate(R.layout.c_popup_item_top, null);
		} else if (index == road_list.size() - 1) {
			view = inflater.inflate(R.layout.c_popup_item_bottom, null);
		} else {
			view = inflater.inflate(R.layout.c_popup_item_center, null);
		}
		view.setId(index);
		((TextView) view.findViewById(R.id.TextView)).setText(road_list.get(
				index).getRoadName());
		view.findViewById(R.id.ImageView).setVisibility(View.GONE);

		view.setOnClickListener(this);

		return view;
	}

	/**
	 * 创建单选项视图，即路段列表中仅有一个选项的时候，布局要用单选项布局
	 * 
	 * @return
	 */
	private View createSingleItemView() {
		View view = inflater.inflate(R.layout.c_popup_item_single, null);
		view.setId(0);
		((TextView) view.findViewById(R.id.TextView)).setText(road_list.get(0)
				.getRoadName());
		view.setOnClickListener(this);
		return view;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (!isCancle) {
			switch (msg.what) {
			// Error cases show a message but add no rows, since showData is not called.
			case ActionResult.NET_ERROR:
				showError_netError();
				break;
			case ActionResult.DATA_ERROR:
				showError_dateNull();
				break;

			case ActionResult.SUCCESS:
				// An empty result skips showData, so no rows are added and only the no-data
				// message appears; the loading panel is hidden either way.
				if (res.size() > 0) {
					road_list.clear();
					road_list.addAll(res);
					showData();
				} else {
					showError_dateNull();
				}
				break;
			}
			mLinearLayout_Loading.setVisibility(View.GONE);
		}
	}

}
