/*
 * Lists the houses in HouseHistoryDB, using the favorites layout, and lets the user select several
 * and delete them. The rows are read once in initData and afterwards change only through delete. A
 * long press opens check mode, where clicks toggle checkboxes, the right button asks for
 * confirmation, and the left button or Back leaves the mode. Outside check mode a click opens the
 * sale or rent detail page.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvilor.adapter.CommonMultiCheckHouseListAdapter;
import com.zenvilor.db.HouseHistoryDB;
import com.zenvilor.main.R;
import com.zenvilor.model.House;
import com.zenvilor.util.AppInfo;

import java.util.ArrayList;

/**
 * 房源历史记录
 *
 */
public class HouseHistoryListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ListView mListView;
	private LinearLayout mLinearLayout;

	private HouseHistoryDB db;// 房源历史记录数据库

	private CommonMultiCheckHouseListAdapter adapter;
	/**
	 * The selection taken when the right button is pressed, which the dialog's onYes then deletes.
	 */
	private ArrayList<House> checkedHouse;

	/**
	 * Pixel values for 10dp left and right and 8dp top; the right padding is 0 while check mode is
	 * open.
	 */
	private int padding_left;
	private int padding_right;
	private int padding_top;

	/**
	 * alreadyOpen lasts from the long press that opens check mode to the next item click;
	 * isShowCheck is true while checkboxes are shown.
	 */
	private boolean alreadyOpen;
	private boolean isShowCheck;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_list_house_favorite_layout);
		initData();
		initWidget();
	}

	private void initData() {
		db = new HouseHistoryDB(this);
		adapter = new CommonMultiCheckHouseListAdapter(this,
				db.getAllHistory());

		padding_left = AppInfo.dip2px(this, 10);
		padding_right = AppInfo.dip2px(this, 10);
		padding_top = AppInfo.dip2px(this, 8);

		isShowCheck = false;
	}

	private void initWidget() {
		setTitleText(this.getString(R.string.more_history));
		setRightButtonText(this.getString(R.string.commom_delete));

		mListView = getListView();
		mLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout_list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	private void showCheckList(int position) {
		adapter.showCheckBox();
		adapter.setChecked(position, true);
		adapter.notifyDataSetChanged();
		setRightButtonVisibility(true);
		mLinearLayout.setPadding(padding_left, padding_top, 0, 0);
		alreadyOpen = true;
		isShowCheck = true;
	}

	private void cancleCheckList() {
		adapter.hideCheckBox();
		adapter.notifyDataSetChanged();
		setRightButtonVisibility(false);
		mLinearLayout.setPadding(padding_left, padding_top, padding_right, 0);
		isShowCheck = false;
	}

	private BaseActivity.OnDialogButtonClickListener onDialogButtonClickListener = new BaseActivity.OnDialogButtonClickListener() {
		@Override
		public void onYes() {
			delete();
		}

		@Override
		public void onNo() {

		}
	};

	private void delete() {
		// The adapter loses the rows and check mode closes only if the database delete succeeded;
		// otherwise a toast is shown and the selection stays.
		if (db.deleteHistory(checkedHouse)) {
			adapter.deleteItems(checkedHouse);
			adapter.notifyDataSetChanged();
			cancleCheckList();
		} else {
			Toast.makeText(this, this.getString(R.string.common_delete_fail), Toast.LENGTH_SHORT).show();
		}
	}

	private void gotoDetail(int position) {
		House house = adapter.getItem(position);
		Intent intent = new Intent();
		// Type 1 goes to the sale detail under "saleid" and type 2 to the rent detail under
		// "rentid", both with getSaleId.
		switch (house.getType()) {
		case 1:
			intent.setClass(getContext(), SaleDetailActivity.class);
			intent.putExtra("saleid", house.getSaleId());
			break;
		case 2:
			intent.setClass(getContext(), RentDetailActivity.class);
			intent.putExtra("rentid", house.getSaleId());
			break;
		}
		intent.putExtra("thumbImgUrl", house.getThumbImgUrl());
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isShowCheck) {
			// The first click after the long press only clears alreadyOpen, leaving the
			// long-pressed row checked; later clicks toggle the clicked row.
			if (!alreadyOpen) {
				adapter.changeChecked(position);
				adapter.notifyDataSetChanged();
			} else {
				alreadyOpen = false;
			}
		} else {
			gotoDetail(position);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Opens check mode only when it is closed; returning false leaves the long press
		// unconsumed.
		if (!isShowCheck) {
			showCheckList(position);
		}
		return false;
	}

	@Override
	public void onLeftButtonClick(View view) {
		if (isShowCheck) {
			cancleCheckList();
		} else {
			super.onLeftButtonClick(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes check mode and consumes the key rather than leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowCheck) {
			cancleCheckList();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRightButtonClick(View view) {
		checkedHouse = adapter.getCheckedHouses();
		// Nothing checked means no dialog; otherwise confirming runs delete on checkedHouse.
		if (!checkedHouse.isEmpty()) {
			showNoticeDialog(
					this.getString(R.string.commom_confirm),
					this.getString(R.string.commom_sure_to_delete),
					onDialogButtonClickListener);
		}
	}
}
