/*
 * Shows the districts of the current city as a tappable list with a none row in front, loading
 * them on a background thread. GetAreaRunnable stores the fetched list in res and reports an
 * ActionResult code, and onHandleMessage copies res into area_list and builds one row view per
 * entry, each view id being its list index. A tap on row 0 returns result code -2; for city 1 any
 * other tap opens SearchHouseRoadSelectorActivity and relays its result with areaName added, while
 * other cities return the district at once. isCancle, set in onDestroy, keeps late results from
 * touching the views.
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
import com.zenvilor.model.Area;
import com.zenvilor.util.ActionResult;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class SearchHouseAreaSelectorActivity extends BaseActivity implements
		OnClickListener {
	private LayoutInflater inflater;
	private ScrollView mScrollView;
	private LinearLayout mLinearLayout_Loading, mLinearLayout_ScrollView;

	private boolean isCancle;
	private GetAreaRunnable mGetAreaRunnable;

	/**
	 * res is written by the worker thread and read in onHandleMessage; area_list is what the rows
	 * show, with the none entry at index 0 once showData has run.
	 */
	private ArrayList<Area> area_list, res;
	private String areaName;

	/**
	 * arrow_visibility shows the row arrow only for city 1, where a tap leads on to a road list.
	 */
	private int cityId, arrow_visibility;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_search_house_road_selector_layout);

		inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.TextView_title)).setText("区域");
		mScrollView = (ScrollView) findViewById(R.id.ScrollView);
		mLinearLayout_Loading = (LinearLayout) findViewById(R.id.LinearLayout_Loading);
		mLinearLayout_ScrollView = (LinearLayout) findViewById(R.id.LinearLayout_inScrollView);

		cityId = app.getCity().getCityId();
		if (cityId != 1) {
			arrow_visibility = View.GONE;
		} else {
			arrow_visibility = View.VISIBLE;
		}
		isCancle = false;
		// On a fresh instance area_list is null, so loading starts; the list fills only when the
		// result message arrives.
		if (area_list == null) {
			area_list = new ArrayList<Area>();
			loadAreaList();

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
		// View ids are list indexes and showData puts the none entry at 0, so id 0 is the none
		// row.
		if (v.getId() == 0) {
			// 选择了“不限”
			setResult(-2);
			finish();
		} else {
			Area area = area_list.get(v.getId());
			areaName = area.getAreaName();

			// For cities other than 1 the area id is returned as roadId and the name as both
			// names, so the caller treats the district like a road.
			if (cityId == 1) {
				Intent intent = new Intent(this,
						SearchHouseRoadSelectorActivity.class);
				intent.putExtra("areaId", area.getAreaId());
				startActivityForResult(intent, 1);
			} else {

				Intent intent = new Intent();
				intent.putExtra("roadId", area.getAreaId());
				intent.putExtra("roadName", areaName);
				intent.putExtra("areaName", areaName);

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * 加载行政区数据
	 */
	private void loadAreaList() {
		mGetAreaRunnable = new GetAreaRunnable(cityId);
		new Thread(mGetAreaRunnable).start();
	}

	private class GetAreaRunnable implements Runnable {
		private int cityId;

		public GetAreaRunnable(int cityId) {
			this.cityId = cityId;
		}

		@Override
		public void run() {
			try {
				res = CityAreaBll.getAreaList(cityId);
				// Only success is gated here; error codes are sent anyway and then dropped by the
				// isCancle check in onHandleMessage.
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
		if (requestCode == 1
				&& resultCode == RESULT_OK) {

			// The road picker supplies roadId and roadName; adding areaName here gives the caller
			// all three extras.
			data.putExtra("areaName", areaName);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 显示数据
	 */
	private void showData() {
		mScrollView.setVisibility(View.VISIBLE);

		// 添加“不限”选项
		area_list.add(0, createNoneItem());

		// With only the none entry, e.g. after a network error, one single-style row with id 0 is
		// shown; otherwise index 0 uses the top layout, the last index the bottom one and the rest
		// the center one.
		int count = area_list.size();
		if (count == 1) {
			mLinearLayout_ScrollView.addView(createSingleItemView());
		} else {
			for (int i = 0; i < count; i++) {
				mLinearLayout_ScrollView.addView(createItemView(i));
			}
		}
	}

	/**
	 * 创建“不限”选项，地区选择中特有的
	 * 
	 * @return
	 */
	private Area createNoneItem() {
		// Only the name is set; the entry's id is never read, because onClick handles id 0 before
		// any lookup.
		Area none = new Area();
		none.setAreaName(getString(R.string.search_value_none));
		return none;
	}

	/**
	 * 创建选项视图，箭头是否显示取决于城市
	 * 
	 * @param index
	 * @return
	 */
	private View createItemView(int index) {
		View view;
		if (index == 0) {
			view = inflater.inflate(R.layout.c_popup_item_top, null);
		} else if (index == area_list.size() - 1) {
			view = inflater.inflate(R.layout.c_popup_item_bottom, null);
		} else {
			view = inflater.inflate(R.layout.c_popup_item_center, null);
		}
		view.setId(index);
		((TextView) view.findViewById(R.id.TextView)).setText(area_list.get(index).getAreaName());
		view.findViewById(R.id.ImageView).setVisibility(arrow_visibility);

		view.setOnClickListener(this);

		return view;
	}

	/**
	 * 创建单选项视图，即区域列表中仅有一个选项的时候，布局要用单选项布局
	 * 
	 * @return
	 */
	private View createSingleItemView() {
		View view = inflater.inflate(R.layout.c_popup_item_single, null);
		view.setId(0);
		((TextView) view.findViewById(R.id.TextView)).setText(area_list.get(0).getAreaName());
		view.setOnClickListener(this);
		return view;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (!isCancle) {
			switch (msg.what) {
			case ActionResult.NET_ERROR:
				showError_netError();
				// Errors still call showData, so the none row is offered and the user can clear
				// the area filter.
				showData();
				break;
			case ActionResult.DATA_ERROR:
				showError_dateNull();
				showData();
				break;

			case ActionResult.SUCCESS:

				// An empty result shows the no-data message but still builds the none row.
				if (res.size() == 0) {
					showError_dateNull();
				}
				area_list.clear();
				area_list.addAll(res);
				showData();
				break;
			}
			mLinearLayout_Loading.setVisibility(View.GONE);
		}
	}

}
