/*
 * Shows a paged list of news items and opens a detail screen when a row is tapped. Each page is
 * fetched on a background thread by InforRunnab, which stores the rows and total count in activity
 * fields and sends a result code that onHandleMessage turns into adapter, footer and dialog
 * updates. After each successful page, loadImag starts ImageLoadRunnab, which caches images and
 * thumbnails on the SD card for rows not yet handled, then asks for a redraw. The flags,
 * loadAction, loadedImgIndex and the current-runnable reference tie these steps together, so a new
 * load, a next page and a refresh each reset them in a fixed order.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenvilor.adapter.InformationAdapter;
import com.zenvilor.bll.NewsBll;
import com.zenvilor.main.R;
import com.zenvilor.model.News;
import com.zenvilor.util.ActionResult;
import com.zenvilor.util.Constants;
import com.zenvilor.util.ImageProcess;
import com.zenvilor.util.WebImage;
import com.zenvilor.util.WebImageSDCache;
import com.zenvilor.view.CustomListView;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 最新资讯列表
 */
public class InformationActivity extends BaseListActivity implements
		CustomListView.OnRefreshListener {
	private CustomListView mListView; // 自定义listview
	private InformationAdapter inforAdapter;
	/**
	 * These are static, so the page index and size carry over between instances; loadfirs sets the
	 * size to 10 before any request, so the 5 is never sent.
	 */
	private static int websiteid = 1, // 网站id
			mpagesize = 5, // 每页显示的记录数
			mcurrentpageindex = 1; // 当前页
	/**
	 * Holds only the latest fetched page, written by InforRunnab before it sends its code; the
	 * handler then sets or appends it to the adapter.
	 */
	private List<News> inforlist; // 信息列表
	private Map<String, Object> map; // 返回map
	/**
	 * flag gates a list request and imgflag an image pass; each runnable reads its flag once at
	 * the start of run.
	 */
	private boolean flag = false, imgflag = false; // 标志线程
	private InforRunnab infRunnab;
	private ExecutorService mExecutorService_List, mExecutorService_Image;
	/**
	 * loadAction is 0 for the first load, 1 for the next page and 2 for refresh. It picks the success
	 * message 100, 111 or 102.
	 */
	private int loadedImgIndex, loadAction = 0, recordcount;
	/**
	 * The current image runnable; stopLoadingImage calls drop on it before shutting down its pool.
	 */
	private ImageLoadRunnab imgRunnab;

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		// First load replaces the adapter contents; the footer is only shown, never hidden, since
		// a fresh screen has none.
		case ActionResult.SUCCESS: // 首次加载成功
			flag = false;
			inforAdapter.setList(inforlist);
			inforAdapter.notifyDataSetChanged();
			// Example: 10 rows shown of 23 records gives true, so the "more" footer appears.
			if (hasNextPage()) {
				showMoreFootView();
			}
			hideProgressDialog();
			// Images start only after the rows are in the adapter, because the image thread reads
			// the adapter's list.
			loadImag();
			break;
		case ActionResult.GET_IMAGE_SUCCESS: // 加载本页图片
			// Sent once per row with a thumbnail URL, so thumbnails appear one by one.
			inforAdapter.notifyDataSetChanged();
			Log.i("Log.i", "img_success");
			imgflag = false;
			break;
		// -106 means an I/O failure, -107 a parse failure and -108 an empty result. Each one ends
		// the pull-to-refresh and closes the dialog; a failed next page can be asked again.
		case ActionResult.NET_ERROR:
			Toast.makeText(this, "网络错误", Toast.LENGTH_LONG).show();
			loadFailed();
			break;
		case ActionResult.DATA_ERROR:
			Toast.makeText(this, "解析数据失败", Toast.LENGTH_LONG).show();
			loadFailed();
			break;
		case ActionResult.DATA_NULL:
			Toast.makeText(this, "获取数据失败", Toast.LENGTH_LONG).show();
			loadFailed();
			break;
		case ActionResult.GEDATA_NEXTPAGE_SUCCESS: // 下一页数据
			inforAdapter.addData(inforlist);
			inforAdapter.notifyDataSetChanged();
			if (hasNextPage()) {
				showMoreFootView();
			} else {
				hideFootView();
			}
			mListView.refreshComplete();
			loadImag();
			break;
		case ActionResult.GET_IMAGE_FAIL:
			Toast.makeText(this, "获取不到图片", Toast.LENGTH_LONG).show();
			break;
		// onRefresh already emptied the adapter, so addData here leaves exactly the new first
		// page.
		case ActionResult.REFRESH_SUCCESS: // 刷新后最新数据
			inforAdapter.addData(inforlist);
			inforAdapter.notifyDataSetChanged();
			if (hasNextPage()) {
				showMoreFootView();
			} else {
				hideFootView();
			}
			mListView.refreshComplete();
			loadImag();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_information_activity);
		setTitleText("最新资讯");
		showProgressDialog(getResources().getString(R.string.commom_loading));
		setLeftButtonVisibility(false);
		setRightButtonVisibility(false);
		mListView = (CustomListView) getListView();
		inforAdapter = new InformationAdapter(this);
		mListView.setAdapter(inforAdapter);
		mListView.setonRefreshListener(this);
		/**
		 * ListView 项点事件
		 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Log.i("Log.i", "postion== " + position);
				// Row positions are one ahead of adapter indexes: position 1 maps to the first
				// News.
				News news = (News) inforAdapter.getItem(position - 1);
				int newsid = news.getNews_id();
				Intent intent = new Intent();
				intent.putExtra("newsid", newsid);
				intent.setClass(InformationActivity.this,
						NewsDetailActivity.class);
				startActivity(intent);
			}
		});
		loadfirs(0);
	}

	/**
	 * 加载第一页信息列表数据
	 * 
	 * @param action 0 首次加载，2 刷新
	 */
	private void loadfirs(int action) {
		// recordcount 0 keeps hasNextPage false until a response arrives, and loadedImgIndex -1
		// makes the image pass start at row 0.
		recordcount = 0;
		mcurrentpageindex = 1;
		mpagesize = 10;
		loadedImgIndex = -1;
		// Must be set before execute, or run does nothing.
		flag = true;
		loadAction = action;
		// Assigned before execute so the identity check in run matches only this newest request.
		infRunnab = new InforRunnab(websiteid, mpagesize, mcurrentpageindex,
				loadAction);
		mExecutorService_List = Executors.newCachedThreadPool();
		mExecutorService_List.execute(infRunnab);

	}

	/**
	 * 开启线程异步加载图片
	 */
	private void loadImag() {
		stopLoadingImage(); // 先停掉上一个线程
		// Set after stopLoadingImage, because drop clears imgflag and the new runnable would
		// otherwise skip its work.
		imgflag = true;
		imgRunnab = new ImageLoadRunnab();
		mExecutorService_Image = Executors.newCachedThreadPool();
		mExecutorService_Image.execute(imgRunnab);
	}

	/**
	 * 停止图片加载线程
	 */
	private void stopLoadingImage() {
		// Null only before the first image pass; imgRunnab and the pool are set together, so
		// imgRunnab is non-null here.
		if (mExecutorService_Image != null) {
			imgRunnab.drop();
			mExecutorService_Image.shutdownNow();
		}
	}

	/**
	 * 点击更多时，将页数加1并加载下一页
	 * 
	 * @param view
	 */
	@Override
	public void onMore(View view) {
		super.onMore(view);
		Log.i("Log.i", "dian ji geng duo ");
		loadNextPageList();
	}

	/**
	 * 根据页数显示下一页内容
	 */
	private void loadNextPageList() {
		// Marks the request as a next page so loadFailed knows to roll back the index.
		loadAction = 1;
		// Example: page 1 becomes 2 before the request; a failure sets it back to 1.
		mcurrentpageindex++;
		Log.i("Log.i", "mcurrentpageindex === " + mcurrentpageindex);
		flag = true;
		infRunnab = new InforRunnab(websiteid, mpagesize, mcurrentpageindex,
				loadAction);
		mExecutorService_List = Executors.newCachedThreadPool();
		mExecutorService_List.execute(infRunnab);
		showLoadingFootView();

	}

	/**
	 * 加载失败：下一页失败时页数退回，底部栏重新显示"更多"
	 */
	private void loadFailed() {
		// Only next-page failures roll back, so tapping "more" again asks for the same page;
		// first-load and refresh failures leave the index at 1.
		if (loadAction == 1) {
			mcurrentpageindex--;
			showMoreFootView();
		}
		mListView.refreshComplete();
		hideProgressDialog();
	}

	/**
	 * 判断当前页后面是否有记录
	 * 
	 * @return 是否还有下一页
	 */
	private boolean hasNextPage() {
		// Example: 20 of 23 gives true; 23 of 23 gives false.
		return (inforAdapter.getCount() < recordcount);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		Log.i("Log.i", "onRefresh.....");
		// Stopping first makes any in-flight response fail the identity check in run, so stale
		// rows are not added after the clear.
		stopLoadingList();
		stopLoadingImage();
		inforAdapter.clear();
		inforAdapter.notifyDataSetChanged();
		hideFootView();
		this.loadfirs(2);
	}

	/**
	 * 中断列表加载线程
	 */
	private void stopLoadingList() {
		if (infRunnab != null) {
			infRunnab.drop();
			// Clearing the reference is what makes a running InforRunnab see itself as replaced.
			infRunnab = null;
			mExecutorService_List.shutdownNow();
			mExecutorService_List = Executors.newCachedThreadPool();

		}
	}

	/**
	 * 使用线程异步加载列表
	 */
	private class InforRunnab implements Runnable {
		// 本次请求的结果，仍是当前的请求时才交给界面
		private List<News> inforlist;
		/**
		 * Fields capture the paging values at creation, so later changes to the shared statics do
		 * not alter this request.
		 */
		private int recordcount;
		private int websiteid;
		private int pagesize;
		private int currentpage;
		private int action;

		public InforRunnab(int websiteid, int pagesize, int currentpage, int action) {
			this.websiteid = websiteid;
			this.pagesize = pagesize;
			this.currentpage = currentpage;
			this.action = action;
		}

		/**
		 * 中断线程
		 */
		public void drop() {
			// Clears the activity-wide flag, not a per-runnable one.
			flag = false;
		}

		@Override
		public void run() {
			try {
				// The flag is read only once, before the request starts. A request that was
				// replaced by a later load while it ran posts no rows.
				if (flag) {
					map = NewsBll.getInformationList(websiteid, pagesize,
							currentpage);
					// An empty map is reported the same as an empty page.
					if (map.size() > 0) {
						recordcount = (Integer) map.get("recordcount"); // 总记录条数
						inforlist = (List<News>) map.get("inforlist"); // 信息
						if (inforlist.size() > 0) {
							// infRunnab changes whenever a later load or a refresh starts.
							if (this != infRunnab) {
								return; // 已被新的加载换下
							}
							// Results are published to the activity before the code is sent, since
							// the handler reads these fields.
							InformationActivity.this.inforlist = inforlist;
							InformationActivity.this.recordcount = recordcount;
							if (action == 0) { // 首次加载数据
								sendMessage(ActionResult.SUCCESS);
								Log.i("Log.i", "frisload....");
							} else if (action == 1) { // 下一页数据
								sendMessage(ActionResult.GEDATA_NEXTPAGE_SUCCESS);
								Log.i("Log.i", "next page");
							} else if (action == 2) {// 刷新后最新数据
								sendMessage(ActionResult.REFRESH_SUCCESS);
							}

						} else {
							sendMessage(ActionResult.DATA_NULL);
						}

					} else {
						sendMessage(ActionResult.DATA_NULL);
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
				// Error paths skip the identity check, so a replaced request can still report its
				// failure.
				sendMessage(ActionResult.NET_ERROR);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				sendMessage(ActionResult.DATA_ERROR);
			}

		}

	}

	/**
	 * 线程加载图片
	 */
	private class ImageLoadRunnab implements Runnable {
		public void drop() {
			imgflag = false;
		}

		@Override
		public void run() {
			// Read once; a later drop does not stop a pass already in its loop.
			if (imgflag) {
				Bitmap bitmap;
				try {
					List<News> newsList = inforAdapter.getList();
					if (newsList.size() > 0) {
						News news;
						// Resumes after the last handled row: after a first page of 10 rows that
						// all have thumbnails, loadedImgIndex is 9 and the next page starts at 10.
						for (int i = loadedImgIndex + 1; i < newsList.size(); i++) {
							news = newsList.get(i);
							// Rows with an empty thumbnail URL get no download and no redraw.
							if (news.getNews_imgurl_thumb().length() > 0) {
								boolean isExist = WebImageSDCache
										.checkImageIsExistInSD(news
												.getNews_imgurl_thumb());// 先检查本地是否存在缩略图，
								if (!isExist) { // 如果不存在
									// The full image is saved under its own URL, then a resized,
									// rounded copy is saved under the thumbnail URL.
									bitmap = WebImage.getBitMapByURL(news
											.getNews_imgurl());
									if (bitmap != null) {
										WebImageSDCache.saveBmpToSd(bitmap,
												news.getNews_imgurl());
										// 生成缩略图并存入SD卡
										Bitmap resize_bitmap = ImageProcess
												.getResizeAndRoundBitmap(
														getContext(), Constants.INFOR_LIST_PICTURE_WIDTH, Constants.INFOR_LIST_PICTURE_HEIGHT,
														Constants.INFOR_LIST_PICTURE_RADIUS, bitmap);
										WebImageSDCache.saveBmpToSd(
												resize_bitmap,
												news.getNews_imgurl_thumb());
										// Both bitmaps are recycled only after both saves, as
										// nothing uses them afterwards.
										resize_bitmap.recycle(); // 释放内存
										bitmap.recycle(); // 释放内存
									}
								}
								// Sent even when the thumbnail was cached or the download returned
								// null.
								sendMessage(ActionResult.GET_IMAGE_SUCCESS);
								loadedImgIndex++;
							}
						}

					}

				} catch (IOException e) {
					// An I/O failure ends the whole pass; remaining rows wait for the next
					// loadImag and no message is sent.
					e.printStackTrace();
				}
			}
		}

	}

}
