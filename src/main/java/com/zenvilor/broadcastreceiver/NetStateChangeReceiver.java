/*
 * Responds to each received broadcast by calling PhoneInfo.checkAndSetNewWorkType with the context
 * and then AppInfo.downLoadImageOrNot, always in that order.
 */
package com.zenvilor.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvilor.util.AppInfo;
import com.zenvilor.util.PhoneInfo;

public class NetStateChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		PhoneInfo.checkAndSetNewWorkType(context); //设置手机当前网络状态
		AppInfo.downLoadImageOrNot();			   //设置手机是否下载图片
	}
}
