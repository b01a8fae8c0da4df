/*
 * Supplies a GridView on the sale detail screen with house pictures held as Bitmaps, recycling
 * cells through a Holder stored in each view's tag. The cell count is whatever the constructor
 * received and can exceed the list size. getView draws only the positions that the list has a
 * non-null bitmap for. setmPictureList replaces the list but does not notify the grid.
 */
package com.zenvilor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvilor.log.Log;
import com.zenvilor.main.R;

import java.util.ArrayList;

/**
 * 房源Grid图片适配器
 */
public class SaleDetailPictureGridAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	/**
	 * gridview显示的图片
	 */
	private ArrayList<Bitmap> mPictureList;
	/**
	 * 控件个数
	 */
	private int count;
	
	public void setmPictureList(ArrayList<Bitmap> mPictureList)
	{
		this.mPictureList = mPictureList;
	}
	/**
	 * 房源Grid图片适配器
	 * @param context
	 * @param bList gridview要显示的图片
	 * @param c gridview个数
	 */
	public SaleDetailPictureGridAdapter(Context context, ArrayList<Bitmap> bList, int c)
	{
		inflater = LayoutInflater.from(context);
		this.mPictureList = bList;
		// Stays fixed after construction, independent of later list changes.
		this.count = c;
		Log.d("",String.valueOf(count));
	}
	
	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		// Has no bounds check, so a position at or past the list size throws
		// IndexOutOfBoundsException.
		return mPictureList.get(position);  
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		// A null convertView means nothing is available to recycle, so the layout is inflated and
		// its ImageView is cached in a new Holder.
		if (convertView == null)
		{
			holder = new Holder();
			convertView = inflater.inflate(R.layout.i_gridview_sale_detail_picture_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.ImageView_saledetail_housepic);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		// Extra cells and null entries skip setImageBitmap. With count 3 and 2 bitmaps, for
		// example, cell 2 keeps the layout's or a recycled view's image.
		if(mPictureList.size()>position){
			if (mPictureList.get(position) != null)
				holder.imageView.setImageBitmap(mPictureList.get(position));
		}
		return convertView;
	}
	
	private class Holder
	{
		ImageView imageView;
	}

}
