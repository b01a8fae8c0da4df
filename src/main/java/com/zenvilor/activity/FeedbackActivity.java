/*
 * Feedback form: submit checks that the text is non-empty, shows a spinner and runs mRunnable on a
 * new thread. That thread uploads the text joined with market value, app name and version, and
 * keeps the server's reply in result. It then calls sendMessage, which posts to mHandler unless
 * the activity was destroyed. On the UI thread the handler hides the spinner and either shows the
 * reply and closes, or asks the user to retry.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvilor.bll.FeedBackBll;
import com.zenvilor.main.R;

/**
 * 意见反馈页面
 * 
 */
public class FeedbackActivity extends BaseActivity {

	private EditText mEditText;
	private Handler mHandler;
	private Runnable mRunnable;
	/**
	 * An empty string counts as failure; any other text is shown to the user as the reply.
	 */
	private String result;//提交服务器后返回结果
	private boolean isCancle = false;

	// ////////////////////初始化///////////////////////////////
	@Override
	protected void init() {
		setContentView(R.layout.m_feedback_layout);
		initWidget();
		initThread();
	}

	private void initWidget() {
		setTitleText("意见反馈");
		setRightButtonVisibility(false);
		mEditText = (EditText) findViewById(R.id.editText1);
	}

	/**
	 * 线程初始化--上传意见反馈信息
	 */
	private void initThread() {

		// Built in init on the UI thread, so this no-argument Handler binds to the main looper and
		// handleMessage may touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideProgressDialog();
				if (!result.equals("")) {
					Toast.makeText(FeedbackActivity.this, result,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(FeedbackActivity.this,
							"暂时无法提交您的意见，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		};

		mRunnable = new Runnable() {

			@Override
			public void run() {
				// Parts are comma-joined; for example, text "slow" gives "slow," followed by
				// market value, app name and version, each separated by a comma.
				result = FeedBackBll.uploadFeedBackMessage(mEditText.getText()
						.toString() + ","// 用户意见
						+ getString(R.string.market_value) + ","// 市场值
						+ getString(R.string.app_name) + ","// app名
						+ getString(R.string.version));// 版本号
				sendMessage();
			}
		};

	}

	// //////////////更新界面///////////////////////////////////////////
	@Override
	protected void sendMessage() {
		// onDestroy sets isCancle, so a reply that arrives after the screen is gone posts nothing.
		if (!isCancle) {
			Message msg = mHandler.obtainMessage();
			mHandler.sendMessage(msg);
		}
	}

	// ////////////////////////////////操作///////////////////////////////
	/**
	 * 开启线程--上传意见反馈信息
	 */
	private void startUpload() {
		showProgressDialog("正在提交，请稍后...");
		new Thread(mRunnable).start();
		isCancle = false;
	}

	// /////////////////////////////////重写方法//////////////////////////////////////////////
	@Override
	public void onDestroy() {
		super.onDestroy();
		isCancle = true;
	}

	// /////////////////////////////////事件处理//////////////////////////////////////////////
	/**
	 * 提交意见反馈信息
	 * 
	 * @param view
	 */
	public void submit(View view) {
		// Only an exactly empty field is refused; whitespace counts as content.
		if (mEditText.getText().toString().equals("")) {
			Toast.makeText(this, "请填写您的意见或建议", Toast.LENGTH_SHORT).show();
		} else {
			startUpload();
		}
	}

	// //////////////////////////系统事件/////////////////////////////////////////////////////////
	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// On each touch-down while the edit field has focus, the keyboard is hidden and focus
		// moves to the parent layout; the event is then passed to super in every case.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && v.getWindowToken() != null && mEditText.hasFocus()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				findViewById(R.id.layout_edittext_parent).requestFocus();
			}
		}

		return super.dispatchTouchEvent(ev);
	}
}
