/*
 * Shows House rows with an optional check box per row and images read only from the SD card cache.
 * checkArray holds one flag per row by index and is rebuilt, all false, whenever the row list is
 * replaced, trimmed or cleared. showCheckBox and hideCheckBox switch selection mode and both clear
 * all checks. changeChecked and setChecked flip or set flags, and getCheckedHouses turns them back
 * into houses, while getView draws each check box from the flags.
 */
package com.zenvilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilor.main.R;
import com.zenvilor.model.House;
import com.zenvilor.util.WebImageSDCache;

import java.util.ArrayList;

public class CommonMultiCheckHouseListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<House> data;
	private String unit_sale;
	private String unit_rent;
	private String mianyi;
	/**
	 * checkArray[i] is the check state of row i; its length must match data.size() for the index
	 * methods to line up.
	 */
	private boolean[] checkArray;
	private boolean showCheckBox;
	
	public CommonMultiCheckHouseListAdapter(Context context){
		this(context,new ArrayList<House>());
	}
	
	public CommonMultiCheckHouseListAdapter(Context context,ArrayList<House> data){
		mLayoutInflater = LayoutInflater.from(context);
		this.data = data;
		
		unit_sale = context.getString(R.string.unit_wan);
		unit_rent = context.getString(R.string.unit_yuan_everymonth);
		mianyi = context.getString(R.string.price_mianyi);
		
		checkArray = new boolean[data.size()];
		showCheckBox = false;
	}
	
	public void setData(ArrayList<House> data){
		this.data = data;
		checkArray = new boolean[data.size()];
	}
	
	public ArrayList<House> getData(){
		return this.data;
	}
	
	public ArrayList<House> getCheckedHouses(){
		ArrayList<House> houseList = new ArrayList<House>();
		
		// Walks the flags in order, so houses come back in row order; for flags [true, false,
		// true], rows 0 and 2 are returned.
		int len = checkArray.length;
		for(int i=0;i<len;i++){
			if(checkArray[i]){
				houseList.add(getItem(i));
			}
		}
		
		return houseList;
	}
	
	/**
	 * Like setData, this drops every check, so the flags keep one per remaining row.
	 */
	public void deleteItems(ArrayList<House> houseList){
		// removeAll matches with House.equals, so House's equals decides which rows are removed.
		data.removeAll(houseList);
		checkArray = new boolean[data.size()];
	}
	
	public void clear(){
		this.data.clear();
		checkArray = new boolean[0];
	}
	
	public void resetCheck(){
		int len = checkArray.length;
		for(int i=0;i<len;i++){
			checkArray[i] = false;
		}
	}
	
	public void changeChecked(int position){
		// On a zero-length array nothing happens; otherwise position must be below the length or
		// the array access throws. Example: flags [false, true] with changeChecked(1) give [false,
		// false].
		if(checkArray.length>0){
			if(checkArray[position]){
				checkArray[position] = false;
			}else{
				checkArray[position] = true;
			}
		}
	}
	
	public void setChecked(int position,boolean checked){
		if(checkArray.length>0){
			checkArray[position] = checked;
		}
	}
	
	public void showCheckBox(){
		this.showCheckBox = true;
		// Entering selection mode always starts with nothing checked.
		resetCheck();
	}
	
	public void hideCheckBox(){
		this.showCheckBox = false;
		// Leaving selection mode drops the checks, so a later getCheckedHouses returns an empty
		// list.
		resetCheck();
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
		// The sale id must parse as an int, or parseInt throws NumberFormatException.
		return Integer.parseInt(data.get(position).getSaleId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		House house = getItem(position);
		Holder holder;
		
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.i_multicheck_houselist_item, null);
			holder = new Holder();
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.CheckBox);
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
		
		// A recycled row may carry another row's check state, so it is set from the flags on every
		// bind; out of selection mode the box is hidden.
		if(showCheckBox){
			holder.checkBox.setVisibility(View.VISIBLE);
			if(checkArray[position]){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
		}else{
			holder.checkBox.setVisibility(View.GONE);
		}
		
		holder.textView_title.setText(house.getTitle());
		holder.textView_areaName.setText(house.getAreaName());
		holder.textView_communityName.setText(house.getCommunityName());
		holder.textView_huXing.setText(house.getHuXing());
		holder.textView_area.setText(house.getArea());
		holder.textView_floor.setText(house.getFloorIndex());
		String price = house.getPrice();
		holder.textView_price.setText(house.getPrice());
		// The unit follows the same rules as the price: mianyi hides it, type 1 gets the sale unit
		// and type 2 the rent unit.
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
		// Only the SD card cache is read here. If the thumbnail is not cached, the row shows the
		// no_images drawable and nothing is downloaded.
		if(WebImageSDCache.checkImageIsExistInSD(house.getThumbImgUrl())){
			holder.imageView.setImageBitmap(WebImageSDCache.getImageFromSD(house.getThumbImgUrl()));
		}else{
			holder.imageView.setImageResource(R.drawable.no_images);
		}
		
		return convertView;
	}
	
	private class Holder{
		CheckBox checkBox;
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
