/*
 * Drives a ViewPager of sale house pictures: each page is inflated, its string is handed to
 * CustomImageLoader for loading into the ImageView, and the page view is returned as its own key.
 * destroyItem removes exactly that view, and isViewFromObject compares by identity. The page count
 * comes from the constructor, so mPictureList needs at least that many entries.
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

public class SaleDetailPictureViewPagerAdapter extends PagerAdapter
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
	
	/**
	 * Field initializers run before the constructor body, so the loader already exists when the
	 * constructor configures it.
	 */
	private CustomImageLoader imageLoader = new CustomImageLoader();
	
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
	public SaleDetailPictureViewPagerAdapter(Context context, ArrayList<String> bList, int c)
	{
		imageLoader.setImageResForUnimage(-1, R.drawable.no_photo, R.drawable.no_photo);
		inflater = LayoutInflater.from(context);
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
		// POSITION_NONE makes every page rebuild on notifyDataSetChanged, so a new list from
		// setPictureList is shown after that call.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each call inflates a fresh page; nothing is cached between instantiateItem calls.
		View convertView = inflater.inflate(R.layout.i_viewpager_sale_detail_picture_item, null);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.ImageView_saledetail_housepic);
		
		// A position beyond the list throws IndexOutOfBoundsException, since getCount does not
		// check the list.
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
