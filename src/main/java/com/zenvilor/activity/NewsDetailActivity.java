/*
 * Shows one news article whose id comes from the launching intent's "newsid" extra. init opens a
 * progress dialog, creates a cached thread pool and submits a task that loads the article through
 * NewsBll; the task stores it in newsDetail and sends a result code. On SUCCESS, onHandleMessage
 * fills the header fields and adds one WebView per content block. Otherwise it shows a network or
 * empty-data error, and it closes the dialog in every case. The pool is shut down in onDestroy.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zenvilor.bll.NewsBll;
import com.zenvilor.exception.InterfaceErrorException;
import com.zenvilor.exception.NoDataException;
import com.zenvilor.log.Log;
import com.zenvilor.main.R;
import com.zenvilor.model.NewsDetail;
import com.zenvilor.util.ActionResult;
import com.zenvilor.util.AppInfo;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

public class NewsDetailActivity extends BaseActivity {
	private ExecutorService mExecutorService;
	private final String tag = "NewsDetailActivity";
	/**
	 * 0 when the extra is missing, and that 0 is still sent with the request.
	 */
	private int newsID = 0;
	/**
	 * Written by the worker thread and read in setNewsDetail only after SUCCESS has been received.
	 */
	private NewsDetail newsDetail = null;

	private void getNewsDetail() {
		// The Thread object is used only as a Runnable; the pool calls its run method on one of
		// its own threads.
		mExecutorService.execute(new Thread() {
			@Override
			public void run() {
				try {
					newsDetail = NewsBll.getNewsDetail("", "Android", newsID);
					sendMessage(ActionResult.SUCCESS);
				} catch (NumberFormatException e) {
					sendMessage(ActionResult.DATA_NULL);
				} catch (IOException e) {
					sendMessage(ActionResult.NET_ERROR);
				} catch (NoDataException | XmlPullParserException
						| InterfaceErrorException e) {
					sendMessage(ActionResult.DATA_NULL);
				}
			}
		});
	}

	private void setNewsDetail() {
		getTextView(null, R.id.txt_newsTitle).setText(
				newsDetail.getAppnews_title());
		getTextView(null, R.id.txt_newsDate).setText(
				newsDetail.getDateissued());
		getTextView(null, R.id.txt_newsSource).setText(newsDetail.getSouce());
		getTextView(null, R.id.txt_newsAuthor).setText(newsDetail.getAuthor());
		getTextView(null, R.id.txt_newsEditor)
				.setText(newsDetail.getEditor());

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.news_content_layout);
		String[] contents = newsDetail.getContents();

		// One inflated item with its own WebView is appended per block, in array order. An empty
		// array adds nothing but still reaches initFirstOpen.
		for (int i = 0; i < contents.length; i++) {
			View view = layoutInflater.inflate(R.layout.i_news_detail_item,
					null);
			WebView webView = (WebView) view
					.findViewById(R.id.web_news_content);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			String content = contents[i];
			// A null block is shown as an empty page instead of failing.
			if (content == null) {
				content = "";
			}
			content.replace("#", "%23");
			content.replace("%", "%25");
			content.replace("\\", "%27");
			content.replace("?", "%3f");
			// The layout background shows behind the text.
			webView.setBackgroundColor(Color.TRANSPARENT);
			// The content is loaded as UTF-8 HTML against a base URL; the empty last argument is
			// the history URL.
			webView.loadDataWithBaseURL("fake://not/needed", content,
					"text/html", "UTF-8", "");

			contentLayout.addView(view);
		}

		initFirstOpen();

	}

	private void initParameter() {
		mExecutorService = Executors.newCachedThreadPool();
		newsID = getIntent().getIntExtra("newsid", 0);
		Log.d(tag, newsID + "");
	}

	private void initFirstOpen() {
		// The preference key is the tag string, with true as the default. The tip image shows on
		// the first article opened, and the flag is saved as false straight away.
		boolean isFirstOpen = (Boolean) AppInfo.getSettingFromSharedPreferences(
				this, tag, true);
		if (isFirstOpen) {
			findViewById(R.id.ImageView_tip).setVisibility(View.VISIBLE);
			findViewById(R.id.ImageView_tip).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping hides the tip for this screen, and it stays hidden on later
							// visits because the flag was already saved.
							findViewById(R.id.ImageView_tip).setVisibility(
									View.GONE);
						}
					});
			isFirstOpen = false;
			AppInfo.setSettingToSharedPreferences(this, tag, isFirstOpen);
		}
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_news_detail);
		setTitleText("资讯详情");
		// The dialog opens before the request starts. initParameter must run before getNewsDetail
		// because it creates the pool and reads newsID.
		showProgressDialog("");
		initParameter();
		getNewsDetail();
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		if(isFinishing()){
			return;
		}
		switch (msg.what) {
		case ActionResult.SUCCESS:
			setNewsDetail();
			hideProgressDialog();
			break;
		case ActionResult.NET_ERROR:
			hideProgressDialog();
			showError_netError();
			break;
		case ActionResult.DATA_NULL:
			hideProgressDialog();
			showError_dateNull();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mExecutorService != null) {
			// shutdown lets a load that is already running finish but accepts no new tasks. That
			// load's result is then ignored by the isFinishing check in onHandleMessage.
			mExecutorService.shutdown();
		}
	}

}
