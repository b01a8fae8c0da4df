/*
 * Test screen that only shows the logo layout; init does nothing, and onCreate sets the content
 * after the base class runs.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.os.Bundle;

import com.zenvilor.main.R;

public class TestActivity extends BaseActivity{

	@Override
	protected void init() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.m_main_logo_activity);
	}

	@Override
	protected Context getContext() {
		return this;
	}
}
