/*
 * Asks whether to cancel an update download: Yes stops UpdateVersionService and removes its
 * notification, No just closes.
 */
package com.zenvilor.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenvilor.service.UpdateVersionService;

public class CancleUpdate extends BaseActivity {

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		// 确认是否取消下载更新
		OnDialogButtonClickListener listener = new OnDialogButtonClickListener() {

			@Override
			public void onYes() {
				// Cancels the notification by the service's NOTICE_ID so it disappears together
				// with the stopped service.
				stopService(new Intent(getContext(),
						UpdateVersionService.class));
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel(UpdateVersionService.NOTICE_ID);
				finish();
			}

			@Override
			public void onNo() {
				finish();
			}
		};

		super.showNoticeDialog("提示", "确定取消下载更新么？", listener);
	}
}
