/*
 * Shared base for the app's screens. On create it checks the network: online, it locks portrait,
 * builds the message handler, runs the subclass init, registers the page with the application and
 * wires the title-bar buttons; offline, it shows a settings dialog over a block layout and leaves
 * that setup to a later resume. It keeps one reusable progress dialog and one reusable notice
 * dialog. Showing the progress dialog starts a countdown task that posts LOAD_OVER_TIME to the
 * handler when it runs out. Dismissing or cancelling the dialog, or destroying the page, stops the
 * countdown.
 */
package com.zenvilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenvilor.application.ZPGYApplication;
import com.zenvilor.log.Log;
import com.zenvilor.main.R;
import com.zenvilor.util.ActionResult;
import com.zenvilor.util.Constants;
import com.zenvilor.util.PhoneInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses supply getContext and init, send messages with the sendMessage overloads and receive
 * them in onHandleMessage on the main thread. They override onLeftButtonClick and
 * onRightButtonClick to react to the title-bar buttons.
 */
public abstract class BaseActivity extends Activity {
	protected ZPGYApplication app; // 全局变量
	private ProgressDialog mProgressDialog; // 进度框
	private AlertDialog mAlertDialog; // 通知框
	/**
	 * Stays null until initHandler runs, and onResume uses that null to tell whether setup was
	 * skipped on an offline create.
	 */
	private Handler mHandler; // 继承的Activity的消息管理器
	private OverTimeThread mOverTimeThread; // 超时线程
	private ExecutorService mExecutorService; // 线程管理

	/**
	 * Shared by both bar touch listeners: the point of the latest ACTION_DOWN, measured against by
	 * ACTION_MOVE.
	 */
	private float startX;
	private float startY;

	public static final int BUTTON_BACK = 2001; // 设置BACK样式
	public static final int BUTTON_NORMAL = 2002; // 设置普通样式
	/**
	 * Selects the drawable pair for the left button; any value other than BUTTON_BACK gets the
	 * normal style.
	 */
	private int leftButtonType = BUTTON_BACK; // 左上角按钮样式

	// 初始化接口，必须获得上下文
	protected abstract Context getContext(); // 获得上下文

	protected abstract void init(); // 初始化

	protected boolean isInTabActivity() {
		return false;
	} // 接口，是否在一个TabActivity中

	// 对话框事件处理接口
	protected interface OnDialogButtonClickListener {
		public void onYes();

		public void onNo();
	}

	/**
	 * Set by onTimeOut and reset each time a countdown starts; onProgressDialogCancle reads it so
	 * a cancel caused by the timeout does not close the page.
	 */
	private boolean isTimeOut = false; // 是否超时了
	/**
	 * The single notice dialog calls whichever listener was last passed to showNoticeDialog, so
	 * each call replaces the previous one.
	 */
	private OnDialogButtonClickListener onDialogButtonClickListener;

	private String log = "BaseActivity"; // LOG调试

