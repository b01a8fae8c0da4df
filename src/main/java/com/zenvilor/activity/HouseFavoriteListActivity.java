/*
 * Lists the houses saved in HouseFavoriteDB and lets the user select several and delete them. A
 * long press opens check mode (isShowCheck), where clicks toggle checkboxes and the right button
 * asks for confirmation; the left button or Back leaves the mode. Outside check mode a click opens
 * the sale or rent detail page. Deletion removes rows from the database first and from the adapter
 * only if that succeeded, and the list reloads from the database on each resume unless check mode
 * is open.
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
import com.zenvilor.db.HouseFavoriteDB;
import com.zenvilor.main.R;
import com.zenvilor.model.House;
import com.zenvilor.util.AppInfo;

import java.util.ArrayList;

/**
 * 房源收藏夹
 *
 */
public class HouseFavoriteListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ListView mListView;
	private LinearLayout mLinearLayout;

	private HouseFavoriteDB db;// 房源收藏夹数据库

	private CommonMultiCheckHouseListAdapter adapter;
	/**
	 * The checked houses taken when the right button is pressed, kept so the dialog's onYes
	 * deletes that same selection.
	 */
	private ArrayList<House> checkedHouse;

	/**
	 * Pixel values for 10dp left and right and 8dp top; check mode drops the right padding to 0.
	 */
	private int padding_left;
	private int padding_right;
	private int padding_top;

	/**
	 * alreadyOpen is true from the long press that opens check mode until the next item click;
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
		db = new HouseFavoriteDB(this);
		adapter = new CommonMultiCheckHouseListAdapter(this,
				db.getAllFavorite());

		padding_left = AppInfo.dip2px(this, 10);
		padding_right = AppInfo.dip2px(this, 10);
		padding_top = AppInfo.dip2px(this, 8);

		isShowCheck = false;
	}

	private void initWidget() {
		setTitleText(this.getString(R.string.favorite_folder));
		setRightButtonText(this.getString(R.string.commom_delete));

		mListView = getListView();
		mLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout_list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在没有删除的时候实时更新列表
		if (!isShowCheck) {
			adapter.setData(db.getAllFavorite());
			adapter.notifyDataSetChanged();
		}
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
		// On failure a toast is shown and check mode stays open with the same selection.
		if (db.deleteFavorite(checkedHouse)) {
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
		// Type 1 opens the sale detail under "saleid" and type 2 the rent detail under "rentid",
		// both taking the id from getSaleId.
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
			// The first click after showCheckList only clears alreadyOpen, so it cannot toggle off
			// the row the long press checked; later clicks toggle the clicked row.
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
		// A long press opens check mode only when it is closed, checking the pressed row;
		// returning false leaves the event unconsumed.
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
		// Back in check mode closes the mode and consumes the key instead of leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowCheck) {
			cancleCheckList();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRightButtonClick(View view) {
		checkedHouse = adapter.getCheckedHouses();
		// With nothing checked the button does nothing; otherwise a confirm dialog is shown and
		// its onYes runs delete.
		if (!checkedHouse.isEmpty()) {
			showNoticeDialog(
					this.getString(R.string.commom_confirm),
					this.getString(R.string.commom_sure_to_delete),
					onDialogButtonClickListener);
		}
	}
}
