/*
 * Shows the details of one rental listing. init reads "rentid" from the launching intent and
 * checks the favorite database. getHouseInfo then fetches a RentDetail on a pooled thread and
 * reports an ActionResult code through sendMessage. On SUCCESS, onHandleMessage fills the text
 * fields, builds the photo pager and its dots, starts two threads that wait for the description
 * and tag views to finish drawing, and records the listing in history. Any error code sets
 * isCancle, after which onHandleMessage ignores every later message.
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

import com.zenvilor.adapter.RentDetailPictureViewPagerAdapter;
import com.zenvilor.bll.RentDetailBll;
import com.zenvilor.db.HouseFavoriteDB;
import com.zenvilor.db.HouseHistoryDB;
import com.zenvilor.exception.InterfaceErrorException;
import com.zenvilor.exception.NoDataException;
import com.zenvilor.imageLoader.AvatarCircleBitmapDisplayer;
import com.zenvilor.imageLoader.CustomImageLoader;
import com.zenvilor.log.Log;
import com.zenvilor.main.R;
import com.zenvilor.model.House;
import com.zenvilor.model.RentDetail;
import com.zenvilor.util.ActionResult;
import com.zenvilor.util.AppInfo;
import com.zenvilor.util.Constants;
import com.zenvilor.view.CustomTextView;
import com.zenvilor.view.MultiDirectionSlidingDrawer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

public class RentDetailActivity extends BaseActivity implements MultiDirectionSlidingDrawer.OnDrawerOpenListener, MultiDirectionSlidingDrawer.OnDrawerCloseListener, ViewPager.OnPageChangeListener
{
	/**
	 * One dot per photo, built by initLabel; onPageSelected lights one dot at a time.
	 */
	private ImageView[] currentPageImageView;
	private MultiDirectionSlidingDrawer drawer;
	/**
	 * Stays null until the fetch thread succeeds, so the favorite and SMS handlers check it before
	 * use.
	 */
	private RentDetail rentDetail;
	private String rentid;
	private CustomTextView mDisTextView, mTagTextView;
	/**
	 * Runs the fetch and both draw-wait loops; onPause replaces it with a fresh pool.
	 */
	private ExecutorService mExecutors;
	private RentDetailPictureViewPagerAdapter mViewPagerAdapter;
	/**
	 * One flag per photo, all set to false by setMainViewPagerAdapter.
	 */
	private boolean[] isLoaded;
	private boolean isFavorite;
	/**
	 * Set to false in initWidget and to true by every error branch; once true, onHandleMessage
	 * drops every message that follows, including late DETAIL_STATE ones.
	 */
	private boolean isCancle;
	/**
	 * Copied from rentDetail on the fetch thread. A value of 1 shows the personal call bar, 2
	 * shows the broker bar and the avatar photo, and any other value shows neither.
	 */
	private int type;
	private int mainUrlsSize;
	/**
	 * Private message codes for the two draw-wait threads; they share the switch in
	 * onHandleMessage with the ActionResult codes.
	 */
	private final int DETAIL_STATE_DIS = 1001;
	private final int DETAIL_STATE_FEATURE = 1002;
	private int currentPageIndex = 0;
	private CustomImageLoader imageLoader;
	private String tag = "RentDetailActivity";

	@Override
	protected Context getContext()
	{
		return this;
	}

	@Override
	protected void init()
	{
		// The layout must be set before initWidget looks up views. The progress dialog is shown
		// before the fetch starts, so onProgressDialogDismiss can later test whether data arrived.
		setContentView(R.layout.m_rent_detail_layout);
		showProgressDialog(getString(R.string.commom_loading), Constants.TIMEOUT_MIDDLE);
		rentid = getIntent().getStringExtra("rentid");
		setTitleText("房源详情");
		
		Log.d(tag, "rentid="+rentid);
		// Read before initWidget, because initWidget picks the right-button label from this flag.
		isFavorite = (new HouseFavoriteDB(this)).isFavoriteExist(rentid);
		
		initWidget();
		// Must come after initWidget, which creates mExecutors.
		getHouseInfo();
	}

	private void initFirstOpen()
	{
		// The flag is stored under "DetailActivity" and defaults to true, so the tip image appears
		// on the first broker-type listing only.
		boolean isFirstOpen = (Boolean) AppInfo.getSettingFromSharedPreferences(getContext(), "DetailActivity", true);
		if (isFirstOpen)
		{
			findViewById(R.id.ImageView_broker_detail_tip).setVisibility(View.VISIBLE);
			findViewById(R.id.ImageView_broker_detail_tip).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					findViewById(R.id.ImageView_broker_detail_tip).setVisibility(View.GONE);
				}

			});
			// The flag is saved as false as soon as the tip is shown, so it will not appear again
			// even if the user never taps it.
			isFirstOpen = false;
			AppInfo.setSettingToSharedPreferences(getContext(), "DetailActivity", isFirstOpen);

		}
	}

	private void initWidget()
	{
		imageLoader = new CustomImageLoader();
		// The no-photo drawable fills all three fallback slots. The displayer draws the avatar as
		// a circle of BROKER_PHOTO_RADIUS.
		imageLoader.setImageResForUnimage(R.drawable.jjr_no_photo, R.drawable.jjr_no_photo, R.drawable.jjr_no_photo);
		imageLoader.setDisplayer(new AvatarCircleBitmapDisplayer(getContext(), Constants.BROKER_PHOTO_RADIUS));
		isCancle = false;

		setRightButtonVisibility(true);

		if (isFavorite)
			setRightButtonText(getString(R.string.favorite_is_exist));
		else
			setRightButtonText(getString(R.string.favorite));

		mExecutors = Executors.newCachedThreadPool();
		mDisTextView = (CustomTextView) findViewById(R.id.TextView_rentdetail_house_dis);
		mTagTextView = (CustomTextView) findViewById(R.id.TextView_rentdetail_house_tag);
		
		/**
		 * 经纪人小布局
		 */
		drawer = (MultiDirectionSlidingDrawer) this.findViewById(R.id.drawer_avatar);
		drawer.setOnDrawerOpenListener(this);
		drawer.setOnDrawerCloseListener(this);

		ViewPager v = (ViewPager) findViewById(R.id.ViewPager_seledetail_picture);
		// The listener is attached before any adapter exists; pages only arrive later, in
		// setMainViewPagerAdapter.
		v.setOnPageChangeListener(this);

	}

	private void initLabel()
	{
		LinearLayout group = (LinearLayout) findViewById(R.id.LinearLayout_current_page);
		// Relies on mainUrlsSize being set first (onHandleMessage does this). With zero photos the
		// array is empty and no dots are added.
		currentPageImageView = new ImageView[mainUrlsSize];
		for (int i = 0; i < mainUrlsSize; i++)
		{
			ImageView tempView = new ImageView(this);
			// Raw pixel values: each dot is 12x12 with a 6 px margin on each side.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(12, 12);
			lp.setMargins(6, 0, 6, 0);
			tempView.setLayoutParams(lp);
			tempView.setPadding(18, 0, 18, 0);
			currentPageImageView[i] = tempView;
			// The first dot starts lit, to match pager page 0 and currentPageIndex 0.
			if (i == 0)
			{
				currentPageImageView[i].setBackgroundResource(R.drawable.ball_01_light);
			}
			else
			{
				currentPageImageView[i].setBackgroundResource(R.drawable.ball_01);
			}
			group.addView(tempView);
		}
	}

	private void getHouseInfo()
	{
		// The Thread object is only used as a Runnable: the pool thread calls its run(), and the
		// Thread itself is never started.
		mExecutors.execute(new Thread(){
			@Override
			public void run()
			{
				try
				{
					// The string concatenation turns a null rentid into the text "null".
					rentDetail = RentDetailBll.getRentDetail(rentid + "");
					// Each catch below returns, so SUCCESS is sent only after both rentDetail and
					// type are assigned. IOException maps to NET_ERROR, parser and interface
					// errors to INTERFACE_ERROR, and NoDataException to DATA_NULL.
					type = rentDetail.getType();
				}
				catch (IOException e)
				{
					sendMessage(ActionResult.NET_ERROR);
					return;
				}
				catch (XmlPullParserException e)
				{
					sendMessage(ActionResult.INTERFACE_ERROR);
					return;
				}
				catch (NoDataException e)
				{
					sendMessage(ActionResult.DATA_NULL);
					return;
				}
				catch (InterfaceErrorException e)
				{
					sendMessage(ActionResult.INTERFACE_ERROR);
					return;
				}
				sendMessage(ActionResult.SUCCESS);
				Log.i(tag, "getHouseDetailSuccess");
			}

		});
	}

	private void setDetailInfo()
	{
		String title = rentDetail.getTitle();
		// Newlines are removed so the title shows as a single run of text.
		title = title.replace("\n", "");
		getTextView(null, R.id.TextView_rentdetali_title).setText(title);
		
		String priceString = rentDetail.getPrice();
		// The price is compared after trimming. For example, " 0 " displays "面议", while "1500"
		// displays "1500" followed by the unit string.
		if (priceString.trim().equals("0"))
		{
			getTextView(null, R.id.TextView_rentdetail_cent).setText("面议");
		}
		else
		{
			getTextView(null, R.id.TextView_rentdetail_cent).setText(rentDetail.getPrice() + getString(R.string.sale_cent_price_unit));
		}
		getTextView(null, R.id.TextView_rentdetail_area).setText(rentDetail.getArea() + getString(R.string.unit_squarmeters));
		getTextView(null, R.id.TextView_rentdetail_toWard).setText(rentDetail.getToWard());
		getTextView(null, R.id.TextView_rentdetail_decorate).setText(rentDetail.getDecorationCircs());
		getTextView(null, R.id.TextView_rentdetail_huxing).setText(rentDetail.getHuXing());
		getTextView(null, R.id.TextView_rentdetail_floor).setText(rentDetail.getFloorIndex());
		getTextView(null, R.id.TextView_rentdetail_years).setText(rentDetail.getYear());
		getTextView(null, R.id.TextView_rentdetail_address).setText(rentDetail.getCommunityAddress());
		getTextView(null, R.id.TextView_rentdetail_region).setText(rentDetail.getAreaName());
		getTextView(null, R.id.TextView_rentdetail_community).setText(rentDetail.getCommunityName());

		// An empty description makes the view INVISIBLE and hides its section. setDisDetailState
		// later checks for exactly that INVISIBLE state.
		if (rentDetail.getDescription().trim().length() == 0)
		{
			mDisTextView.setVisibility(View.INVISIBLE);
			setViewVisible(R.id.LinearLayout_dis, false);
		}
		else
			mDisTextView.setText(Html.fromHtml(rentDetail.getDescription()).toString().trim());

		if (rentDetail.getTag().trim().length() == 0)
		{
			mTagTextView.setVisibility(View.INVISIBLE);
			setViewVisible(R.id.LinearLayout_feature, false);
		}
		else
			mTagTextView.setText(Html.fromHtml(rentDetail.getTag()).toString().trim());

		setCallBar();
		String photoUrl = rentDetail.getPhotoUrl();
		// The avatar photo is loaded only for type 2, the broker bar.
		if (type == 2)
		{
			imageLoader.loadImage(photoUrl, getImageView(null, R.id.ImageView_avatar_photo));
		}
	}

	private void setCallBar()
	{
		switch (type)
		{
		case 1:
			setViewVisible(R.id.personal_bar, true);
			setCallButtonTitle(rentDetail.getUserName());
			break;

		case 2:
			setViewVisible(R.id.broker_bar, true);
			getTextView(null, R.id.TextView_broker_name).setText(rentDetail.getUserName());
			getTextView(null, R.id.TextView_broker_company).setText(rentDetail.getCompany());
			// The first-open tip belongs to the broker bar, so it is considered only for type 2.
			initFirstOpen();
			break;
		default:
			break;
		}
	}

	private void setDisDetailState()
	{
		// Runs after the draw wait. A hidden view gets no "more" frame, only the divider line.
		if (mDisTextView.getVisibility() == View.INVISIBLE)
		{
			setViewVisible(R.id.frame_rent_detail_more_dis, false);
			setViewVisible(R.id.ImageView_line2, true);
		}

		else if (mDisTextView.isCute() && !mDisTextView.getText().toString().trim().equals(""))
		{
			setViewVisible(R.id.frame_rent_detail_more_dis, true);
		}
		else
		{
			setViewVisible(R.id.frame_rent_detail_more_dis, false);
			setViewVisible(R.id.ImageView_line2, true);
		}
	}

	private void setTagDetailState()
	{
		// Same three-way choice as setDisDetailState, applied to the tag view, its frame and
		// ImageView_line3.
		if (mTagTextView.getVisibility() == View.INVISIBLE)
		{
			setViewVisible(R.id.frame_rent_detail_more_tag, false);
			setViewVisible(R.id.ImageView_line3, true);
		}
		else if (mTagTextView.isCute() && !mTagTextView.getText().toString().trim().equals(""))
		{
			setViewVisible(R.id.frame_rent_detail_more_tag, true);
		}
		else
		{
			setViewVisible(R.id.frame_rent_detail_more_tag, false);
			setViewVisible(R.id.ImageView_line3, true);
		}
	}

	private void setMainViewPagerAdapter()
	{
		// The adapter receives both the URL list and its size, read earlier in onHandleMessage.
		mViewPagerAdapter = new RentDetailPictureViewPagerAdapter(getContext(), rentDetail.getMainImgUrls(), mainUrlsSize);
		isLoaded = new boolean[mainUrlsSize];
		for (int i = 0; i < mainUrlsSize; i++)
			isLoaded[i] = false;
		ViewPager v = (ViewPager) findViewById(R.id.ViewPager_seledetail_picture);
		v.setAdapter(mViewPagerAdapter);
		// With no photos, the no-photo image is shown in place of an empty pager.
		if (mainUrlsSize <= 0)
			setViewVisible(R.id.ImageView_nophoto, true);

	}

	// Waits until each text view has been drawn, then updates its expand controls
	private void startLayoutListener()
	{
		mExecutors.execute(new Thread(){
			@Override
			public void run()
			{
				// Polls every 50 ms until the view is INVISIBLE (empty text) or isDrawOver()
				// returns true, reading view state from the pool thread. An interrupt only prints
				// a stack trace, and polling resumes.
				while (mDisTextView.getVisibility() != View.INVISIBLE && !mDisTextView.isDrawOver())
				{
					try
					{
						sleep(50);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				// Sent whichever way the loop ended, so setDisDetailState always runs once per
				// successful load unless isCancle is set.
				sendMessage(DETAIL_STATE_DIS);

			}
		});

		mExecutors.execute(new Thread(){
			@Override
			public void run()
			{
				while (mTagTextView.getVisibility() != View.INVISIBLE && !mTagTextView.isDrawOver())
				{
					try
					{
						sleep(50);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				sendMessage(DETAIL_STATE_FEATURE);
			}
		});
	}

	private void saveToFavorite()
	{
		HouseFavoriteDB db = new HouseFavoriteDB(this);
		// A return value of 1 counts as stored. Any other value shows a toast and leaves
		// isFavorite unchanged.
		if (db.addFavorite(detail2House(rentDetail)) == 1)
		{
			setRightButtonText(getString(R.string.favorite_is_exist));
			isFavorite = true;
		}
		else
		{
			Toast.makeText(getContext(), getString(R.string.favorite_save_fail), Toast.LENGTH_SHORT).show();
		}
	}

	private void deleteToFavorite()
	{
		HouseFavoriteDB db = new HouseFavoriteDB(this);
		// Deletes by rentid, not by the sale id stored through detail2House.
		if (db.deleteFavorite(rentid))
		{
			setRightButtonText(getString(R.string.favorite));
			isFavorite = false;
		}
		else
		{
			Toast.makeText(getContext(), getString(R.string.favorite_delete_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void saveToHistory()
	{
		HouseHistoryDB db = new HouseHistoryDB(this);
		// History stores the same House snapshot that favorites use.
		db.addHistory(detail2House(rentDetail));
	}
	

	private House detail2House(RentDetail rentDetail)
	{
		House house = new House();
		house.setSaleId(rentDetail.getSaleId());
		// The house type is always 2 here, whatever rentDetail.getType() holds. imgUrl is left
		// null, and the thumbnail comes from the intent extra "thumbImgUrl".
		house.setType(2);
		house.setTitle(rentDetail.getTitle());
		house.setArea(rentDetail.getArea());
		house.setHuXing(rentDetail.getHuXing());
		house.setPrice(rentDetail.getPrice());
		house.setFloorIndex(rentDetail.getFloorIndex());
		house.setImgUrl(null);
		house.setThumbImgUrl(getIntent().getStringExtra("thumbImgUrl"));
		house.setRefreshTime(rentDetail.getRefreshTime());
		house.setAreaName(rentDetail.getAreaName());
		house.setCommunityName(rentDetail.getCommunityName());
		return house;
	}

	@Override
	public void onCallButtonClick(View v)
	{
		// The prompt text is the call label followed by the user name.
		makePhoneCall(rentDetail.getUserPhone(), rentDetail.getUserName(), getString(R.string.commom_make_phoncall_to) + rentDetail.getUserName());
	}

	public void onDetailLayoutClick(View v)
	{
		switch (v.getId())
		{
		// The unfold icon hides itself, shows the shrink icon and caps the text at 3 lines (2 for
		// the tag view). The shrink icon reverses this with a cap of 100 lines.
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
		}
	}

	@Override
	public void onRightButtonClick(View view)
	{
		// Does nothing until the fetch has succeeded, so a favorite is never written from missing
		// data.
		if (rentDetail != null)
		{
			if (isFavorite)
			{
				deleteToFavorite();
			}
			else
			{
				saveToFavorite();
			}
		}
	}

	@Override
	public void onBrokerMsnCilck(View v)
	{
		if (rentDetail != null)
		{
			// The smsto URI targets the listing's phone. The body fills in the layout, area and
			// monthly price.
			Uri uri = Uri.parse("smsto:"+rentDetail.getUserPhone());
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", "您好，我在住朋网看到您发布的房源："+rentDetail.getHuXing()+"，"+rentDetail.getArea()+"平，"+rentDetail.getPrice()+"元/月。请尽快与我联系");
			startActivity(intent); 
		}
	}

	@Override
	public void onBrokerPhotoCilck(View v)
	{
		Log.d(tag, "brokerID="+rentDetail.getUid());
		
		Intent intent = new Intent();
		intent.setClass(getContext(), BrokerShopListActivity.class);
		intent.putExtra("uid", rentDetail.getUid());
		startActivity(intent);
	}

	@Override
	public void onBrokerCallCilck(View v)
	{
		onCallButtonClick(v);
	}

	public void report(View v)
	{
		Intent intent = new Intent();
		intent.setClass(getContext(), ReportHouseActivity.class);
		// Passes the sale id and the listing type to the report screen.
		intent.putExtra("saleid", rentDetail.getSaleId());
		intent.putExtra("typeid", rentDetail.getType());
		startActivity(intent);
	}

	public void goCommunitySearchResult(View v)
	{
		Intent intent = new Intent();
		intent.setClass(getContext(), SearchHouseResultActivity.class);
		intent.putExtra("keyword", rentDetail.getCommunityName());
		// Searches by community name with search_type 2.
		intent.putExtra("search_type", 2);
		startActivity(intent);
	}

	@Override
	public void onDrawerClosed()
	{
		// Closing restores the handle background and arrow; onDrawerOpened swaps in the open-state
		// images.
		findViewById(R.id.relative_handle).setBackgroundResource(R.drawable.jjr_avatar_bg);
		getImageView(null, R.id.Drawer_image_arrow).setImageResource(R.drawable.jjr_arrow);

	}

	@Override
	public void onDrawerOpened()
	{
		findViewById(R.id.relative_handle).setBackgroundResource(R.drawable.jjr_avatar_bg_content);
		getImageView(null, R.id.Drawer_image_arrow).setImageResource(R.drawable.jjr_arrow_left);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// currentPageIndex starts at 0 to match the dot lit in initLabel. position must be below
		// mainUrlsSize, the dot array length.
		currentPageImageView[currentPageIndex].setBackgroundResource(R.drawable.ball_01);
		currentPageImageView[position].setBackgroundResource(R.drawable.ball_01_light);
		// Remembered so the next page change can dim this dot.
		currentPageIndex = position;
	}

	@Override
	public void onPause()
	{
		if (mExecutors != null)
		{
			// shutdownNow interrupts running tasks. A new pool is created so that later execute
			// calls still work after the screen resumes.
			mExecutors.shutdownNow();
			mExecutors = Executors.newCachedThreadPool();
		}

		super.onPause();
	}

	@Override
	protected void onHandleMessage(Message msg)
	{
		super.onHandleMessage(msg);

		// Once the screen is finishing, or after an error, every message is ignored.
		if (isFinishing() || isCancle)
		{
			return;
		}
		switch (msg.what)
		{
		case ActionResult.SUCCESS:
			// Read first, because setMainViewPagerAdapter and initLabel size their arrays from it.
			mainUrlsSize = rentDetail.getMainImgUrls().size();
			setDetailInfo();
			setMainViewPagerAdapter();
			initLabel();
			// Must follow setDetailInfo, which decides whether each text view is INVISIBLE before
			// the polling threads read it.
			startLayoutListener();
			saveToHistory();
			hideProgressDialog();
			break;
		case DETAIL_STATE_DIS:
			setDisDetailState();
			break;
		case DETAIL_STATE_FEATURE:
			setTagDetailState();
			break;
		case ActionResult.NET_ERROR:
			isCancle = true;
			hideProgressDialog();
			showError_netError();
			break;
		case ActionResult.DATA_NULL:
			isCancle = true;
			hideProgressDialog();
			showError_dateNull();
			break;
		// Sent by onProgressDialogDismiss when the dialog closes before any data arrived.
		case ActionResult.NET_SLOW_ERROR:
			hideProgressDialog();
			isCancle = true;
			showError_netSlowAndTryAgain();
			break;
		case ActionResult.INTERFACE_ERROR:
			hideProgressDialog();
			isCancle = true;
			showError_dataError();
			break;
		}

	}

	@Override
	protected void onProgressDialogDismiss()
	{
		super.onProgressDialogDismiss();
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview_rent);
		// Starts the page at the top once loading ends.
		scrollView.scrollTo(0, 0);
		// After SUCCESS, rentDetail is already set, so nothing is sent. On the error paths,
		// isCancle is already true, so this NET_SLOW_ERROR is dropped by onHandleMessage.
		if(rentDetail == null){
			sendMessage(ActionResult.NET_SLOW_ERROR);
		}
	}
}
