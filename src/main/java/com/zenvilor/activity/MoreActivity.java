/*
 * A settings-style screen with six tappable rows (favorites, history, clear cache, feedback,
 * about, check for update) and a checkbox for image downloads. The rows have no click listeners.
 * onTouch paints the pressed look on ACTION_DOWN, restores it on ACTION_UP, and then calls onClick
 * unless the touch was cancelled; dispatchTouchEvent also resets all six rows on every ACTION_UP.
 * Cache clearing and the version check run on background threads and report back through
 * sendMessage, and onHandleMessage closes the progress dialog and shows the result. onResume
 * reloads the favorite and history counts from their databases each time the screen comes back.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilor.application.ZPGYApplication;
import com.zenvilor.bll.VersionBll;
import com.zenvilor.db.HouseFavoriteDB;
import com.zenvilor.db.HouseHistoryDB;
import com.zenvilor.imageLoader.CustomImageLoader;
import com.zenvilor.log.Log;
import com.zenvilor.main.R;
import com.zenvilor.util.AppInfo;
import com.zenvilor.util.Constants;
import com.zenvilor.util.PhoneInfo;
import com.zenvilor.util.WebImageSDCache;

import java.io.IOException;

public class MoreActivity extends BaseActivity implements View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener {
	private String tag = "MoreActivity";
	/**
	 * Values passed as type to setBackground: NORMAL gives gray text and the normal arrow, and
	 * PRESS gives white text and the pressed arrow.
	 */
	private final int NORMAL = 1001;
	private final int PRESS = 1002;
	/**
	 * Result codes sent from the worker threads with sendMessage and acted on in onHandleMessage.
	 */
	private final int CLEAR_SUCCESS = 2001;
	private final int HAVE_NEW_VERSION = 3001;
	private final int NO_NEW_VERSION = 3002;
	/**
	 * Set on ACTION_OUTSIDE, or when a move leaves the row, so the next ACTION_UP does not open the
	 * row. It is cleared again on every ACTION_DOWN.
	 */
	private boolean isClickCancle = false;
	/**
	 * Found in init and refreshed in onResume; CLEAR_SUCCESS also sets the history count to 0.
	 */
	private TextView mTextView_collect_count, mTextView_history_count;
	RelativeLayout mFaveouriteLayout;

	@Override
	protected Context getContext() {
		return MoreActivity.this;
	}

	@Override
	protected void init() {
		// The layout must be set before initParameter and the findViewById calls below, which all
		// look up views in it.
		setContentView(R.layout.m_more_activity);
		setLeftButtonVisibility(false);
		setRightButtonVisibility(false);
		setTitleText("更多");
		initParameter();
		mTextView_collect_count = (TextView) findViewById(R.id.TextView_collect_count);
		mTextView_history_count = (TextView) findViewById(R.id.TextView_history_count);
	}

	private void initParameter() {
		findViewById(R.id.Relative_collect).setOnTouchListener(this);
		findViewById(R.id.Relative_history).setOnTouchListener(this);
		findViewById(R.id.Relative_clear).setOnTouchListener(this);
		findViewById(R.id.Relative_advice).setOnTouchListener(this);
		findViewById(R.id.Relative_about).setOnTouchListener(this);
		findViewById(R.id.Relative_check_new).setOnTouchListener(this);
		CheckBox checkBox = (CheckBox) findViewById(R.id.CheckBox_more_download_setting);
		checkBox.setOnCheckedChangeListener(this);
		// The box shows the inverse of AppInfo.isDownLoadImageWithoutWifi, which matches
		// onCheckedChanged saving !isChecked. The listener is attached first, so if this call
		// changes the box's state, onCheckedChanged runs with it: the setting is saved again and
		// the network type is refreshed.
		checkBox.setChecked(!AppInfo.isDownLoadImageWithoutWifi);
		getTextView(null, R.id.TextView_version).setText(AppInfo.appVersion);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new press starts uncancelled, so a cancel left over from an earlier gesture
			// does not block this one.
			isClickCancle = false;
			setOnTouchPress(v);
			break;
		case MotionEvent.ACTION_UP:
			setOnTouchNormal(v);
			// The row is repainted normal before the click action runs, whether or not the click
			// was cancelled.
			if (!isClickCancle) {
				onClick(v);
			}
			Log.i(tag, "action_up");
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指移出这一行后抬起，不算点击
			if (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth()
					|| event.getY() > v.getHeight()) {
				// Coordinates are relative to the row. For a row 300 wide, an x of 310 or of -5
				// counts as outside.
				setOnTouchNormal(v);
				isClickCancle = true;
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			setOnTouchNormal(v);
			isClickCancle = true;
			Log.i(tag, "ACTION_OUTSIDE");
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed by this listener, so the view's own touch
		// handling still runs.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The activity sees each ACTION_UP before its views do, so all rows are reset here even
		// when the finger lifts over a different row. The row under the finger is reset once more
		// by onTouch.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			setOnTouchNormal();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@SuppressWarnings("deprecation")
	private void setOnTouchNormal() {
		setBackground(R.id.Relative_collect, R.id.TextView_collect,
				R.id.ImageView_collect, R.drawable.collect_normal_icon,
				R.color.transparent, NORMAL, R.id.ImageView_arrow_collect);
		setBackground(R.id.Relative_history, R.id.TextView_history,
				R.id.ImageView_history, R.drawable.history_normal_icon,
				R.color.transparent, NORMAL, R.id.ImageView_arrow_history);
		setBackground(R.id.Relative_clear, R.id.TextView_clear,
				R.id.ImageView_clear, R.drawable.trash_normal,
				R.color.transparent, NORMAL, R.id.ImageView_arrow_clear);
		setBackground(R.id.Relative_advice, R.id.TextView_advice,
				R.id.ImageView_advice, R.drawable.view_normal_icon,
				R.color.transparent, NORMAL, R.id.ImageView_arrow_advice);
		setBackground(R.id.Relative_about, R.id.TextView_about,
				R.id.ImageView_about, R.drawable.about_normal_icon,
				R.color.transparent, NORMAL, R.id.ImageView_arrow_about);
		setBackground(R.id.Relative_check_new, R.id.TextView_check_new,
				R.id.ImageView_check_new, R.drawable.refresh_icon_normal,
				R.color.transparent, NORMAL, R.id.ImageView_arrow_check_new);

	}

	/**
	 * Resets only the touched row; any id other than the six rows is ignored.
	 */
	@SuppressWarnings("deprecation")
	private void setOnTouchNormal(View v) {
		switch (v.getId()) {
		case R.id.Relative_collect:
			setBackground(R.id.Relative_collect, R.id.TextView_collect,
					R.id.ImageView_collect, R.drawable.collect_normal_icon,
					R.color.transparent, NORMAL, R.id.ImageView_arrow_collect);
			break;
		case R.id.Relative_history:
			setBackground(R.id.Relative_history, R.id.TextView_history,
					R.id.ImageView_history, R.drawable.history_normal_icon,
					R.color.transparent, NORMAL, R.id.ImageView_arrow_history);
			break;
		case R.id.Relative_clear:
			setBackground(R.id.Relative_clear, R.id.TextView_clear,
					R.id.ImageView_clear, R.drawable.trash_normal,
					R.color.transparent, NORMAL, R.id.ImageView_arrow_clear);
			break;
		case R.id.Relative_advice:
			setBackground(R.id.Relative_advice, R.id.TextView_advice,
					R.id.ImageView_advice, R.drawable.view_normal_icon,
					R.color.transparent, NORMAL, R.id.ImageView_arrow_advice);
			break;
		case R.id.Relative_about:
			setBackground(R.id.Relative_about, R.id.TextView_about,
					R.id.ImageView_about, R.drawable.about_normal_icon,
					R.color.transparent, NORMAL, R.id.ImageView_arrow_about);
			break;
		case R.id.Relative_check_new:
			setBackground(R.id.Relative_check_new, R.id.TextView_check_new,
					R.id.ImageView_check_new, R.drawable.refresh_icon_normal,
					R.color.transparent, NORMAL,
					R.id.ImageView_arrow_check_new);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void setOnTouchPress(View v) {
		switch (v.getId()) {
		case R.id.Relative_collect:
			setBackground(R.id.Relative_collect, R.id.TextView_collect,
					R.id.ImageView_collect, R.drawable.collect_press_icon,
					R.drawable.orange_up_fillet, PRESS,
					R.id.ImageView_arrow_collect);
			break;
		case R.id.Relative_history:
			setBackground(R.id.Relative_history, R.id.TextView_history,
					R.id.ImageView_history, R.drawable.history_press_icon,
					R.drawable.orange_down_fillet, PRESS,
					R.id.ImageView_arrow_history);
			break;
		case R.id.Relative_clear:
			setBackground(R.id.Relative_clear, R.id.TextView_clear,
					R.id.ImageView_clear, R.drawable.trash_press,
					R.drawable.orange_center_fillet, PRESS,
					R.id.ImageView_arrow_clear);
			break;
		case R.id.Relative_advice:
			setBackground(R.id.Relative_advice, R.id.TextView_advice,
					R.id.ImageView_advice, R.drawable.view_press_icon,
					R.drawable.orange_center_fillet, PRESS,
					R.id.ImageView_arrow_advice);
			break;
		case R.id.Relative_about:
			setBackground(R.id.Relative_about, R.id.TextView_about,
					R.id.ImageView_about, R.drawable.about_press_icon,
					R.drawable.orange_down_fillet, PRESS,
					R.id.ImageView_arrow_about);
			break;
		case R.id.Relative_check_new:
			setBackground(R.id.Relative_check_new, R.id.TextView_check_new,
					R.id.ImageView_check_new, R.drawable.refresh_icon_chose,
					R.drawable.orange_fillet, PRESS,
					R.id.ImageView_arrow_check_new);
			break;
		default:
			break;
		}
	}

	/**
	 * iconBackgroundID is the icon and rowBackgroundID the row background. type only switches text
	 * colour and arrow; any other value still applies both backgrounds.
	 */
	@SuppressWarnings("deprecation")
	private void setBackground(int layoutID, int textViewID, int imageViewID,
			int iconBackgroundID, int rowBackgroundID, int type, int arrowID) {
		switch (type) {
		case NORMAL:
			getTextView(findViewById(layoutID), textViewID).setTextColor(
					getResources().getColor(R.color.gray));
			findViewById(arrowID).setBackgroundResource(
					R.drawable.arrow_right_normal);
			break;
		case PRESS:
			getTextView(findViewById(layoutID), textViewID).setTextColor(
					getResources().getColor(R.color.white));
			findViewById(arrowID).setBackgroundResource(
					R.drawable.arrow_right_press);
			break;
		default:
			break;
		}
		getImageView(null, imageViewID).setBackgroundResource(iconBackgroundID);
		// For NORMAL the row background is a colour resource (transparent), which
		// setBackgroundResource takes as a drawable.
		findViewById(layoutID).setBackgroundResource(rowBackgroundID);
	}

	/**
	 * Routes a completed tap by row id. It is only called from onTouch, on an ACTION_UP that was
	 * not cancelled.
	 */
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.Relative_collect:
			onCollectClick();
			break;
		case R.id.Relative_history:
			onHistoryClick();
			break;
		case R.id.Relative_clear:
			onClearClick();
			break;
		case R.id.Relative_advice:
			onAdviceClick();
			break;
		case R.id.Relative_about:
			onAboutClick();
			break;
		case R.id.Relative_check_new:
			checkNewVersion();
			break;
		default:
			break;
		}
	}

	private void onClearClick() {
		Log.i(tag, "onCollectClick");
		// Nothing is deleted until the user confirms; onNo does nothing, so the cache stays as it
		// is.
		showNoticeDialog("警告", "清空缓存将删除您所有的浏览信息！",
				new OnDialogButtonClickListener() {

					@Override
					public void onYes() {
						// Shown on the UI thread before the worker starts, and closed in
						// onHandleMessage when CLEAR_SUCCESS arrives.
						showProgressDialog("正在清空，请稍后");
						new Thread() {
							@Override
							public void run() {
								// An IOException while deleting the files does not skip the history
								// and the loader cache, and CLEAR_SUCCESS is still sent, so the
								// progress dialog always closes.
								try {
									WebImageSDCache.deleteImageCacheFile(
											Constants.getImageCacheDir(), true);
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Only browsing history is deleted, which is why onHandleMessage
								// sets just the history count to 0; favorites are left alone.
								new HouseHistoryDB(getContext())
										.deleteAllHistory();
								CustomImageLoader.deleteAllCache();
								sendMessage(CLEAR_SUCCESS);
							}
						}.start();
					}

					@Override
					public void onNo() {
					}
				});
	}

	private void onCollectClick() {
		Intent intent = new Intent(MoreActivity.this,
				HouseFavoriteListActivity.class);
		startActivity(intent);
	}

	private void onHistoryClick() {
		Intent intent = new Intent(MoreActivity.this,
				HouseHistoryListActivity.class);
		startActivity(intent);
	}

	private void onAdviceClick() {
		Intent intent = new Intent();
		intent.setClass(getContext(), FeedbackActivity.class);
		startActivity(intent);
	}

	private void onAboutClick() {
		Intent intent = new Intent();
		intent.setClass(getContext(), AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * Public with a single View parameter, the form a layout's android:onClick attribute calls; it
	 * only logs.
	 */
	public void onRecAppClick(View v) {
		Log.i(tag, "onRecAppClick");
	}

	private void checkNewVersion() {
		// The network lookup runs off the UI thread. The runnable answers with HAVE_NEW_VERSION or
		// NO_NEW_VERSION, and both close this dialog.
		showProgressDialog("正在检查更新，请稍后...");
		new Thread(checkNewVersionRunnable).start();
	}

	private Runnable checkNewVersionRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				String newVersion = VersionBll.getVersion();

				Log.d("新版本号", newVersion);
				String oldVersion = AppInfo.getAppVersion(getApplicationContext());
				Log.d("旧版本号", oldVersion);
				// Versions compare part by part, as numbers. For example, "1.9" against "1.10"
				// gives a negative result and an update prompt.
				if (AppInfo.compareVersion(oldVersion, newVersion) < 0) {
					Log.d("版本号", "需要更新");
					sendMessage(HAVE_NEW_VERSION);
				} else {
					sendMessage(NO_NEW_VERSION);
				}
			} catch (IOException e) {
				// A network failure is reported as no new version, so the user sees the up-to-date
				// toast rather than an error.
				sendMessage(NO_NEW_VERSION);
			}
		}

	};

	/**
	 * Unchecking while on mobile network (type 2002) asks for confirmation first; a refusal checks
	 * the box again. Every other change is saved at once. The network type is refreshed straight
	 * after, without waiting for the dialog's answer.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 2002: mobile network, ask before downloading images
		if (AppInfo.netWorkdType != 2002 || isChecked) {
			// The stored value is the inverse of the box, so checking it saves false.
			// downLoadImageOrNot is called only after the save.
			AppInfo.setImageSetting(getContext(), !isChecked);
			AppInfo.downLoadImageOrNot();
		} else {
			showNoticeDialog(getString(R.string.commom_confirm),
					"检查到你正在使用移动网络，确定下载图片？",
					new OnDialogButtonClickListener() {

						@Override
						public void onYes() {
							// isChecked is false on this path, so confirming saves true.
							AppInfo.setImageSetting(getContext(), !isChecked);
							AppInfo.downLoadImageOrNot();
						}

						@Override
						public void onNo() {
							// 取消时勾回去，与没有改变的设置一致
							buttonView.setChecked(true);
						}
					});
		}
		PhoneInfo.checkAndSetNewWorkType(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any exception from the database reads is swallowed, and the labels keep their previous
		// text.
		try {
			mTextView_collect_count.setText(String.valueOf(new HouseFavoriteDB(
					MoreActivity.this).getFavoriteCount()));
			mTextView_history_count.setText(String.valueOf(new HouseHistoryDB(
					MoreActivity.this).getHistoryCount()));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// A result that arrives once the activity is finishing is dropped, so no dialog or toast
		// appears on a closing screen.
		if(isFinishing()){
			return;
		}
		switch (msg.what) {
		case CLEAR_SUCCESS:
			hideProgressDialog();
			mTextView_history_count.setText("0");
			Toast.makeText(getContext(), "缓存已删除", Toast.LENGTH_SHORT).show();
			break;
		case HAVE_NEW_VERSION:
			hideProgressDialog();
			
			// If the update service is already running, the user gets only a toast and no second
			// prompt.
			if(AppInfo.isServiceRunning(getApplicationContext(), "com.zenvilor.service.UpdateVersionService")){
				Toast.makeText(getContext(), "更新程序正在下载，请稍后", Toast.LENGTH_SHORT).show();
				return;
			}
			showNoticeDialog(getString(R.string.update_app_title1),
					getString(R.string.update_app_checkmessage),
					new OnDialogButtonClickListener() {

						@Override
						public void onYes() {
							// Checked again on Yes because the service may have started while the
							// dialog was open.
							if (!AppInfo.isServiceRunning(
									getApplicationContext(),
									"com.zenvilor.service.UpdateVersionService")) {
								// The intent that starts the service comes from the application's
								// updateService field.
								startService(((ZPGYApplication) getApplication()).updateService);
							}
						}

						@Override
						public void onNo() {
						}
					});
			
			
			
			
			break;
		case NO_NEW_VERSION:
			hideProgressDialog();
			Toast.makeText(getContext(), "您当前使用的已经是最新版本", Toast.LENGTH_SHORT)
					.show();
			break;

		}
	}

}
