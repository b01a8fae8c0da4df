/*
 * Builds a house search form for sale or rent listings, where each criterion row opens a picker
 * screen and the chosen position comes back through onActivityResult into a value_ field and its
 * label. getData supplies the option lists, and in every non-empty list position 0 is the none
 * entry, so a stored 0 means no filter. The area row goes through SearchHouseAreaSelectorActivity
 * instead, which hands back area and road names and a road id, or result code -2 to clear the
 * area. onSearch packs the keyword, the positions and the price and area range strings into an
 * intent for SearchHouseResultActivity, and onReset sets everything back to none.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvilor.main.R;

import java.util.ArrayList;

public class SearchHouseActivity extends BaseActivity {
	private InputMethodManager imm;
	private EditText mEditText;
	private TextView mTextView_price, mTextView_price_value,
			mTextView_hType_value, mTextView_creater_value,
			mTextView_areaname_value, mTextView_huxing_value,
			mTextView_area_value;
	// 1_出售，2_出租
	private int search_type;

	/**
	 * Each constant is both the request code given to startActivityForResult and the key getData
	 * switches on, so a result's requestCode tells which list and which value_ field it belongs
	 * to.
	 */
	public static final int SELECTOR_TYPE = 0;
	public static final int SELECTOR_TYPE_PRICE = 1;
	public static final int SELECTOR_TYPE_CTEATER = 2;
	public static final int SELECTOR_TYPE_HUXING = 3;
	public static final int SELECTOR_TYPE_AREA = 4;
	public static final int SELECTOR_TYPE_ROAD = 5;

	/**
	 * Selected positions within the matching getData list; 0 is the none entry and means the
	 * criterion is not applied.
	 */
	private int value_hType, value_price, value_creater, value_huxing,
			value_area;
	/**
	 * Road ids for the area filter; the shown code clears it before each add, so it holds at most
	 * one id, or none after a clear.
	 */
	private ArrayList<Integer> value_roads;
	private ArrayList<String> data_hType, data_price, data_area, data_huxing,
			data_creater;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_search_house_layout);

		// initData must run first because initWidget reads search_type, and initValue must run
		// last because it writes into the views that initWidget looks up.
		initData();
		initWidget();
		initValue();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		// Cities other than id 1 get a different area row title; for those cities the area picker
		// picks only a district, with no road step.
		if (app.getCity().getCityId() != 1) {
			((TextView) findViewById(R.id.TextView_areatitle))
					.setText(getString(R.string.search_areaname));
		}

		mEditText = (EditText) findViewById(R.id.EditText);
		mTextView_price = (TextView) findViewById(R.id.TextView_price);

		mTextView_hType_value = (TextView) findViewById(R.id.TextView_hType_value);
		mTextView_areaname_value = (TextView) findViewById(R.id.TextView_areaname_value);
		mTextView_price_value = (TextView) findViewById(R.id.TextView_price_value);
		mTextView_creater_value = (TextView) findViewById(R.id.TextView_creater_value);
		mTextView_huxing_value = (TextView) findViewById(R.id.TextView_huxing_value);
		mTextView_area_value = (TextView) findViewById(R.id.TextView_area_value);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// 分类初始化
		switch (search_type) {
		// Only types 1 and 2 set the price label and the title; with the default 0 from initData
		// both are left unchanged.
		case 1:
			mTextView_price.setText(R.string.search_price_sale);
			setTitleText(getString(R.string.search_title_sale));
			break;

		case 2:
			mTextView_price.setText(R.string.search_price_rent);
			setTitleText(getString(R.string.search_title_rent));
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// A missing extra gives 0, which matches neither sale nor rent in the switches that read
		// search_type.
		search_type = getIntent().getIntExtra("search_type", 0);
		value_roads = new ArrayList<Integer>();
	}

	/**
	 * 初始化字段值
	 */
	private void initValue() {
		value_hType = 0;
		value_price = 0;
		value_creater = 0;
		value_huxing = 0;
		value_area = 0;
		// The list is cleared rather than replaced, so the same instance is later handed to the
		// result intent.
		value_roads.clear();

		mTextView_hType_value.setText(getString(R.string.search_value_none));
		mTextView_areaname_value.setText(getString(R.string.search_value_none));
		mTextView_price_value.setText(getString(R.string.search_value_none));
		mTextView_creater_value.setText(getString(R.string.search_value_none));
		mTextView_huxing_value.setText(getString(R.string.search_value_none));
		mTextView_area_value.setText(getString(R.string.search_value_none));

		mEditText.setText(null);
	}

	/**
	 * 打开选择器
	 * 
	 * @param selector_type
	 * @param data
	 * @param title
	 */
	private void openSearchSelector(int selector_type,
			ArrayList<String> data, String title) {
		// The selector_type comes back as requestCode, and onActivityResult reads the chosen index
		// from the position extra.
		Intent intent = new Intent(this, SearchHouseSelectorActivity.class);
		intent.putExtra("title", title);
		intent.putStringArrayListExtra("data", data);
		startActivityForResult(intent, selector_type);
	}

	/**
	 * 打开区域选择器
	 */
	private void openSearchRoadSelector() {
		Intent intent = new Intent(this,
				SearchHouseAreaSelectorActivity.class);
		// The area picker replies with areaName, roadName and roadId, or with result code -2 when
		// its none row is tapped.
		startActivityForResult(intent, SELECTOR_TYPE_ROAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECTOR_TYPE:
				// A missing "position" falls back to 0, the "none" entry. The label comes from a
				// list built here, as the one onClick built is gone if the screen was recreated.
				value_hType = data.getIntExtra("position", 0);
				mTextView_hType_value.setText(getData(SELECTOR_TYPE).get(value_hType));
				break;

			case SELECTOR_TYPE_PRICE:
				value_price = data.getIntExtra("position", 0);
				mTextView_price_value.setText(getData(SELECTOR_TYPE_PRICE).get(value_price));
				break;

			case SELECTOR_TYPE_CTEATER:
				value_creater = data.getIntExtra("position", 0);
				mTextView_creater_value.setText(getData(SELECTOR_TYPE_CTEATER).get(value_creater));
				break;

			case SELECTOR_TYPE_HUXING:
				value_huxing = data.getIntExtra("position", 0);
				mTextView_huxing_value.setText(getData(SELECTOR_TYPE_HUXING).get(value_huxing));
				break;

			case SELECTOR_TYPE_AREA:
				value_area = data.getIntExtra("position", 0);
				mTextView_area_value.setText(getData(SELECTOR_TYPE_AREA).get(value_area));
				break;

			case SELECTOR_TYPE_ROAD:
				// Replaces any earlier road so only the latest pick is sent; roadId falls back to
				// 0 when the extra is absent.
				value_roads.clear();
				int id = data.getIntExtra("roadId", 0);
				value_roads.add(id);

				// For city 1 the label joins area and road with the mark_dash string; for other
				// cities the area picker puts the district name in both extras, so only areaName
				// is shown.
				if (app.getCity().getCityId() == 1) {
					mTextView_areaname_value.setText(data
							.getStringExtra("areaName")
							+ getString(R.string.mark_dash)
							+ data.getStringExtra("roadName"));
				} else {
					mTextView_areaname_value.setText(data
							.getStringExtra("areaName"));
				}
				break;
			}

		} else if (resultCode == -2) {
			// 区域选择了“不限”
			value_roads.clear();
			// Code -2 comes from the area picker's none row; clearing value_roads removes the area
			// filter from the next search.
			mTextView_areaname_value.setText(getString(R.string.search_value_none));
		}
	}

	/**
	 * 搜索房源，转到搜索结果页
	 */
	private void gotoSearchHouseResult() {
		// Price and area go out as range strings, null when their position is 0, while the other
		// criteria go out as raw positions. Example: selling with value_price 3 sends price
		// "50-80".
		String price_str = getPriceValueStr(value_price);
		String area_str = getAreaValueStr(value_area);

		Intent intent = new Intent(this, SearchHouseResultActivity.class);
		intent.putExtra("search_type", search_type);

		intent.putExtra("keyword", mEditText.getText().toString());
		intent.putExtra("hType", value_hType);
		intent.putExtra("price", price_str);
		intent.putExtra("creater", value_creater);
		intent.putExtra("huxing", value_huxing);
		intent.putExtra("area", area_str);
		intent.putIntegerArrayListExtra("roads", value_roads);

		startActivity(intent);

	}

	// //////////////////////////////////UI点击部分//////////////////////////////////

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.LinearLayout_price:

			// Lists are built on the first tap and kept in the data_ fields for later taps.
			if (data_price == null) {
				data_price = getData(SELECTOR_TYPE_PRICE);
			}

			// Sale passes the cached list and rent passes a freshly built one; any other
			// search_type opens no picker at all.
			switch (search_type) {
			case 1:
				openSearchSelector(SELECTOR_TYPE_PRICE, data_price,
						getString(R.string.search_price_sale));
				break;

			case 2:
				openSearchSelector(SELECTOR_TYPE_PRICE,
						getData(SELECTOR_TYPE_PRICE),
						getString(R.string.search_price_rent));
				break;
			}
			break;

		case R.id.LinearLayout_area:
			if (data_area == null) {
				data_area = getData(SELECTOR_TYPE_AREA);
			}
			openSearchSelector(SELECTOR_TYPE_AREA, data_area,
					getString(R.string.search_area));
			break;

		case R.id.LinearLayout_type:
			if (data_hType == null) {
				data_hType = getData(SELECTOR_TYPE);
			}
			openSearchSelector(SELECTOR_TYPE, data_hType,
					getString(R.string.search_type));
			break;

		case R.id.LinearLayout_areaname:
			openSearchRoadSelector();
			break;

		case R.id.LinearLayout_creater:
			if (data_creater == null) {
				data_creater = getData(SELECTOR_TYPE_CTEATER);
			}
			openSearchSelector(SELECTOR_TYPE_CTEATER, data_creater,
					getString(R.string.search_creater));
			break;

		case R.id.LinearLayout_huxing:
			if (data_huxing == null) {
				data_huxing = getData(SELECTOR_TYPE_HUXING);
			}
			openSearchSelector(SELECTOR_TYPE_HUXING, data_huxing,
					getString(R.string.search_huxing));
			break;
		}

	}

	public void onSearch(View view) {
		gotoSearchHouseResult();
	}

	public void onReset(View view) {
		initValue();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch reaching the activity itself hides the soft keyboard and moves focus to
		// LinearLayout_editext, so the EditText loses focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				findViewById(R.id.LinearLayout_editext).requestFocus();
			}
		}
		return super.onTouchEvent(event);
	}

	// //////////////////////////////////附助方法////////////////////////////

	private ArrayList<String> getData(int type) {
		// Builds a fresh list on each call; index 0 is the none string and the later indexes line
		// up with the cases in getPriceValueStr and getAreaValueStr. A price request with a
		// search_type other than 1 or 2 returns an empty list.
		ArrayList<String> data = new ArrayList<String>();
		switch (type) {
		case SELECTOR_TYPE:
			data.add(getString(R.string.search_value_none));
			data.add("普通住宅");
			data.add("公寓");
			data.add("别墅");
			data.add("四合院");
			data.add("商铺");
			data.add("写字楼");
			data.add("平房");
			data.add("楼中楼");
			data.add("其它");
			break;
		case SELECTOR_TYPE_PRICE:
			switch (search_type) {
			case 1:
				data.add(getString(R.string.search_value_none));
				data.add("30万以下");
				data.add("30-50万");
				data.add("50-80万");
				data.add("80-100万");
				data.add("100-300万");
				data.add("300万以上");

				break;

			case 2:
				data.add(getString(R.string.search_value_none));
				data.add("500元以下");
				data.add("500-800元");
				data.add("800-1200元");
				data.add("1200-2000元");
				data.add("2000-3000元");
				data.add("3000元以上");

				break;
			}
			break;
		case SELECTOR_TYPE_AREA:
			data.add(getString(R.string.search_value_none));
			data.add("50平米以下");
			data.add("50-70平米");
			data.add("70-90平米");
			data.add("90-110平米");
			data.add("110-130平米");
			data.add("130-180平米");
			data.add("180平米以上");
			break;
		case SELECTOR_TYPE_CTEATER:
			data.add(getString(R.string.search_value_none));
			data.add("个人");
			data.add("经纪人");
			break;
		case SELECTOR_TYPE_HUXING:
			data.add(getString(R.string.search_value_none));
			data.add("一室");
			data.add("两室");
			data.add("三室");
			data.add("四室");
			data.add("五室");
			data.add("六室以上");
			break;
		}

		return data;
	}

	/**
	 * 获取价格值字符串
	 * 
	 * @param value
	 * @return
	 */
	private String getPriceValueStr(int value) {
		// Checks value for 0, then switches on value_price and search_type; position 6 gives an
		// open upper bound such as "300-". Returns null for position 0, an unlisted position, or a
		// search_type other than 1 or 2.
		if (value != 0) {
			switch (search_type) {
			case 1:
				switch (value_price) {
				case 1:
					return "0-30";
				case 2:
					return "30-50";
				case 3:
					return "50-80";
				case 4:
					return "80-100";
				case 5:
					return "100-300";
				case 6:
					return "300-";
				}
				break;

			case 2:
				switch (value_price) {
				case 1:
					return "0-500";
				case 2:
					return "500-800";
				case 3:
					return "800-1200";
				case 4:
					return "1200-2000";
				case 5:
					return "2000-3000";
				case 6:
					return "3000-";
				}
				break;
			}
		}
		return null;
	}

	/**
	 * 获取面积值字符串
	 * 
	 * @param value
	 * @return
	 */
	private String getAreaValueStr(int value) {
		// Maps value_area positions 1 to 7 to the bounds sent as the area extra, the top bucket
		// being sent as "180-1000"; any other position, including 0, gives null.
		if (value_area != 0) {
			switch (value_area) {
			case 1:
				return "0-50";
			case 2:
				return "50-70";
			case 3:
				return "70-90";
			case 4:
				return "90-110";
			case 5:
				return "110-130";
			case 6:
				return "130-180";
			case 7:
				return "180-1000";
			}
		}
		return null;
	}
}
