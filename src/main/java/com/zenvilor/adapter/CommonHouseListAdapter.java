/*
 * Binds a list of House records to list rows with a thumbnail, text fields, a price and a price
 * unit. The list is held directly and changed through setData, addData and clear, none of which
 * call notifyDataSetChanged. getView recycles rows through a Holder kept in the view tag and loads
 * each image with the adapter's own loader.
 */
package com.zenvilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zenvilor.imageLoader.CustomImageLoader;
import com.zenvilor.main.R;
import com.zenvilor.model.House;
import com.zenvilor.util.AppInfo;
import com.zenvilor.util.Constants;

import java.util.ArrayList;

public class CommonHouseListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private CustomImageLoader imageLoader;
	private ArrayList<House> data;
	private String unit_sale;
	private String unit_rent;
	private String mianyi;

	public CommonHouseListAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = new CustomImageLoader();
		// Images are drawn with rounded corners; the radius constant is in dip and converted to
		// pixels for this context.
		imageLoader.setDisplayer(new RoundedBitmapDisplayer(AppInfo.dip2px(context, Constants.HOUSE_LIST_PICTURE_RADIUS)));
		data = new ArrayList<House>();
		
		// The unit texts and the mianyi price text are read once here; getView compares each price
		// with mianyi by string equality.
		unit_sale = context.getString(R.string.unit_wan);
		unit_rent = context.getString(R.string.unit_yuan_everymonth);
		mianyi = context.getString(R.string.price_mianyi);
	}
	
	public void setData(ArrayList<House> data){
		// Keeps the caller's list itself, so later addData and clear change that same list.
		this.data = data;
	}
	
	public void addData(House item){
		this.data.add(item);
	}
	
	public void addData(ArrayList<House> data){
		this.data.addAll(data);
	}
	
	public ArrayList<House> getData(){
		return this.data;
	}
	
	public void clear(){
		this.data.clear();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public House getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The sale id must be decimal integer text, else parseInt throws NumberFormatException.
		return Integer.parseInt(data.get(position).getSaleId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		House house = getItem(position);
		Holder holder;
		
		// A new row is inflated only when none is recycled; its views are looked up once and kept
		// in the tag.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.i_list_houselist_item, null);
			holder = new Holder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.ImageView);
			holder.textView_title = (TextView)convertView.findViewById(R.id.TextView_title);
			holder.textView_areaName = (TextView)convertView.findViewById(R.id.TextView_areaName);
			holder.textView_communityName = (TextView)convertView.findViewById(R.id.TextView_communityName);
			holder.textView_huXing = (TextView)convertView.findViewById(R.id.TextView_huXing);
			holder.textView_area = (TextView)convertView.findViewById(R.id.TextView_area);
			holder.textView_floor = (TextView)convertView.findViewById(R.id.TextView_floor);
			holder.textView_price = (TextView)convertView.findViewById(R.id.TextView_price);
			holder.textView_unit = (TextView)convertView.findViewById(R.id.TextView_unit);
			holder.textView_date = (TextView)convertView.findViewById(R.id.TextView_refreshtime);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		holder.textView_title.setText(house.getTitle());
		holder.textView_areaName.setText(house.getAreaName());
		holder.textView_communityName.setText(house.getCommunityName());
		holder.textView_huXing.setText(house.getHuXing());
		holder.textView_area.setText(house.getArea());
		holder.textView_floor.setText(house.getFloorIndex());
		String price = house.getPrice();
		holder.textView_price.setText(house.getPrice());
		// A price equal to mianyi hides the unit. Otherwise type 1 shows the sale unit, type 2 the
		// rent unit, and any other type leaves the unit text as it was.
		if(price.equals(mianyi)){
			holder.textView_unit.setVisibility(View.GONE);
		}else{
			holder.textView_unit.setVisibility(View.VISIBLE);
			switch (house.getType()) {
			case 1:
				holder.textView_unit.setText(unit_sale);
				break;
			case 2:
				holder.textView_unit.setText(unit_rent);
				break;
			default:
				break;
			}
		}
		holder.textView_date.setText(house.getRefreshTime());
		
		// The image is requested on every bind, with the current house's URL.
		imageLoader.loadWebImage(house.getImgUrl(), holder.imageView);
		
		return convertView;
	}
	
	private class Holder{
		ImageView imageView;
		TextView textView_title;
		TextView textView_areaName;
		TextView textView_communityName;
		TextView textView_huXing;
		TextView textView_area;
		TextView textView_floor;
		TextView textView_price;
		TextView textView_unit;
		TextView textView_date;
	}
}
