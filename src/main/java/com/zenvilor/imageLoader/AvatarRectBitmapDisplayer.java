/*
 * Displays a bitmap center-cropped to a target aspect ratio and scaled to an exact width and
 * height. The target comes from the constructor or, when either value is non-positive, from the
 * view's size, waiting for the first layout if the view has none; width and height then stay set
 * for later calls on the instance.
 */
package com.zenvilor.imageLoader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * 头像(缩放,截取)
 *
 */
public class AvatarRectBitmapDisplayer implements BitmapDisplayer {
	private int width;
	private int height;


	public AvatarRectBitmapDisplayer() {
        super();
    }


	public AvatarRectBitmapDisplayer(int width, int height){
		this.width = width;
		this.height = height;
	}


    @Override
	public Bitmap display(final Bitmap bitmap, final ImageView imageView) {
		// If either dimension is non-positive, the view size is used; before layout that size is
		// zero, so the draw is deferred to a one-shot layout listener and display returns null.
		if (width <=0 || height <=0){
			int vw = imageView.getWidth();
			int vh = imageView.getHeight();
			if (vw <=0 || vh <=0){
				ViewTreeObserver vto = imageView.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						width = imageView.getWidth();
						height = imageView.getHeight();
						Bitmap res = draw(bitmap);
						imageView.setImageBitmap(res);
					}
				});
				return null;
			} else {
				width = vw;
				height = vh;
			}
		}
		Bitmap res = draw(bitmap);
		imageView.setImageBitmap(res);
		return res;
	}

	/**
	 * 裁剪后缩放
	 * @param bitmap
	 * @return
     */
	public Bitmap draw(Bitmap bitmap){
		int bitmap_width = bitmap.getWidth();
		int bitmap_height = bitmap.getHeight();
		float src_scale = (float)bitmap_width/bitmap_height;
		float target_scale = (float) width/ height;
		Bitmap cropped_bitmap;
		boolean needRelease = false;
		// Too wide: keep the full height and cut equal strips from both sides, e.g. 400x200 into a
		// 100x100 target keeps width 200 from x=100.
		if (src_scale > target_scale){
			int src_width = (int) (bitmap_height * target_scale);
			int temp = bitmap_width - src_width;
			cropped_bitmap = Bitmap.createBitmap(bitmap, temp/2, 0, bitmap_width-temp, bitmap_height);
			needRelease = true;
		}else if (src_scale < target_scale){
			int src_height = (int) (bitmap_width / target_scale);
			int temp = bitmap_height - src_height;
			cropped_bitmap = Bitmap.createBitmap(bitmap, 0, temp/2, bitmap_width, bitmap_height-temp);
			needRelease = true;
		}else {
			cropped_bitmap = bitmap;
		}
		Matrix matrix = new Matrix();
		// Separate x and y factors make the output exactly width by height; filtering is on for
		// the scaled copy.
		matrix.postScale((float)width/cropped_bitmap.getWidth(),(float)height/cropped_bitmap.getHeight());
		Bitmap resBitmap =  Bitmap.createBitmap(cropped_bitmap, 0, 0, cropped_bitmap.getWidth(),
				cropped_bitmap.getHeight(), matrix, true);
		// 不缩放时createBitmap可能直接返回裁剪图本身
		if (needRelease && cropped_bitmap != resBitmap)
			cropped_bitmap.recycle();
		return resBitmap;
	}

}
