/*
 * Hosts five tabs, each a child activity started under a fixed id: "frist", "rentout", "sell",
 * "inform" and "more". onCreate registers with the application and may ask about image downloads
 * before opening the home tab. It then starts the network-change receiver that onDestroy stops.
 * Tab clicks come to chenkItem, which swaps the container's view and keeps each tab's decor view
 * in a field, so later clicks can tell a first visit from a return. The back key asks before
 * exiting the whole app.
 */
package com.zenvilor.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;

import com.zenvilor.application.ZPGYApplication;
import com.zenvilor.log.Log;
import com.zenvilor.main.R;
import com.zenvilor.util.AppInfo;

/**
 * Tab host. Each tab's activity runs inside this group through the local activity manager, and its
 * decor view is swapped into mTabContainer.
 */
public class TabIndexActivity extends ActivityGroup {
	/**
	 * Decor views of the tab activities, null until that tab is first shown; chenkItem uses null
	 * to decide whether to set layout params.
	 */
	private View mHomeView = null;
	private View mRentOutView = null, mSellView = null;
	private View mInformationView = null, mMoreView = null;
	private LayoutParams params;
	private ZPGYApplication app;
	private LinearLayout mTabContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.m_tab_index);
		app = (ZPGYApplication)getApplication();
		app.addActivity(this);
		
		mTabContainer = (LinearLayout) findViewById(R.id.tab_icomiLiner_id);
		// Each tab view fills the container.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// When the network type is 2002 and AppInfo.isDownLoadImageWithoutWifi is set, the home
		// tab opens only after the user answers. OK first turns that image setting off, and cancel
		// leaves it as it is.
		if(AppInfo.netWorkdType==2002&&AppInfo.isDownLoadImageWithoutWifi){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.commom_confirm));
			builder.setMessage(R.string.commom_download_warning);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					AppInfo.setImageSetting(TabIndexActivity.this, false);
					startHomePage();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					startHomePage();
				}
			});
			// show returns at once, so onCreate goes on and starts the receiver while the dialog
			// is still up.
			builder.show();
		}else{
			startHomePage();
		}
		
		// Started here and stopped in onDestroy, so the receiver is tied to this activity's
		// lifetime.
		app.startNetChangeReceiver();
		app.checkUpdata();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		app.stopNetChangeReceiver();
	}

	// 开始进入程序默认第一页
	private void startHomePage() {
		((RadioButton) findViewById(R.id.tab_first_radio_id)).setChecked(true);
		// Only tab 0 is opened at start. The ids used in initFirstShow match those in chenkItem,
		// so a later click on that tab starts under the same id.
		initFirstShow(0);
	}

	/**
	 * Starts the child activity for tab num (0 home to 4 more) and adds its decor view, filling
	 * the container; any other value does nothing.
	 */
	private void initFirstShow(int num) {
		Intent intent;
		Window w;

		switch (num) {
		case 0:
			intent = new Intent().setClass(this, HomePageListActivity.class);
			w = getLocalActivityManager().startActivity("frist", intent);
			mHomeView = w.getDecorView();
			mHomeView.setLayoutParams(params);
			mTabContainer.addView(mHomeView);
			break;
		case 1:
			intent = new Intent().setClass(this, RentOutActivity.class);
			w = getLocalActivityManager().startActivity("rentout", intent);
			mRentOutView = w.getDecorView();
			mRentOutView.setLayoutParams(params);
			mTabContainer.addView(mRentOutView);
			break;
		case 2:
			intent = new Intent().setClass(this, SaleActivity.class);
			w = getLocalActivityManager().startActivity("sell", intent);
			mSellView = w.getDecorView();
			mSellView.setLayoutParams(params);
			mTabContainer.addView(mSellView);
			break;
		case 3:
			intent = new Intent().setClass(this, InformationActivity.class);
			w = getLocalActivityManager().startActivity("inform", intent);
			mInformationView = w.getDecorView();
			mInformationView.setLayoutParams(params);
			mTabContainer.addView(mInformationView);
			break;
		case 4:
			intent = new Intent().setClass(this, MoreActivity.class);
			w = getLocalActivityManager().startActivity("more", intent);
			mMoreView = w.getDecorView();
			mMoreView.setLayoutParams(params);
			mTabContainer.addView(mMoreView);
			break;
		}

	}

	/**
	 * Called for the tab radio buttons, matched by view id. Each case clears the container first,
	 * because a view can have only one parent and only the chosen tab should show.
	 */
	public void chenkItem(View view) {
		Intent intent;
		Window w;
		switch (view.getId()) {
		case R.id.tab_first_radio_id:
			mTabContainer.removeAllViews();
			// On the first visit the new decor view gets the fill-parent params; on later visits
			// the cached view already carries them.
			if (null == mHomeView) {
				intent = new Intent().setClass(this,HomePageListActivity.class);
				w = getLocalActivityManager().startActivity("frist", intent);
				mHomeView = w.getDecorView();
				mHomeView.setLayoutParams(params);
				mTabContainer.addView(mHomeView);
			} else {
				// Starting again under the same id lets the local activity manager hand back the
				// running child. The single-top flag on this intent lets that child receive the
				// new intent.
				intent = new Intent().setClass(this,HomePageListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				w = getLocalActivityManager().startActivity("frist", intent);
				mHomeView = w.getDecorView();
				mTabContainer.addView(mHomeView);
			}
			break;
		case R.id.tab_retent_radio_id:
			mTabContainer.removeAllViews();
			if (null == mRentOutView) {
				intent = new Intent().setClass(this, RentOutActivity.class);
				w = getLocalActivityManager().startActivity("rentout", intent);
				mRentOutView = w.getDecorView();
				mRentOutView.setLayoutParams(params);
				mTabContainer.addView(mRentOutView);
			} else {
				intent = new Intent().setClass(this, RentOutActivity.class);
				w = getLocalActivityManager().startActivity("rentout", intent);
				w.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mRentOutView = w.getDecorView();
				mTabContainer.addView(mRentOutView);
			}
			break;
		case R.id.tab_sell_radio_id:
			mTabContainer.removeAllViews();
			if (null == mSellView) {
				intent = new Intent().setClass(this, SaleActivity.class);
				w = getLocalActivityManager().startActivity("sell", intent);
				mSellView = w.getDecorView();
				mSellView.setLayoutParams(params);
				mTabContainer.addView(mSellView);
			} else {
				intent = new Intent().setClass(this, SaleActivity.class);
				w = getLocalActivityManager().startActivity("sell", intent);
				w.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mSellView = w.getDecorView();
				mTabContainer.addView(mSellView);
			}
			break;
		case R.id.tab_infor_radio_id:
			mTabContainer.removeAllViews();
			if (null == mInformationView) {
				intent = new Intent().setClass(this, InformationActivity.class);
				w = getLocalActivityManager().startActivity("inform", intent);
				mInformationView = w.getDecorView();
				mInformationView.setLayoutParams(params);
				mTabContainer.addView(mInformationView);
			} else {
				intent = new Intent().setClass(this, InformationActivity.class);
				w = getLocalActivityManager().startActivity("inform", intent);
				w.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mInformationView = w.getDecorView();
				mTabContainer.addView(mInformationView);
			}
			break;
		case R.id.tab_more_radio_id:
			mTabContainer.removeAllViews();
			if (null == mMoreView) {
				intent = new Intent().setClass(this, MoreActivity.class);
				w = getLocalActivityManager().startActivity("more", intent);
				mMoreView = w.getDecorView();
				mMoreView.setLayoutParams(params);
				mTabContainer.addView(mMoreView);
			} else {
				intent = new Intent().setClass(this, MoreActivity.class);
				w = getLocalActivityManager().startActivity("more", intent);
				w.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mMoreView = w.getDecorView();
				mTabContainer.addView(mMoreView);
			}
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.i("onKeyDown", "onKeyDown");
		// Only the release of the back key is handled. The dialog's OK calls app.exit, and
		// returning true keeps the default back handling from closing this activity, while all
		// other events go to the normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.commom_confirm));
			builder.setMessage(R.string.commom_exit_app);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					app.exit();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
