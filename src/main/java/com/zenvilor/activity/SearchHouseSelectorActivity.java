/*
 * Shows a list of strings passed in the "data" extra under the "title" extra and returns the
 * tapped row's index. init sets the window and layout, then initWidget builds one row per string.
 * Each row's view id is its index, which onClick sends back as "position" with RESULT_OK before
 * finishing.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvilor.main.R;

import java.util.ArrayList;

public class SearchHouseSelectorActivity extends BaseActivity implements OnClickListener{
	private LayoutInflater inflater;
	private LinearLayout mLinearLayout;
	private ArrayList<String> data_list;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		// The no-title feature has to be requested before setContentView, otherwise the window
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_search_house_selector_layout);
		
		initWidget();
	}
	
	private void initWidget(){
		inflater = LayoutInflater.from(this);
		
		((TextView)findViewById(R.id.TextView_title)).setText(getIntent().getStringExtra("title"));
		mLinearLayout = (LinearLayout)findViewById(R.id.LinearLayout_inScrollView);
		
		data_list = getIntent().getStringArrayListExtra("data");
		
		// A one-item list gets the single-row layout. Otherwise rows get the top, center and
		// bottom layouts by index, so three strings give top, center, bottom, and an empty list
		// adds no rows.
		int size = data_list.size();
		if(size == 1){
			mLinearLayout.addView(createSingleItemView());
		}else{
			for(int i=0;i<size;i++){
				mLinearLayout.addView(createItemView(i));
			}
		}
	}
	
	private View createItemView(int position){
		View view = null;
		if(position == 0){
			view = inflater.inflate(R.layout.c_popup_item_top, null);
		}else if(position == data_list.size()-1){
			view = inflater.inflate(R.layout.c_popup_item_bottom, null);
		}else{
			view = inflater.inflate(R.layout.c_popup_item_center, null);
		}
		
		// The index is stored as the view id so onClick can return it without a lookup.
		view.setId(position);
		TextView textView = (TextView)view.findViewById(R.id.TextView);
		textView.setText(data_list.get(position));
		
		view.findViewById(R.id.ImageView).setVisibility(View.GONE);
		
		view.setOnClickListener(this);
		
		return view;
	}
	
	private View createSingleItemView(){
		View view = inflater.inflate(R.layout.c_popup_item_single, null);

		view.setId(0);
		TextView textView = (TextView)view.findViewById(R.id.TextView);
		textView.setText(data_list.get(0));
		
		view.setOnClickListener(this);
		
		return view;
	}
	
	/**
	 * Leaves without calling setResult, so the caller gets the default RESULT_CANCELED.
	 */
	public void finish(View view){
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("position", v.getId());
		setResult(RESULT_OK, intent);
		
		finish();
	}
}