	/**
	 * 初始化消息管理器
	 */
	private void initHandler() {
		// The no-argument Handler binds to the looper of the creating thread, the main thread
		// here, so messages sent from the countdown's pool thread are handled on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The base class consumes this what value, so a subclass message using
				// LOAD_OVER_TIME never reaches onHandleMessage.
				if (msg.what == ActionResult.LOAD_OVER_TIME) {
					onTimeOut();
				} else
					onHandleMessage(msg);
			}
		};

	}

	private OnDialogButtonClickListener networkDialogButtonClickListener;

	private void initNetworkDialogListener() {
		// 无网络时：确定跳转到无线设置，取消则关闭页面
		networkDialogButtonClickListener = new OnDialogButtonClickListener() {
			@Override
			public void onYes() {
				// Returning from the settings screen triggers onResume, which checks the network
				// again.
				startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 10);

			}

			@Override
			public void onNo() {

				// Goes through the overridden finish, so the page is also removed from the
				// application list.
				finish();
			}

		};

	}

	/**
	 * 初始化消息响应框
	 */
	private void initNoticeDiaolog(String title, String message) {
		// Built only once; later showNoticeDialog calls only change the title and message. The
		// button handlers read the listener field at click time, so they follow the latest
		// listener.
		AlertDialog.Builder builer = new AlertDialog.Builder(getContext()); // 初始化对话框
		builer.setTitle(title); // 设置标题
		builer.setIcon(android.R.drawable.ic_dialog_info);
		builer.setMessage(message); // 设置显示内容

		// 点击确定后的事件
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (onDialogButtonClickListener != null) {
					dialog.dismiss();
				}
				onDialogButtonClickListener.onYes();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (onDialogButtonClickListener != null) {
					dialog.dismiss();
				}
				onDialogButtonClickListener.onNo();
			}
		});

		mAlertDialog = builer.create();
		mAlertDialog.show();
	}

	/**
	 * 初始化进度框
	 */
	private void initProgressDialog(String message) {
		mProgressDialog = new ProgressDialog(getContext());
		// 点击进度框外部不可取消
		mProgressDialog.setCanceledOnTouchOutside(false);
		// A null or empty message falls back to the default loading text.
		if (message == null)
			mProgressDialog.setMessage(getString(R.string.commom_loading)); // 设置消息
		else if (message.equals(""))
			mProgressDialog.setMessage(getString(R.string.commom_loading)); // 设置消息
		else
			mProgressDialog.setMessage(message); // 设置消息
		// 关闭后事件
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs for every dismissal, including the one inside cancel, so the countdown
				// always stops when the dialog closes.
				onProgressDialogDismiss();
			}
		});
		// 按下BACK后事件
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Reached when the dialog is cancelled, either with the back key or through the
				// cancel call in onTimeOut.
				onProgressDialogCancle();
			}
		});
	}

	/**
	 * 获得左上角按钮的状态，判断是否为返回
	 */
	private boolean getBackButtonState() {
		try {

			// getButton yields null when the bar is absent; the resulting exception is caught and
			// read as not a back button.
			Button button = getButton(null, R.id.Button_leftbutton);
			// True only when the trimmed text is exactly "返回" and the button is visible; this
			// decides whether cancelling the progress dialog closes the page.
			if (button.getText().toString().trim().equals("返回") && button.getVisibility() == View.VISIBLE)
				return true;
			else
				return false;

		} catch (Exception e) {
			Log.i(log, "getBackButtonState error");
			return false;
		}
	}

	/**
	 * 监听左右按钮
	 */
	@SuppressLint("ClickableViewAccessibility")
	protected void initLayoutTouchListener() {
		// All wiring is in one try: on a page without a title bar the first findViewById returns
		// null and nothing is wired. If only the right bar is missing, the left listeners stay set
		// and the right ones are skipped.
		try {
			// 左上角按钮监听事件
			findViewById(R.id.Relative_bar_left).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Restores the unpressed drawable for the current style before handing the
					// click to onLeftButtonClick.
					if (leftButtonType == BUTTON_BACK) {
						getButton(null, R.id.Button_leftbutton)
								.setBackgroundResource(R.drawable.c_back_button_selector);
					} else {
						getButton(null, R.id.Button_leftbutton)
								.setBackgroundResource(R.drawable.c_left_button_selector);
					}

					onLeftButtonClick(getButton(null, R.id.Button_leftbutton));
				}
			});
			// 左上角按钮触摸事件
			findViewById(R.id.Relative_bar_left).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					// 左上角按钮按下的动作-- 改变图片样式
					case MotionEvent.ACTION_DOWN:
						if (leftButtonType == BUTTON_BACK) {
							getButton(null, R.id.Button_leftbutton)
									.setBackgroundResource(R.drawable.c_back_button_selector_reverse);
						} else {
							getButton(null, R.id.Button_leftbutton)
									.setBackgroundResource(R.drawable.c_left_button_selector_back);
						}
						startX = event.getX();
						startY = event.getY();
						break;
					// 左上角按钮抬起-- 改变图片样式
					case MotionEvent.ACTION_UP:
						if (leftButtonType == BUTTON_BACK) {
							getButton(null, R.id.Button_leftbutton)
									.setBackgroundResource(R.drawable.c_back_button_selector);
						} else {
							getButton(null, R.id.Button_leftbutton)
									.setBackgroundResource(R.drawable.c_left_button_selector);
						}

						break;
					// 左上角按钮滑动超过指定距离 抬起-- 改变图片样式
					case MotionEvent.ACTION_MOVE:
						// Euclidean distance from the press point: a press at (10,10) dragged to
						// (34,42) gives sqrt(24² + 32²) = 40, which reaches the limit and restores
						// the unpressed look.
						if (Math.sqrt((startX - event.getX()) * (startX - event.getX()) + (startY - event.getY())
								* (startY - event.getY())) >= 40) {
							if (leftButtonType == BUTTON_BACK) {
								getButton(null, R.id.Button_leftbutton)
										.setBackgroundResource(R.drawable.c_back_button_selector);
							} else {
								getButton(null, R.id.Button_leftbutton)
										.setBackgroundResource(R.drawable.c_left_button_selector);
							}

						}
						break;

					}
					// Returning false leaves the event unconsumed so the click listener still
					// fires on release.
					return false;
				}
			});
			// 右上角按钮监听事件
			findViewById(R.id.Relative_bar_right).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getButton(null, R.id.Button_rightbutton)
							.setBackgroundResource(R.drawable.c_right_button_selector);
					onRightButtonClick(getButton(null, R.id.Button_rightbutton));

				}
			});
			// 右上角按钮触摸事件
			findViewById(R.id.Relative_bar_right).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					// 右上角按钮按下的动作-- 改变图片样式
					case MotionEvent.ACTION_DOWN:
						getButton(null, R.id.Button_rightbutton)
								.setBackgroundResource(R.drawable.c_right_button_selector_back);
						startX = event.getX();
						startY = event.getY();
						break;
					// 右上角按钮抬起-- 改变图片样式
					case MotionEvent.ACTION_UP:

						getButton(null, R.id.Button_rightbutton)
								.setBackgroundResource(R.drawable.c_right_button_selector);
						break;
					// 右上角按钮滑动超过指定距离 抬起-- 改变图片样式
					case MotionEvent.ACTION_MOVE:
						if (Math.sqrt((startX - event.getX()) * (startX - event.getX()) + (startY - event.getY())
								* (startY - event.getY())) >= 40) {

							getButton(null, R.id.Button_rightbutton)
									.setBackgroundResource(R.drawable.c_right_button_selector);

						}
						break;
					}
					return false;
				}
			});
		} catch (NullPointerException e) {

		}
	}

	/**
	 * 进度框超时
	 */
	protected void onTimeOut() {
		// isTimeOut is set before the dialog closes, so onProgressDialogCancle, if reached through
		// cancel, sees the timeout and keeps the page open.
		isTimeOut = true;
		if (mProgressDialog != null) {
			hideProgressDialog();
			mProgressDialog.cancel();
		}
	}

	/**
	 * 进度框超时时间设置线程
	 */
	private void startOverTimeThread(int overTime) {
		// The flag is reset and any earlier countdown stopped before a new one starts, so at most
		// one countdown is live.
		isTimeOut = false; // 初始进度框为不超时
		stopOverTimeThread(); // 开启时先停止上次开启的进度框线程
		// Positive values are seconds, zero means Constants.OVER_TIME, and a negative value leaves
		// no countdown running after the old one is stopped.
		if (overTime > 0) {
			mOverTimeThread = new OverTimeThread(overTime);
		} else if (overTime == 0) // 默认进度框超时时间
		{
			mOverTimeThread = new OverTimeThread();
		} else if (overTime < 0) { // 设置的时间小于0
			return;
		}
		// The countdown runs as a Runnable on a fresh pool thread, not as a started thread of its
		// own.
		mExecutorService = Executors.newCachedThreadPool();
		mExecutorService.execute(mOverTimeThread);
	}

	private void stopOverTimeThread() {
		if (mOverTimeThread != null) {
			// stopThread clears the loop flag, so the countdown ends within one sleep.
			mOverTimeThread.interrupt();
			mOverTimeThread.stopThread();
		}
		// shutdownNow interrupts the pool thread, whose sleep then throws into the empty catch in
		// run, so no timeout message is sent. A new pool is created so the field stays non-null.
		if (mExecutorService != null) {
			mExecutorService.shutdownNow();
			mExecutorService = Executors.newCachedThreadPool();
		}
	}

	protected void showError_netError() {
		Toast.makeText(getContext(), getString(R.string.commom_network_error_and_try_again), Toast.LENGTH_SHORT).show();
	}

	protected void showError_dataError() {
		Toast.makeText(getContext(), getString(R.string.commom_data_null), Toast.LENGTH_SHORT).show();
	}

	protected void showError_dateNull() {
		Toast.makeText(getContext(), getString(R.string.commom_data_null), Toast.LENGTH_SHORT).show();
	}

	protected void showError_netSlowAndTryAgain() {
		Toast.makeText(getContext(), getString(R.string.commom_data_net_slow), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The passed listener becomes the current one even when the dialog is only being reused.
	 */
	protected void showNoticeDialog(String title, String message, OnDialogButtonClickListener onDialogButtonClickListener) {
		this.onDialogButtonClickListener = onDialogButtonClickListener;
		if (mAlertDialog == null) {
			initNoticeDiaolog(title, message);
		} else {
			mAlertDialog.setTitle(title);
			mAlertDialog.setMessage(message);
		}
		mAlertDialog.show();
	}

	protected void dismissNoticeDialog() {
		if (mAlertDialog != null)
			mAlertDialog.dismiss();
	}

	/**
	 * 显示一个进度框（使用默认超时时间）
	 */
	protected void showProgressDialog(String message) {

		// If the dialog is already showing, its message is left as it is, but the countdown below
		// still restarts from zero.
		if (mProgressDialog == null) {
			initProgressDialog(message);
			mProgressDialog.show();
		} else if (!mProgressDialog.isShowing()) {
			// A null or empty message keeps the text from the previous showing.
			if (message != null && !message.equals(""))
				mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
		if (null != mOverTimeThread)
			if (mOverTimeThread.isAlive()) {
				stopOverTimeThread();
			}
		startOverTimeThread(0);

	}

	/**
	 * 显示一个进度框（可设置超时时间）
	 */
	protected void showProgressDialog(String message, int overTime) {
		if (mProgressDialog == null) {
			initProgressDialog(message);
			mProgressDialog.show();
		} else if (!mProgressDialog.isShowing()) {
			if (message != null && !message.equals(""))
				mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
		if (null != mOverTimeThread)
			if (mOverTimeThread.isAlive()) {
				stopOverTimeThread();
			}
		startOverTimeThread(overTime);
	}

	/**
	 * 隐藏进度框
	 */
	protected void hideProgressDialog() {
		// Dismissing fires the dismiss listener, which stops the countdown.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {

			}

		}
	}

	/**
	 * 关闭进度框事件
	 */
	protected void onProgressDialogDismiss() {
		stopOverTimeThread();
	}

	/**
	 * 点击进度框BACK事件
	 */
	protected void onProgressDialogCancle() {
		// The countdown stops first. The page then closes only when the left button is a visible
		// back button and the cancel did not come from a timeout.
		stopOverTimeThread();
		if (getBackButtonState() && !isTimeOut) {
			finish();
		}
	}

	/**
	 * 以下为发送消息，数字为消息的id 可带参数
	 */
	protected void sendMessage() {
		// Every overload needs mHandler from initHandler. Messages are queued and delivered in
		// order to handleMessage on the main thread.
		mHandler.obtainMessage().sendToTarget();
	}

	protected void sendMessage(int what) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.sendToTarget();
	}

	protected void sendMessage(int what, Object object) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = object;
		msg.sendToTarget();
	}

	protected void sendMessage(int what, int arg1) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.sendToTarget();
	}

	protected void sendMessage(int what, int arg1, Object object) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = object;
		msg.sendToTarget();
	}

	protected void sendMessage(int what, int arg1, int arg2) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.sendToTarget();
	}

	protected void sendMessage(int what, int arg1, int arg2, Object object) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = object;
		msg.sendToTarget();
	}

	/**
	 * 处理消息
	 */
	protected void onHandleMessage(Message msg) {

	}

	/**
	 * 结束时从应用中移除本Activity
	 */
	@Override
	public void finish() {
		// The page leaves the application's list before the framework finishes it.
		app.removeActivity(this);
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards resume and pause to the statistics service for page tracking.
		StatService.onResume(getContext());
		// Checked again on every resume, so coming back from wireless settings while still offline
		// shows the dialog again. A page created offline is built again once the network is back;
		// a tab page cannot be recreated, so it is set up here.
		if (!PhoneInfo.isNetworkAvailable(this)) {
			showNoticeDialog(getResources().getString(R.string.network_setting),
					getResources().getString(R.string.network_off), networkDialogButtonClickListener);
		} else if (mHandler == null && getParent() == null) {
			recreate();
		} else if (mHandler == null) {
			// Same steps, in the same order, as the online branch of onCreate, for a page inside a
			// parent that cannot be recreated.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			initHandler();
			init();

			app.addActivity(this);
			initLayoutTouchListener();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(getContext());
	}

	@Override
	protected void onDestroy() {
		// 页面关闭时停掉进度框的计时，不再发超时消息
		stopOverTimeThread();
		// Stops the countdown before the framework tears down the page, so no timeout message
		// arrives afterwards.
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = ((ZPGYApplication) getApplication());
		initNetworkDialogListener();
		// Without network the block layout is shown, and init, the handler and the bar listeners
		// wait for a resume with the network back, so mHandler stays unset and sendMessage must not
		// be used on this path; the page is also not added to the application list until then.
		if (!PhoneInfo.isNetworkAvailable(this)) {
			showNoticeDialog(getResources().getString(R.string.network_setting),
					getResources().getString(R.string.network_off), networkDialogButtonClickListener);
			setContentView(R.layout.c_block_list_layout);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The handler comes before init so that init can already send messages. The bar
			// listeners come after init because findViewById searches whatever content view is set
			// by then.
			initHandler();
			init();

			app.addActivity(this);
			initLayoutTouchListener();
		}

	}

	/**
	 * Counts down whole seconds and posts LOAD_OVER_TIME through the activity's handler when it
	 * runs out.
	 */
	private class OverTimeThread extends Thread { // 进度条超时时间

		private int overTime;
		private boolean isRunning;

		public OverTimeThread() {
			overTime = Constants.OVER_TIME;
			isRunning = true;
		}

		public OverTimeThread(int overTime) {
			this.overTime = overTime;
			isRunning = true;
		}

		public void stopThread() {
			isRunning = false;
		}

		@Override
		public void run() {
			try {
				int i;
				// stopThread ends the loop within one second.
				for (i = 0; (i < overTime) && isRunning; i++)
					sleep(1000);
				// i reaches overTime only if every sleep finished: with overTime 3 and no stop, i
				// ends at 3 and the message is sent; stopped after one sleep, i is 1 and nothing
				// is sent.
				if (i >= overTime)
					sendMessage(ActionResult.LOAD_OVER_TIME);
			} catch (Exception e) {
			}
		}
	}

	public void onBrokerPhotoCilck(View v) {
	}

	public void onBrokerCallCilck(View v) {
	}

	public void onBrokerMsnCilck(View v) {
	}

	public void onCallButtonClick(View v) {
		// Opens the dial confirmation with empty content text.
		makePhoneCall("555-0100", "示例平台", "");
	}

	/*
	 * 按下BACK按钮处理
	 */
	public void onLeftButtonClick(View view) {
		// The default left-button action closes the page; subclasses override it for other
		// behaviour.
		finish();
	}

	/**
	 * 右侧点击事件处理
	 */
	public void onRightButtonClick(View view) {
		return;
	}

	public void call96355(View v) {
		makePhoneCall("555-0100", "示例平台", getString(R.string.commom_call96355));

	}

	/* 统一配置标题 */
	protected void setTitleText(String text) {
		try {
			TextView textView = (TextView) this.findViewById(R.id.TextView_bar_title);
			textView.setText(text);
		} catch (NullPointerException e) {
			Log.i(log, "没有Title Bar");
		}

	}

	protected void setCallButtonTitle(String text) {
		try {
			// Two spaces are appended after the given text.
			getTextView(null, R.id.TextView_call_bar_text_name).setText(text + "  ");
		} catch (NullPointerException e) {
			Log.i(log, "没有Call Bar");
		}
	}

	protected void setLeftButtonVisibility(boolean visibilityt) {

		try {
			if (visibilityt)

			{
				getButton(null, R.id.Button_leftbutton).setVisibility(View.VISIBLE);
				findViewById(R.id.Relative_bar_left).setVisibility(View.VISIBLE);
			} else {
				getButton(null, R.id.Button_leftbutton).setVisibility(View.GONE);
				findViewById(R.id.Relative_bar_left).setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			Log.i(log, "没有Title Bar");
		}

	}

	protected void setLeftButtonText(String text) {
		try {
			getButton(null, R.id.Button_leftbutton).setText(text);
		} catch (NullPointerException e) {
			Log.i(log, "没有Title Bar");
		}

	}

	/**
	 * The type is stored even when the button is missing, so later touch handling still uses it.
	 */
	protected void setLeftButtonType(int type) {
		this.leftButtonType = type;
		switch (type) {
		case BUTTON_BACK: {
			try {
				getButton(null, R.id.Button_leftbutton).setBackgroundResource(R.drawable.c_back_button_selector);
			} catch (NullPointerException e) {
				Log.i(log, "没有Title Bar");
			}
			break;
		}
		default: {
			try {
				getButton(null, R.id.Button_leftbutton).setBackgroundResource(R.drawable.c_left_button_selector);
			} catch (NullPointerException e) {
				Log.i(log, "没有Title Bar");
			}
			break;
		}
		}

	}

	protected void setRightButtonVisibility(boolean visibilityt) {
		if (visibilityt) {
			try {
				getButton(null, R.id.Button_rightbutton).setVisibility(View.VISIBLE);
				findViewById(R.id.Relative_bar_right).setVisibility(View.VISIBLE);
			} catch (NullPointerException e) {
				Log.i(log, "没有Title Bar");
			}
		} else {
			try {
				getButton(null, R.id.Button_rightbutton).setVisibility(View.GONE);
				findViewById(R.id.Relative_bar_right).setVisibility(View.GONE);

			} catch (NullPointerException e) {
				Log.i(log, "没有Title Bar");
			}
		}

	}

	protected void setRightButtonText(String text) {
		try {
			getButton(null, R.id.Button_rightbutton).setText(text);
		} catch (NullPointerException e) {
			Log.i(log, "没有Title Bar");
		}
	}

	/**
	 * With a null parent the search uses the activity's content view. A missing id or a wrong view
	 * type both give null.
	 */
	protected TextView getTextView(View v, int id) {
		try {
			TextView view = null;
			if (v == null)
				view = (TextView) findViewById(id);
			else
				view = (TextView) v.findViewById(id);
			return view;
		} catch (Exception e) {
			Log.i(log, "没有找到TextView id=" + id);
			return null;
		}

	}

	protected ImageView getImageView(View v, int id) {
		try {
			ImageView view = null;
			if (v == null)
				view = (ImageView) findViewById(id);
			else
				view = (ImageView) v.findViewById(id);
			return view;
		} catch (Exception e) {
			Log.i(log, "没有找到ImageView id=" + id);
			return null;
		}
	}

	protected Button getButton(View v, int id) {
		try {
			Button button = null;
			if (v == null)
				button = (Button) findViewById(id);
			else
				button = (Button) v.findViewById(id);
			return button;
		} catch (Exception e) {
			Log.i(log, "没有找到Button id=" + id);
			return null;
		}
	}

	/**
	 * Hiding uses GONE, so the view also gives up its layout space.
	 */
	protected void setViewVisible(int id, boolean visible) {
		try {
			if (visible)
				findViewById(id).setVisibility(View.VISIBLE);
			else
				findViewById(id).setVisibility(View.GONE);
		} catch (Exception e) {
			Log.i(log, "没有找到View id=" + id);
		}
	}

	/**
	 * 拨打电话 带提示信息
	 */
	protected void makePhoneCall(final String phoneNum, final String name, String content) {

		showNoticeDialog(getString(R.string.commom_confirm), content, new OnDialogButtonClickListener() {
			@Override
			public void onYes() {
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				Uri uri = Uri.parse("tel:" + phoneNum);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
				Log.d(log + "makePhoneCall", name + "s phone is" + phoneNum);
			}

			@Override
			public void onNo() {

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.m_main_logo_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// 如果是设置菜单，则弹出确认框，确定后退出应用
		if (id == R.id.menu_settings) {
			// Confirming calls app.exit; declining only closes the dialog.
			showNoticeDialog(getString(R.string.commom_confirm), getString(R.string.commom_exit_app),
					new OnDialogButtonClickListener() {

						@Override
						public void onYes() {
							app.exit();
						}

						@Override
						public void onNo() {

						}
					});
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
