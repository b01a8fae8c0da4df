/*
 * Binds News items to list rows showing a picture, title, description and issue date. Items are
 * kept in a list changed through clear, addData and setList, none of which notify the list view.
 * getView recycles rows through a Holder in the view tag and asks the adapter's loader for each
 * item's image.
 */
package com.zenvilor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilor.imageLoader.CustomImageLoader;
import com.zenvilor.main.R;
import com.zenvilor.model.News;

import java.util.ArrayList;
import java.util.List;

public class InformationAdapter extends BaseAdapter {
	private List<News> list;
	private Resources mresources;
	private LayoutInflater minflater;
	private CustomImageLoader imageloader;

	public InformationAdapter(Context context) {
		list = new ArrayList<News>();
		mresources = context.getResources();
		minflater = LayoutInflater.from(context);
		imageloader = new CustomImageLoader();
	}

	public void clear(){
		list.clear();
	}
	
	public void addData(News infor) {
		list.add(infor);
	}

	public void addData(List<News> inforlist) {
		list.addAll(inforlist);
	}

	public List<News> getList() {
		return list;
	}

	public void setList(List<News> list) {
		// Stores the caller's list itself, so later addData and clear change it too.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getNews_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		News infor = list.get(position);
		Holder holder;
		
		// Views are looked up only when a row is first inflated; recycled rows reuse the Holder
		// kept in their tag.
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.i_information_list_item, null);
			holder = new Holder();
			holder.imgView = (ImageView) convertView.findViewById(R.id.i_infor_lefimg_id);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.i_infor_title_txt_id);
			holder.newsContent = (TextView) convertView.findViewById(R.id.i_infor_newscont_txt_id);
			holder.newsDate = (TextView) convertView.findViewById(R.id.i_infor_data_txt_id);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		

		holder.newsTitle.setText(infor.getNews_title());
		holder.newsContent.setText(infor.getDescript());
		holder.newsDate.setText(infor.getDateissued());
		// The image is requested on every bind, with the URL of the item now in this row.
		imageloader.loadWebImage(infor.getNews_imgurl(), holder.imgView);

		return convertView;
	}

	private class Holder {
		ImageView imgView;
		TextView newsTitle;
		TextView newsContent;
		TextView newsDate;
	}
}
