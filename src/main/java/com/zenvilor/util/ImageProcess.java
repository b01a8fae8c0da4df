/*
 * Bitmap helpers that scale to sizes given in dp, crop regions, and clip to rounded corners. The
 * avatar methods chain them: first a crop to the target aspect ratio, then a resize, then
 * optionally rounding. Intermediate bitmaps are recycled as soon as the next step has copied them.
 * getAvatarRectBitmap also recycles the bitmap it is given on every path, so callers must not
 * reuse that bitmap afterwards.
 */
package com.zenvilor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageProcess {
	
	/**
	 * Scales each axis on its own, so the aspect ratio is not kept. Example: if AppInfo.dip2px
	 * gives 160 for both sizes and the source is 200x100, the scales are 0.8 and 1.6.
	 */
	public static Bitmap getResizeBitmap(Context context, int width_dp, int height_dp, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		float real_width = AppInfo.dip2px(context, width_dp);
		float real_height = AppInfo.dip2px(context, height_dp);
		matrix.postScale(real_width / bitmap.getWidth(), real_height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * The result has the input's pixel size. A white rounded rectangle is drawn first as a mask,
	 * then SRC_IN keeps only the source pixels that fall inside it. Swapping the two draws would
	 * lose the clipping.
	 */
	public static Bitmap getRoundBitmap(Context context, int radius_dp, Bitmap bitmap) {
		int real_width = bitmap.getWidth();
		int real_height = bitmap.getHeight();
		Bitmap round_bitmap = Bitmap.createBitmap(real_width, real_height, Config.ARGB_8888);
		Canvas canvas = new Canvas(round_bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		Rect rect = new Rect(0, 0, real_width, real_height);
		RectF rectf = new RectF(rect);
		canvas.drawRoundRect(rectf, AppInfo.dip2px(context, radius_dp), AppInfo.dip2px(context, radius_dp), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return round_bitmap;
	}
	
	/**
	 * Copies the part of the source inside rect, given in source pixel coordinates, into a new
	 * ARGB bitmap of exactly rect's size. The source is left untouched.
	 */
	public static Bitmap getCutBitmap(Rect rect, Bitmap bitmap) {
		int newWidth = rect.right - rect.left;
		int newHeight = rect.bottom - rect.top;
		Bitmap dest_bitmap = Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(dest_bitmap);
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, rect, new Rect(0, 0, newWidth, newHeight), paint);
		return dest_bitmap;
	}
	
	public static Bitmap getResizeAndRoundBitmap(Context context, int width_dp, int height_dp, int radius_dp, Bitmap bitmap) {
		Bitmap resize_bitmap = getResizeBitmap(context, width_dp, height_dp, bitmap);
		Bitmap resize_round_bitmap = getRoundBitmap(context, radius_dp, resize_bitmap);
		resize_bitmap.recycle();
		return resize_round_bitmap;
	}
	
	/**
	 * Centre-crops to the target aspect ratio before resizing, so the picture is not stretched.
	 * Example: a 300x100 source with a 160x80 target gives scale 3 and dest_scale 2, so newWidth
	 * is 200, left is 50, and the crop runs from x=50 to x=250.
	 */
	public static Bitmap getAvatarRectBitmap(Context context, int width_dp, int height_dp, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int dest_width = AppInfo.dip2px(context, width_dp);
		int dest_height = AppInfo.dip2px(context, height_dp);
		float scale = (float)width / height;
		float dest_scale = (float)dest_width / dest_height;
		boolean toRecycle = false;
		Bitmap cutBitmap = null;
		if (scale > dest_scale) {
			int newWidth = (int)(height * dest_scale);
			int left = (width - newWidth) / 2;
			cutBitmap = getCutBitmap(new Rect(left, 0, width - left, height), bitmap);
			toRecycle = true;
		} else if (scale < dest_scale) {
			int newHeight = (int)(width / dest_scale);
			int top = (height - newHeight) / 2;
			cutBitmap = getCutBitmap(new Rect(0, top, width, height - top), bitmap);
			toRecycle = true;
		} else {
			cutBitmap = bitmap;
		}
		// The source is recycled here only when a crop was made. When no crop was needed cutBitmap
		// is the source itself, and the recycle further down frees it.
		if(toRecycle){
			bitmap.recycle();
		}
		Bitmap avatarBitmap = getResizeBitmap(context, width_dp, height_dp, cutBitmap);
		cutBitmap.recycle();
		return avatarBitmap;
	}
	
	public static Bitmap getAvatarSquareBitmap(Context context, int side_dp, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		boolean toRecycle = false;
		Bitmap cutBitmap = null;
		// Portrait sources keep the top square, not a centred one. Landscape sources are centred:
		// for 100x60, left is round(40/2)=20, so the crop runs from x=20 to x=80.
		if (width < height) {
			cutBitmap = getCutBitmap(new Rect(0, 0
					,width,width)
					, bitmap);
			toRecycle = true;
		} else if (height < width) {
			int left = Math.round((width-height)/2.0f);
			cutBitmap = getCutBitmap(new Rect(left, 0
					,width - left,height)
					, bitmap);
			toRecycle = true;
		} else {
			cutBitmap = bitmap;
		}
		Bitmap avatarBitmap = getResizeBitmap(context, side_dp, side_dp, cutBitmap);
		if (toRecycle) {
			cutBitmap.recycle();
		}
		return avatarBitmap;
	}
	public static Bitmap getAvatarCircleBitmap(Context context, int radius_dp, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		boolean toRecycle = false;
		Bitmap cutBitmap = null;
		if (width < height) {
			cutBitmap = getCutBitmap(new Rect(0, 0
					,width,width)
					, bitmap);
			toRecycle = true;
		} else if (height < width) {
			int left = Math.round((width-height)/2.0f);
			cutBitmap = getCutBitmap(new Rect(left, 0
					,width - left,height)
					, bitmap);
			toRecycle = true;
		} else {
			cutBitmap = bitmap;
		}
		// The side is twice the radius, so rounding it with that same radius below turns the
		// square into a circle.
		Bitmap avatarBitmap = getResizeBitmap(context, radius_dp*2, radius_dp*2, cutBitmap);
		if (toRecycle) {
			cutBitmap.recycle();
		}
		Bitmap roundBitmap = getRoundBitmap(context, radius_dp, avatarBitmap);
		avatarBitmap.recycle();
		return roundBitmap;
	}
}
