/*
 * Displays a bitmap as a circle whose diameter is twice the radius, cut from a square crop of the
 * source and scaled to fit. display picks the radius, waiting for layout when the view has no size
 * yet, and draw does the cropping, masking and scaling. The radius field is shared state: once it
 * is positive it is reused for every later call on the same instance.
 */
package com.zenvilor.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * 圆弧矩形图片
 *
 */
public class AvatarCircleBitmapDisplayer implements BitmapDisplayer{
    /**
     * 圆角半径,小于等于0时取视图较短边的一半
     */
    private int radius;

    public AvatarCircleBitmapDisplayer(){
        super();
    }

    public AvatarCircleBitmapDisplayer(Context context, int radius_px) {
        this.radius=radius_px;
    }

    @Override
    public Bitmap display(final Bitmap bitmap, final ImageView imageView) {
        // A non-positive radius means half the view's shorter side, e.g. a 120x80 view gives
        // radius 40 and an 80x80 result.
        if (radius <=0){
            int vw = imageView.getWidth();
            int vh = imageView.getHeight();
            if (vw <=0 || vh <=0){
                // Before layout the view reports zero size, so drawing is deferred to the first
                // global layout; the listener removes itself first so it runs only once, and
                // display returns null because the image is set from the callback.
                ViewTreeObserver vto = imageView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int vw = imageView.getWidth();
                        int vh = imageView.getHeight();
                        radius = vw < vh ? vw/2 : vh/2;
                        Bitmap res = draw(bitmap);
                        imageView.setImageBitmap(res);
                    }
                });
                return null;
            } else {
                radius = vw < vh ? vw/2 : vh/2;
            }
        }
        Bitmap res = draw(bitmap);
        imageView.setImageBitmap(res);
        return res;
    }

    public Bitmap draw(Bitmap bitmap){
        int bitmap_width = bitmap.getWidth();
        int bitmap_height = bitmap.getHeight();
        Bitmap square_bitmap;
        boolean needRelease = false;
        // Portrait images keep their top square, while landscape images keep the centred square,
        // e.g. 300x200 gives offset round(100/2)=50 and a 200x200 crop.
        if (bitmap_width < bitmap_height){
            square_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap_width, bitmap_width);
            needRelease = true;
        }else if (bitmap_height < bitmap_width){
            int temp =  Math.round((bitmap_width-bitmap_height)/2.0f);
            square_bitmap = Bitmap.createBitmap(bitmap, temp, 0, bitmap_height, bitmap_height);
            needRelease = true;
        }else {
            square_bitmap = bitmap;
        }
        int lenth = square_bitmap.getWidth();
        int target_lenth = radius*2;
        Bitmap resize_bitmap = Bitmap.createBitmap(target_lenth, target_lenth,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resize_bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        Rect rect = new Rect(0,0, target_lenth, target_lenth);
        RectF rectf = new RectF(rect);
        // With the corner radius equal to half the side, the white rounded rectangle is a full
        // circle; SRC_IN then keeps the bitmap's pixels only where that circle was drawn.
        canvas.drawRoundRect(rectf, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Matrix matrix = new Matrix();
        // A uniform scale maps the square onto the target, e.g. a 200px square and radius 50 give
        // 100/200=0.5.
        matrix.postScale((float)target_lenth/(float)lenth,(float)target_lenth/(float)lenth);
        canvas.drawBitmap(square_bitmap, matrix, paint);
        // Only the temporary crop is recycled; the input bitmap is left alone.
        if (needRelease)
            square_bitmap.recycle();
        return resize_bitmap;
    }
}
