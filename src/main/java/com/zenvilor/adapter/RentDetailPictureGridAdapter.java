/*
 * Supplies a GridView with house pictures held as in-memory Bitmaps, one ImageView per cell. The
 * number of cells comes from the count passed to the constructor, not from the list, so getCount
 * and the list length can differ. getView only draws positions that the list covers. Cells are
 * recycled through a Holder kept in each view's tag, and setmPictureList swaps the list without
 * refreshing the grid.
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
public class RentDetailPictureGridAdapter extends BaseAdapter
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
	public RentDetailPictureGridAdapter(Context context, ArrayList<Bitmap> bList, int c)
	{
		inflater = LayoutInflater.from(context);
		this.mPictureList = bList;
		// The cell count is fixed here, and a later setmPictureList does not change it.
		this.count = c;
		Log.d("", String.valueOf(count));
	}
	
	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		// Reads the list directly, so a position at or past its size throws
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
		// Only a newly inflated cell looks up its ImageView. Recycled cells take the Holder from
		// their tag, which avoids a findViewById call on every bind.
		if (convertView == null)
		{
			holder = new Holder();
			convertView = inflater.inflate(R.layout.i_gridview_rent_detail_picture_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.ImageView_rentdetail_housepic);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		// For a position past the list end, or a null bitmap, the ImageView is left as it was. For
		// example, with count 6 and 4 bitmaps, positions 4 and 5 keep whatever the inflated or
		// recycled view already shows.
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
