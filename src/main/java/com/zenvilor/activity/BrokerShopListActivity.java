/*
 * Loads one broker's details and avatar, fills the shop header, then lists that broker's
 * recommended houses. The work runs as two tasks on a cached thread pool: getRecommendList starts
 * only when the SUCCESS message from getBrokerDetail reaches onHandleMessage on the UI thread,
 * because setBrokerInfo needs broker and avatar in place. The broker, avatar and recommended list
 * are written on the pool thread and read on the UI thread after the matching message. Row clicks
 * open a sale or rent detail screen, and gotoAllList opens BrokerAllHoueListActivity for the full
 * lists.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.zenvilor.adapter.CommonHouseListAdapter;
import com.zenvilor.bll.BrokerShopBll;
import com.zenvilor.exception.InterfaceErrorException;
import com.zenvilor.exception.NoDataException;
import com.zenvilor.main.R;
import com.zenvilor.model.Broker;
import com.zenvilor.model.House;
import com.zenvilor.util.ActionResult;
import com.zenvilor.util.Constants;
import com.zenvilor.util.ImageProcess;
import com.zenvilor.util.WebImage;
import com.zenvilor.util.WebImageSDCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 经纪人店铺页面
 * 
 */
public class BrokerShopListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Private message codes share one switch with the ActionResult codes; since they are constants
	 * used as case labels, a value equal to one of those would not compile.
	 */
	private final int NO_AVATAR_PHOTO = 1001;
	private final int GET_LIST_SUCCESS = 1002;

	private String uid = "0";
	private boolean isCancle = false;
	/**
	 * Written by the background task before SUCCESS is posted; setBrokerInfo and gotoAllList need
	 * it non-null.
	 */
	private Broker broker = null;
	private Bitmap avatar = null;

	private CommonHouseListAdapter adapter;
	/**
	 * Filled in place by getRecommendList on the pool thread; the adapter gets it only on
	 * GET_LIST_SUCCESS.
	 */
	private ArrayList<House> lRecommendHouseList;
	private ExecutorService mExecutorService;

	@Override
	protected Context getContext() {
		return this;
	}

	// ////////////////////////////初始化//////////////////////////////////////////////
	@Override
	protected void init() {
		setContentView(R.layout.m_broker_shop_layout);
		// Hidden by the SUCCESS case, or by stop() on any error.
		showProgressDialog(getString(R.string.commom_loading), Constants.TIMEOUT_MIDDLE);
		initParameter();
		getBrokerDetail(); // 获取经纪人详细信息
	}

	private void initParameter() {
		isCancle = false;
		uid = getIntent().getStringExtra("uid");
		mExecutorService = Executors.newCachedThreadPool();
		lRecommendHouseList = new ArrayList<House>();
		adapter = new CommonHouseListAdapter(getContext());
		getListView().setOnItemClickListener(this);
	}

	// ///////////////////////网络操作//////////////////////////
	private void getBrokerDetail() {
		mExecutorService.execute(new Thread() {
			@Override
			public void run() {
				try {
					// Each failure posts its code and returns, so no avatar work and no SUCCESS
					// follow.
					broker = BrokerShopBll.getBrokerDetail(uid);
				} catch (IOException e) {
					sendMessage(ActionResult.NET_ERROR);
					return;
				} catch (NoDataException e) {
					sendMessage(ActionResult.DATA_NULL);
					return;
				} catch (XmlPullParserException | InterfaceErrorException e) {
					sendMessage(ActionResult.INTERFACE_ERROR);
					return;
				}
				String url = broker.getAvatarURL();

				// Checks the SD cache first; only a miss downloads, and the downloaded image is
				// written back so the next visit reads it from the card.
				avatar = WebImageSDCache.getImageFromSD(url);
				if (avatar == null) {
					try {
						avatar = WebImage.getBitMapByURL(url);
						WebImageSDCache.saveBmpToSd(avatar, url);
					} catch (IOException e) {
						// Posts NO_AVATAR_PHOTO without returning, so the task goes on to the crop
						// and still posts SUCCESS.
						sendMessage(NO_AVATAR_PHOTO);
					}
				}

				try {
					// Crops to a square BROKER_SHOP_AVATAR_PHOTO_WIDTH wide; an exception from any
					// cause leaves the default shop_acq drawable as the avatar.
					avatar = ImageProcess.getAvatarSquareBitmap(getContext(),
							Constants.BROKER_SHOP_AVATAR_PHOTO_WIDTH, avatar);
				} catch (Exception e) {
					avatar = BitmapFactory.decodeResource(getResources(),
							R.drawable.shop_acq);
				}
				sendMessage(ActionResult.SUCCESS);
			}
		});

	}

	// 获取推荐房源，失败时同样通知界面
	private void getRecommendList() {
		mExecutorService.execute(new Thread() {
			@Override
			public void run() {
				try {
					// Requests RECOMMEND_HOUSE_COUNT houses and adds them straight into
					// lRecommendHouseList.
					BrokerShopBll.getBrokerRecommendHouseList(Constants.RECOMMEND_HOUSE_COUNT, uid, 0,
							lRecommendHouseList);
					sendMessage(GET_LIST_SUCCESS);
				} catch (Exception e) {
					// Failure posts the same code, so the loading footer is hidden either way and
					// the list shows whatever was added, possibly nothing.
					sendMessage(GET_LIST_SUCCESS);
				}
			}
		});
	}

	// ////////////////////////更新界面/////////////////////////////////////////
	private void setBrokerInfo() {
		setTitleText(getString(R.string.broker_shop));
		// Reads broker directly; this runs only from the SUCCESS case, after the background task
		// has set it.
		getTextView(null, R.id.TextView_broker_name).setText(broker.getName());
		getTextView(null, R.id.TextView_broker_company).setText(
				broker.getCompanyname());
		getTextView(null, R.id.TextView_broker_cellphone).setText(
				broker.getMobilephone());
		getTextView(null, R.id.TextView_broker_service_region).setText(
				broker.getAreaName());
		// 已诚信认证
		if (broker.isCredentialsaudit()) {
			// Badges are only switched on here, never off.
			setViewVisible(R.id.ImageView_broker_credit, true);
		}
		// 已实名认证
		if (broker.isIdcardaudit()) {
			setViewVisible(R.id.ImageView_broker_id, true);
		}
		getImageView(null, R.id.ImageView_broker_photo).setImageBitmap(avatar);
		getTextView(null, R.id.TextView_broker_renthouse_count).setText(
				broker.getIssuedren() + "");
		getTextView(null, R.id.TextView_broker_salehouse_count).setText(
				broker.getIssuedsale() + "");
	}

	private void setRecommendList() {
		adapter.setData(lRecommendHouseList);
		// Attaches the same adapter object again, now holding the list.
		getListView().setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void setAvatarPhotoNone() {
		// Default image for when the avatar download failed.
		avatar = BitmapFactory.decodeResource(getResources(),
				R.drawable.shop_acq);
	}

	/** 关闭线程池、关闭时钟 */
	private void stop() {
		hideProgressDialog();// 取消转圈
		isCancle = true;
		if (mExecutorService != null) {
			// Interrupts running tasks; the replacement pool lets later submissions run.
			mExecutorService.shutdownNow();// 关闭线程池
			mExecutorService = Executors.newCachedThreadPool();

		}
	}

	/**
	 * Click handler for the count rows; the extras match what BrokerAllHoueListActivity reads. For
	 * example, the rent row sends type 2 with issuedren. Any other view sends type 0 and no count,
	 * so that screen shows 0. This needs broker to be loaded already.
	 */
	public void gotoAllList(View view) {
		Intent intent = new Intent();
		intent.setClass(getContext(), BrokerAllHoueListActivity.class);
		intent.putExtra("uid", uid);
		switch (view.getId())
		{
		case R.id.Relative_rent_list:
			intent.putExtra("type", 2);
			intent.putExtra("count", broker.getIssuedren());
			break;
		case R.id.Relative_sale_list:
			intent.putExtra("type", 1);
			intent.putExtra("count", broker.getIssuedsale());
			break;
		default:
			intent.putExtra("type", 0);
			break;
		}
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Offset by one, so position 1 maps to element 0.
		House house = lRecommendHouseList.get(position - 1);
		Intent intent = new Intent();
		// Picks the screen by each house's own type, not by a type for the whole screen.
		switch (house.getType()) {
		case 1:
			intent.setClass(getContext(), SaleDetailActivity.class);
			intent.putExtra("saleid", house.getSaleId());
			break;
		case 2:
			intent.setClass(getContext(), RentDetailActivity.class);
			intent.putExtra("rentid", house.getSaleId());
			break;
		default:
			break;
		}
		intent.putExtra("thumbImgUrl", house.getThumbImgUrl());
		startActivity(intent);
	}

	// ////////////////重写方法////////////////////////////////////////////////
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Messages are dropped only when the activity is finishing and stop() has run.
		if (!isFinishing() || !isCancle) {
			switch (msg.what) {
			case ActionResult.INTERFACE_ERROR: // 数据错误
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
			// Runs on the UI thread while the background task may still be working on the avatar.
			case NO_AVATAR_PHOTO:
				setAvatarPhotoNone();
				break;
			case ActionResult.SUCCESS:// 经纪人详细信息获取完成
				hideProgressDialog();
				setBrokerInfo();
				// Starting the second request here chains it after the details; the adapter is
				// attached before its data arrives while the loading footer shows.
				getRecommendList();// 获取推荐房源
				showLoadingFootView();
				getListView().setAdapter(adapter);
				break;
			case GET_LIST_SUCCESS:
				setRecommendList();// 更新推荐房源
				hideFootView();
				break;
			case ActionResult.GET_IMAGE_SUCCESS:// 更新界面
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (avatar != null) {
			// Frees the bitmap's memory; clearing the field keeps the recycled bitmap from being
			// drawn again.
			avatar.recycle();
			avatar = null;
		}
		stop();
		finish();
	}

	@Override
	protected void onProgressDialogCancle() {
		super.onProgressDialogCancle();
		stop();
		finish();
	}

	@Override
	protected void onTimeOut() {
		super.onTimeOut();
		sendMessage(ActionResult.NET_SLOW_ERROR);
	}

	@Override
	public void onPause() {
		stop();
		super.onPause();
	}
}
