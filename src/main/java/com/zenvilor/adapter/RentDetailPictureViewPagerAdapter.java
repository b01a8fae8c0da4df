/*
 * Feeds a ViewPager with house pictures given as strings, which CustomImageLoader loads into
 * freshly inflated pages. instantiateItem inflates a page, starts the load, adds the page to the
 * pager and returns the page view itself as the key. isViewFromObject matches that key by
 * identity, and destroyItem removes it. The page count is fixed by the constructor argument, so
 * the list must hold at least that many entries.
 */
package com.zenvilor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvilor.imageLoader.CustomImageLoader;
import com.zenvilor.log.Log;
import com.zenvilor.main.R;

import java.util.ArrayList;

public class RentDetailPictureViewPagerAdapter extends PagerAdapter
{
	private LayoutInflater inflater;
	/**
	 * viewpager显示的图片
	 */
	private ArrayList<String> mPictureList;
	/**
	 * 控件个数
	 */
	private int count;
	
	private CustomImageLoader imageLoader;
	
	public void setPictureList(ArrayList<String> mPictureList)
	{
		this.mPictureList = mPictureList;
	}
	/**
	 * 
	 * @param context
	 * @param bList viewpager要显示的图片
	 * @param c viewpager个数
	 */
	public RentDetailPictureViewPagerAdapter(Context context, ArrayList<String> bList, int c)
	{
		inflater = LayoutInflater.from(context);
		imageLoader = new CustomImageLoader();
        // The loader is configured with the no_photo drawable before any page is instantiated.
        imageLoader.setImageResForUnimage(-1, R.drawable.no_photo, R.drawable.no_photo);
		this.mPictureList = bList;
		this.count = c;
		Log.d("",String.valueOf(count));
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the ViewPager discard and rebuild every page on
		// notifyDataSetChanged. That is how a list set through setPictureList reaches the screen.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are never reused: each call inflates a new view, and destroyItem detaches the old
		// one.
		View convertView = inflater.inflate(R.layout.i_viewpager_rent_detail_picture_item, null);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.ImageView_rentdetail_housepic);
		
		// Throws IndexOutOfBoundsException when position is beyond the list, because the count is
		// not derived from it.
		imageLoader.loadImage(mPictureList.get(position),imageView);
		
		((ViewPager) container).addView(convertView);
		
        return convertView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
