/*
 * Shows one for-sale listing whose id arrives as the intent extra "saleid". init shows a progress
 * dialog, reads the favorite state, wires the widgets and starts the fetch on a pooled worker,
 * which writes saleDetail and type and then posts an ActionResult code through sendMessage.
 * onHandleMessage reacts on the handler side: on SUCCESS it fills the fields, picture pager, page
 * dots and contact bar, saves a history entry and starts two polling tasks, whose DETAIL_STATE_*
 * messages later set the "more" toggles. The first error sets isCancle, after which every further
 * message is dropped. onPause swaps the thread pool for a new one.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zenvilor.adapter.SaleDetailPictureViewPagerAdapter;
import com.zenvilor.bll.SaleDetailBll;
import com.zenvilor.db.HouseFavoriteDB;
import com.zenvilor.db.HouseHistoryDB;
import com.zenvilor.exception.InterfaceErrorException;
import com.zenvilor.exception.NoDataException;
import com.zenvilor.imageLoader.AvatarCircleBitmapDisplayer;
import com.zenvilor.imageLoader.CustomImageLoader;
import com.zenvilor.log.Log;
import com.zenvilor.main.R;
import com.zenvilor.model.House;
import com.zenvilor.model.SaleDetail;
import com.zenvilor.util.ActionResult;
import com.zenvilor.util.AppInfo;
import com.zenvilor.util.Constants;
import com.zenvilor.view.CustomTextView;
import com.zenvilor.view.MultiDirectionSlidingDrawer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 出售房源详情
 */
