/*
 * Downloads one image over HTTP and decodes it to a Bitmap. AppInfo.isDownLoadImage is checked
 * first, so the image setting and the network type decide whether any connection is made at all.
 */
package com.zenvilor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebImage {
	/**
	 * 从网络下载图片。It blocks, so call it off the UI thread.
	 * @param url 图片地址
	 * @return the decoded image; null when the data is not an image, or when images are not to be
	 *         downloaded now (AppInfo.isDownLoadImage, e.g. on a mobile network with the setting off)
	 * @throws IOException a bad address or a failed connection
	 */
	public static Bitmap getBitMapByURL(String url) throws IOException {
		// 当前不允许下载图片时不联网
		if (!AppInfo.isDownLoadImage) {
			return null;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoInput(true);
		InputStream in = null;
		try {
			in = connection.getInputStream();
			return BitmapFactory.decodeStream(in);
		} finally {
			// The finally block runs on success, on a null decode and on an exception alike, so
			// the stream is closed and the connection released every time.
			if (in != null) {
				in.close();
			}
			connection.disconnect();
		}
	}
}