public class SaleDetailActivity extends BaseActivity implements
		MultiDirectionSlidingDrawer.OnDrawerOpenListener, MultiDirectionSlidingDrawer.OnDrawerCloseListener,
		ViewPager.OnPageChangeListener {
	
	/**
	 * Private message codes posted by the layout-polling tasks; they share the msg.what switch in
	 * onHandleMessage with the ActionResult codes, so a clash would route a message to the wrong
	 * case.
	 */
	private final int DETAIL_STATE_DIS = 1001;
	private final int DETAIL_STATE_FEATURE = 1002;
	/**
	 * Read from HouseFavoriteDB in init and flipped only after a database add or delete succeeds;
	 * it picks both the right button's label and which action a click runs.
	 */
	private boolean isFavorite;
	/**
	 * Index of the currently lit page dot, dimmed again by onPageSelected before the new one is
	 * lit.
	 */
	private int currentPageIndex = 0;
	/**
	 * Number of main image URLs, set on SUCCESS before setMainViewPagerAdapter and initLabel,
	 * which both size their arrays from it.
	 */
	private int mainUrlsSize;
	private MultiDirectionSlidingDrawer drawer;
	private String saleid;
	/**
	 * Poster kind copied from the detail by the worker: 1 shows the personal call bar, 2 shows the
	 * broker bar and loads the avatar.
	 */
	private int type;
	private CustomTextView mDisTextView;
	private CustomTextView mTagTextView;
	private SaleDetailPictureViewPagerAdapter mViewPagerAdapter;
	private ImageView[] currentPageImageView;
	/**
	 * Set by the first error message; from then on onHandleMessage returns early, so a late
	 * SUCCESS or layout message is ignored.
	 */
	private boolean isCancle = false;
	private boolean[] isLoaded;
	private CustomImageLoader imageLoader;
	private String tag = "SaleDetailActivity";
	private ExecutorService mExecutors;
	/**
	 * Null until the worker's fetch succeeds; the favorite and SMS handlers check for null, and
	 * onProgressDialogDismiss treats null as a slow network.
	 */
	private SaleDetail saleDetail;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_sale_detail_layout);
		// The dialog is shown before the fetch starts so that its dismissal can report a slow
		// network if no data has arrived by then.
		showProgressDialog(getString(R.string.commom_loading), Constants.TIMEOUT_MIDDLE);
		saleid = getIntent().getStringExtra("saleid");
		setTitleText("房源详情");
		Log.d(tag, "saleid=" + saleid);
		// Must run before initWidget, which chooses the right button's label from this flag.
		isFavorite = new HouseFavoriteDB(this).isFavoriteExist(saleid);
		initWidget();
		// Needs mExecutors, which initWidget creates, so this call stays last.
		getHouseInfo();
	}
	
	/**
	 * Shows the broker tip overlay only once: the flag under "DetailActivity" defaults to true and
	 * is stored as false right after the overlay appears, and tapping the overlay hides it.
	 */
	private void initFirstOpen() {
		boolean isFirstOpen = (Boolean) AppInfo
				.getSettingFromSharedPreferences(getContext(),
						"DetailActivity", true);
		if (isFirstOpen) {
			findViewById(R.id.ImageView_broker_detail_tip).setVisibility(View.VISIBLE);
			findViewById(R.id.ImageView_broker_detail_tip).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							findViewById(R.id.ImageView_broker_detail_tip).setVisibility(View.GONE);							
						}
					});
			isFirstOpen = false;
			AppInfo.setSettingToSharedPreferences(getContext(),
					"DetailActivity", isFirstOpen);
		}
	}
	
	private void initWidget() {
		imageLoader = new CustomImageLoader();
		// The same placeholder image is given for all three no-image cases, and the displayer
		// draws the broker avatar as a circle of BROKER_PHOTO_RADIUS.
		imageLoader.setImageResForUnimage(R.drawable.jjr_no_photo,R.drawable.jjr_no_photo,R.drawable.jjr_no_photo);
		imageLoader.setDisplayer(new AvatarCircleBitmapDisplayer(getContext(), Constants.BROKER_PHOTO_RADIUS));
		isCancle = false;
		setRightButtonVisibility(true);

		if (isFavorite) {
			setRightButtonText(getString(R.string.favorite_is_exist));
		} else {
			setRightButtonText(getString(R.string.favorite));
		}
		
		// The pool runs the fetch and both polling tasks; onPause replaces it.
		mExecutors = Executors.newCachedThreadPool();
		
		mDisTextView = (CustomTextView) findViewById(R.id.TextView_saledetail_house_dis);
		mTagTextView = (CustomTextView) findViewById(R.id.TextView_saledetail_house_tag);
		
		drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer_avatar);
		drawer.setOnDrawerOpenListener(this);
		drawer.setOnDrawerCloseListener(this);
		
		ViewPager v = (ViewPager) findViewById(R.id.ViewPager_seledetail_picture);
		v.setOnPageChangeListener(this);
	}
	
	/**
	 * Adds one 12x12 dot per main image with the first one lit, matching currentPageIndex starting
	 * at 0; with no images no dots are added.
	 */
	private void initLabel(){
		LinearLayout group = (LinearLayout) findViewById(R.id.LinearLayout_current_page);
		currentPageImageView = new ImageView[mainUrlsSize];
		for (int i = 0; i < mainUrlsSize; i++) {
			ImageView tempView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
			params.setMargins(6, 0, 6, 0);
			tempView.setLayoutParams(params);
			tempView.setPadding(18, 0, 18, 0);
			currentPageImageView[i] = tempView;
			if (i == 0) {
				currentPageImageView[i].setBackgroundResource(R.drawable.ball_01_light);
			} else {
				currentPageImageView[i].setBackgroundResource(R.drawable.ball_01);
			}
			group.addView(tempView);
		}
	}
	
	/**
	 * Each exception type maps to its own ActionResult code and returns early, so SUCCESS is
	 * posted only after both saleDetail and type have been assigned.
	 */
	private void getHouseInfo(){
		mExecutors.execute(new Thread(){
			@Override
			public void run() {
				try {
					saleDetail =SaleDetailBll.getSaleDetail(saleid+"");
					type  = saleDetail.getType();				
				} catch (IOException e) {
					sendMessage(ActionResult.NET_ERROR);
					return;
				} catch (XmlPullParserException e) {
					sendMessage(ActionResult.INTERFACE_ERROR);
					return;
				} catch (NoDataException e) {
					sendMessage(ActionResult.DATA_NULL);
					return;
				} catch (InterfaceErrorException e) {
					sendMessage(ActionResult.INTERFACE_ERROR);
					return;
				}
				sendMessage(ActionResult.SUCCESS);
				Log.i(tag, "getHouseDetailSuccess");
			}
		});
	}
	
	/**
	 * Called on SUCCESS; it fills every text field, then the contact bar, then the avatar.
	 */
	private void setDetailInfo() {
		// Line breaks are removed so the title stays on one line.
		String title = saleDetail.getTitle().replace("\n", "");
		getTextView(null, R.id.TextView_saledetali_title).setText(title);
		setPrice();
		getTextView(null, R.id.TextView_saledetail_area)
				.setText(saleDetail.getArea()+ getString(R.string.unit_squarmeters));
		getTextView(null, R.id.TextView_saledetail_toWard).setText(saleDetail.getToWard());
		getTextView(null, R.id.TextView_saledetail_decorate).setText(saleDetail.getDecorationCircs());
		getTextView(null, R.id.TextView_saledetail_huxing).setText(saleDetail.getHuXing());
		getTextView(null, R.id.TextView_saledetail_floor).setText(saleDetail.getFloorIndex());
		getTextView(null, R.id.TextView_saledetail_years).setText(saleDetail.getYear());
		getTextView(null, R.id.TextView_saledetail_address).setText(saleDetail.getCommunityAddress());
		getTextView(null, R.id.TextView_saledetail_region).setText(saleDetail.getAreaName());
		getTextView(null, R.id.TextView_saledetail_community).setText(saleDetail.getCommunityName());
		
		// A blank description hides its view as INVISIBLE; the polling task and setDisDetailState
		// read exactly that state to skip the "more" toggle.
		if(saleDetail.getDescription().trim().length() == 0){
			mDisTextView.setVisibility(View.INVISIBLE);
			setViewVisible(R.id.LinearLayout_dis, false);
		}else{
			// Html.fromHtml drops the markup and the plain text is trimmed before display.
			mDisTextView.setText(Html.fromHtml(saleDetail.getDescription()).toString().trim());
		}
		if(saleDetail.getTag().trim().length() == 0){
			mTagTextView.setVisibility(View.INVISIBLE);
			setViewVisible(R.id.LinearLayout_feature, false);
		}else{
			mTagTextView.setText(Html.fromHtml(saleDetail.getTag()).toString().trim());
		}
		setCallBar();
		String photoUrl = saleDetail.getPhotoUrl();
		// Only brokers (type 2) get their photo loaded into the avatar view.
		if(type == 2){
			imageLoader.loadImage(photoUrl,getImageView(null, R.id.ImageView_avatar_photo));
		}
	}
	
	/**
	 * Type 1 shows the personal bar with the poster's name on the call button; type 2 fills the
	 * broker bar and may show the first-open tip; other types show neither bar.
	 */
	private void setCallBar(){
		switch (type) {
		case 1:
			setViewVisible(R.id.personal_bar,true);
			setCallButtonTitle(saleDetail.getUserName());
			break;
			
		case 2:
			setViewVisible(R.id.broker_bar,true);
			getTextView(null, R.id.TextView_broker_name).setText(saleDetail.getUserName());
			getTextView(null, R.id.TextView_broker_company).setText(saleDetail.getCompany());
			initFirstOpen();
			break;
		default:
			break;
		}
	}

	/**
	 * Price is treated as a total in 万元. A null price counts as "0", and "0", "0.0" or "0.00" show
	 * "面议" in place of a price and hide the total. Otherwise a ".00" tail is cut, so "120.00"
	 * becomes "120", and with area "89" the unit price is (int)(120 / 89 * 10000) = 13483, shown
	 * as "约13483元/平米".
	 */
	private void setPrice() {
		String priceString = saleDetail.getPrice();
		if(priceString == null){
			priceString = "0";
		}
		
		if (priceString.trim().equals("0") || priceString.trim().equals("0.0") || priceString.trim().equals("0.00")) {
			getTextView(null, R.id.zTextView015).setText(getString(R.string.total));
			getTextView(null, R.id.TextView_saledetail_price).setText("面议");
			setViewVisible(R.id.TextView_total_price, false);
		} else {
			int dotIndex = priceString.indexOf(".");
			if (dotIndex != -1) {
				String temp = priceString.substring(dotIndex);
				if (temp.trim().equals(".00")) {
					priceString = priceString.substring(0, dotIndex);
				}
			}
			getTextView(null, R.id.TextView_total_price).setText("  " + priceString + getString(R.string.sale_detail_wanyuan) + "  ");
			setViewVisible(R.id.TextView_total_price_layout, true);
			float price = Float.parseFloat(priceString);
			float area;
			try {
				area = Float.parseFloat(saleDetail.getArea());
			} catch (NumberFormatException e) {
				// A blank or non-numeric area drops to 0, which skips the unit price below.
				area = 0; // 面积为空或不是数字
			}
			// 没有面积时不算单价
			if (area > 0) {
				int priceInt = (int) ((price / area) * 10000);
				getTextView(null, R.id.TextView_saledetail_price).setText("约"+priceInt+"元/平米");
			}
		}
	}

	/**
	 * Runs after the description's polling task reports. A hidden description hides the toggle
	 * frame and shows divider line2; otherwise the frame shows only when isCute() is true and the
	 * text is not blank, and divider line2 shows when it does not.
	 */
	private void setDisDetailState() {
		if(mDisTextView.getVisibility() == View.INVISIBLE){
			setViewVisible(R.id.frame_sale_detail_more_dis, false);
			setViewVisible(R.id.ImageView_line2, true);
			return;			
		}
		if (mDisTextView.isCute()
				&& !(mDisTextView.getText().toString().trim().equals(""))) {
			setViewVisible(R.id.frame_sale_detail_more_dis, true);
		} else {
			setViewVisible(R.id.frame_sale_detail_more_dis, false);
			setViewVisible(R.id.ImageView_line2, true);
		}
	}

	/**
	 * Works like setDisDetailState for the tag view, using the feature toggle frame and divider
	 * line3.
	 */
	private void setTagDetailState() {
		if(mTagTextView.getVisibility() == View.INVISIBLE){
			setViewVisible(R.id.frame_sale_detail_more_tag, false);
			setViewVisible(R.id.ImageView_line3, true);
			return;			
		}
		if (mTagTextView.isCute()
				&& !(mTagTextView.getText().toString().trim().equals(""))) {
			setViewVisible(R.id.frame_sale_detail_more_tag, true);
		} else {
			setViewVisible(R.id.frame_sale_detail_more_tag, false);
			setViewVisible(R.id.ImageView_line3, true);
		}
	}
	
	/**
	 * Builds the pager from the main image URLs, starts every isLoaded flag at false, and shows
	 * the no-photo image when the list is empty.
	 */
	private void setMainViewPagerAdapter() {
		mViewPagerAdapter = new SaleDetailPictureViewPagerAdapter(getContext(),
				saleDetail.getMainImgUrls(), mainUrlsSize);
		isLoaded = new boolean[mainUrlsSize];
		for(int i=0;i<mainUrlsSize;i++){
			isLoaded[i] = false;
		}
		ViewPager v = (ViewPager) findViewById(R.id.ViewPager_seledetail_picture);
		v.setAdapter(mViewPagerAdapter);
		if(mainUrlsSize<=0){
			setViewVisible(R.id.ImageView_nophoto, true);
		}
		
	}

	private void setGridViewWidth(int size) {
	}

	// Waits until each text view has been laid out, then reports so the "more" toggles can be set
	private void startLayoutListener(){
		// Checks every 50 ms and ends only when the view is INVISIBLE or isDrawOver() is true; an
		// interrupt during the sleep is printed and the loop keeps polling.
		mExecutors.execute(new Thread(){
			public void run() {
				while(true){
					if(mDisTextView.getVisibility() == View.INVISIBLE){
						break;
					}
					if(mDisTextView.isDrawOver()){
						break;
					}
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				sendMessage(DETAIL_STATE_DIS);
			}
		});
		
		// Same wait for the tag view, ending in DETAIL_STATE_FEATURE.
		mExecutors.execute(new Thread(){
			public void run() {
				while(true){
					if(mTagTextView.getVisibility() == View.INVISIBLE){
						break;
					}
					if(mTagTextView.isDrawOver()){
						break;
					}
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				sendMessage(DETAIL_STATE_FEATURE);
			}
		});
	}
	
	/**
	 * addFavorite returning 1 counts as success; any other result leaves the label and flag
	 * unchanged and shows a failure toast.
	 */
	private void saveToFavorite() {
		HouseFavoriteDB db = new HouseFavoriteDB(this);
		if (db.addFavorite(detail2House(saleDetail)) == 1) {
			setRightButtonText(getString(R.string.favorite_is_exist));
			isFavorite = true;
		} else {
			Toast.makeText(getContext(),getString(R.string.favorite_save_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Deletes by the id from the intent; a false result keeps the favorite state and shows a
	 * toast.
	 */
	private void deleteToFavorite() {
		HouseFavoriteDB db = new HouseFavoriteDB(this);
		if (db.deleteFavorite(saleid)) {
			setRightButtonText(getString(R.string.favorite));
			isFavorite = false;
		} else {
			Toast.makeText(getContext(),getString(R.string.favorite_delete_fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Every successful load adds an entry, so opening the same listing again records it again
	 * unless HouseHistoryDB merges entries.
	 */
	private void saveToHistory() {
		HouseHistoryDB db = new HouseHistoryDB(this);
		db.addHistory(detail2House(saleDetail));
	}
	
	/**
	 * Copies the fields the lists need with the type fixed at 1; the main image URL is left null
	 * and the thumbnail comes from the launching intent's "thumbImgUrl" extra.
	 */
	private House detail2House(SaleDetail saleDetail){
		House house = new House();
		house.setSaleId(saleDetail.getSaleId());
		house.setType(1);
		house.setTitle(saleDetail.getTitle());
		house.setArea(saleDetail.getArea());
		house.setHuXing(saleDetail.getHuXing());
		house.setPrice(saleDetail.getPrice());
		house.setFloorIndex(saleDetail.getFloorIndex());
		house.setImgUrl(null);
		house.setThumbImgUrl(getIntent().getStringExtra("thumbImgUrl"));
		house.setRefreshTime(saleDetail.getRefreshTime());
		house.setAreaName(saleDetail.getAreaName());
		house.setCommunityName(saleDetail.getCommunityName());		
		return house;
	}

	/**
	 * Also used by the broker call button; it dials the poster's phone through the base class with
	 * a prompt naming the poster.
	 */
	@Override
	public void onCallButtonClick(View v) {
		makePhoneCall(saleDetail.getUserPhone(),saleDetail.getUserName()
				,getString(R.string.commom_make_phoncall_to)+saleDetail.getUserName());
	}
	
	/**
	 * Each icon of a pair hides itself and shows its partner: the unfold icons set the description
	 * to 3 lines and the tag to 2, and the shrink icons raise both to 100 lines.
	 */
	public void onDetailLayoutClick(View v){
		switch (v.getId()) {
		case R.id.ImageView_unfold_dis:
			v.setVisibility(View.GONE);
			setViewVisible(R.id.ImageView_shrink_dis, true);
			mDisTextView.setMaxLines(3);
			break;
		case R.id.ImageView_shrink_dis:
			v.setVisibility(View.GONE);
			setViewVisible(R.id.ImageView_unfold_dis, true);
			mDisTextView.setMaxLines(100);
			break;
		case R.id.ImageView_unfold_feature:
			v.setVisibility(View.GONE);
			setViewVisible(R.id.ImageView_shrink_feature, true);
			mTagTextView.setMaxLines(2);
			break;
		case R.id.ImageView_shrink_feature:
			v.setVisibility(View.GONE);
			setViewVisible(R.id.ImageView_unfold_feature, true);
			mTagTextView.setMaxLines(100);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRightButtonClick(View view) {
		// Ignored until the detail has loaded, since the favorite record is built from saleDetail.
		if (saleDetail != null) {
			if (isFavorite) {
				deleteToFavorite();
			} else {
				saveToFavorite();
			}
		}
	}
	
	@Override
	public void onBrokerMsnCilck(View v){
		if(saleDetail != null){
			// The smsto: URI opens a messaging app addressed to the poster, and the body is
			// prefilled with the layout, area and price.
			Uri uri = Uri.parse("smsto:"+saleDetail.getUserPhone());    
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO,uri);          
			smsIntent.putExtra("sms_body", "您好，我在住朋网看到您发布的房源：" + saleDetail.getHuXing() + "，"
					+ saleDetail.getArea() + "平，" + saleDetail.getPrice() + "万元。请尽快与我联系");             
			startActivity(smsIntent);    
		}	
	}
	
	@Override
	public void onBrokerPhotoCilck(View v){
		// Opens the broker's shop list, keyed by the poster's uid.
		Log.d(tag, "brokerID="+saleDetail.getUid());
		Intent intent = new Intent();
		intent.setClass(getContext(), BrokerShopListActivity.class);
		intent.putExtra("uid", saleDetail.getUid());
		startActivity(intent);
	}
	
	@Override
	public void onBrokerCallCilck(View v){
		onCallButtonClick(v);
	}
	
	public void report(View v){
		Intent intent = new Intent();
		intent.setClass(getContext(), ReportHouseActivity.class);
		// Passes the listing id and type to the report screen.
		intent.putExtra("saleid", saleDetail.getSaleId());
		intent.putExtra("typeid", saleDetail.getType());
		startActivity(intent);
	}
	
	public void goCommunitySearchResult(View v){
		Intent intent = new Intent();
		intent.setClass(getContext(), SearchHouseResultActivity.class);
		// search_type 1 is sent with the community name as the keyword.
		intent.putExtra("keyword", saleDetail.getCommunityName());
		intent.putExtra("search_type", 1);
		startActivity(intent);
	}
	
	@Override
	public void onDrawerClosed() {
		// Closed state: plain handle background and the default arrow.
		findViewById(R.id.relative_handle).setBackgroundResource(R.drawable.jjr_avatar_bg);
		getImageView(null, R.id.Drawer_image_arrow).setImageResource(R.drawable.jjr_arrow);
	}
	
	@Override
	public void onDrawerOpened() {
		// Open state: the content background and a left-pointing arrow.
		findViewById(R.id.relative_handle).setBackgroundResource(R.drawable.jjr_avatar_bg_content);
		getImageView(null, R.id.Drawer_image_arrow).setImageResource(R.drawable.jjr_arrow_left);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Dims the old dot before lighting the new one; the position indexes the dot array that
		// initLabel built.
		currentPageImageView[currentPageIndex].setBackgroundResource(R.drawable.ball_01);
		currentPageImageView[position].setBackgroundResource(R.drawable.ball_01_light);
		currentPageIndex = position;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Once the screen is finishing or an error has been shown, every message is dropped,
		// including messages still coming from the pool.
		if (isFinishing() || isCancle) {
			return;
		}
		switch (msg.what) {
		case ActionResult.DATA_NULL:
			// Each error case hides the dialog, sets isCancle and shows its own error view.
			isCancle = true;
			hideProgressDialog();
			showError_dateNull();
			break;
		case ActionResult.NET_ERROR:
			isCancle = true;
			hideProgressDialog();
			showError_netError();
			break;
		case ActionResult.INTERFACE_ERROR:
			hideProgressDialog();
			isCancle = true;
			showError_dataError();
			break;
		case ActionResult.NET_SLOW_ERROR:
			hideProgressDialog();
			isCancle = true;
			showError_netSlowAndTryAgain();
			break;
		case ActionResult.SUCCESS:
			// Must come first because the adapter and initLabel both size their arrays from this
			// count.
			mainUrlsSize = saleDetail.getMainImgUrls().size();
			setDetailInfo();
			setMainViewPagerAdapter();
			initLabel();
			setGridViewWidth(saleDetail.getThumbImageUrls().size());
			// Runs after setDetailInfo, so any INVISIBLE views are already set when the polling
			// starts.
			startLayoutListener();
			saveToHistory();
			// Hiding the dialog here fires onProgressDialogDismiss, and by now saleDetail is set.
			hideProgressDialog();
			break;
		case DETAIL_STATE_DIS:
			setDisDetailState();
			break;

		case DETAIL_STATE_FEATURE:
			setTagDetailState();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onProgressDialogDismiss() {
		super.onProgressDialogDismiss();
	    ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview_sale);
	    scrollView.scrollTo(0, 0);
	    if (saleDetail == null) {
			sendMessage(ActionResult.NET_SLOW_ERROR);
		}
	}
	
	@Override
	public void onPause() {
		if (mExecutors != null) {
			mExecutors.shutdownNow();
			mExecutors = Executors.newCachedThreadPool();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
