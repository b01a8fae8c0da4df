/*
 * Records viewed houses in the house_history table, with the same twelve columns and sale-id key
 * as the favorites table, and converts rows to and from House objects. Every public method opens
 * the database through BaseDB, performs a single operation and closes it again. The private
 * isHistoryExist receives the open database, so addHistory can check and insert without reopening.
 * addHistory adds a house only once per sale id, and the delete methods report whether any row
 * went away.
 */
package com.zenvilor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvilor.model.House;

import java.util.ArrayList;

public class HouseHistoryDB extends BaseDB
{
	/**
	 * Also dropped by DataBaseConnecter.onUpgrade, which refers to this constant.
	 */
	public static final String TABLE_NAME  = "house_history";
	
	private final static String ROW_SALEID        = "house_saleid";
	private final static String ROW_TYPE          = "house_type";
	private final static String ROW_TITLE         = "house_title";
	private final static String ROW_AREA          = "house_area";
	private final static String ROW_HUXING        = "house_huxing";
	private final static String ROW_PRICE         = "house_price";
	private final static String ROW_FLOOR_INDEX   = "house_floor_index";
	private final static String ROW_IMGURL        = "house_imgurl";
	private final static String ROW_THUMBIMGURL   = "house_thumbimgurl";
	private final static String ROW_REFRESHTIME   = "house_refresh_time";
	private final static String ROW_AREA_NAME     = "area_name";
	private final static String ROW_COMMUNITY_NAME= "community_name";

	
	// ===========================================================
	// Constructors
	// ===========================================================
	public HouseHistoryDB(Context context) 
	{
		super(context);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	/**
	 * 添加历史记录
	 * @param house  需要添加的历史记录
	 * @return       0表示已存在， -1表示出错，1表示添加成功
	 */
	public int addHistory(House house)
	{
		SQLiteDatabase db = open();
		// A house already in history returns 0 and is left unchanged. addHistory never refreshes
		// an existing row; updataHistory does that.
		if(isHistoryExist(db, house.getSaleId()))
		{
			close();
			return 0;
		}
		else
		{
			long rowId = db.insert(TABLE_NAME, null, modelToContentValues(house));
			close();
			// -1 when insert fails, 1 when it returns a row id.
			return (rowId == -1) ? -1 : 1;
		}
	}
	
	/**
	 * 获取历史记录的总数量
	 * @return 历史记录总数量
	 */
	public int getHistoryCount()
	{
		int sum = 0;
		SQLiteDatabase db  = open();
		// count over house_saleid skips null sale ids. When the cursor is missing or has no row,
		// the count remains 0.
		String queryStr = "select count(" + ROW_SALEID + ") from " + TABLE_NAME;
		Cursor cursor = db.rawQuery(queryStr, null);
		if(cursor != null)
		{
			if(cursor.moveToNext())
			{
				sum = cursor.getInt(0);
			}
			cursor.close();
		}
        // Same as close(), since db is the instance open() stored.
        db.close();
		return sum;
	}
	
	/**
	 * 获取历史表中的所有记录
	 * @return 所有历史记录
	 */
	public ArrayList<House> getAllHistory()
	{
		SQLiteDatabase db  = open();
		// Returns every row in the order SQLite gives them; no ordering is requested.
		Cursor cursor      = db.query(TABLE_NAME, null, null, null, null, null, null);
		ArrayList<House> list      = cursorToList(cursor);
		cursor.close();
		close();
		return list;
	}
	
	/**
	 * 更新数据库中的某条记录
	 * @param house         新更新的房源数据
	 * @return              更新成功返回true，否则返回false
	 */
	public boolean updataHistory(House house)
	{
		ContentValues cv = modelToContentValues(house);
		SQLiteDatabase db = open();
		// Matches on the sale id and rewrites all twelve columns. If no row matches, nothing is
		// added and the result is false.
		int res = db.update(TABLE_NAME, cv, ROW_SALEID + "=?", new String[]{house.getSaleId()});
		close();
		return (res > 0);
	}
	
	/**
	 * 删除历史表中的某个记录
	 * @param house  需要删除的房源对象
	 * @return       删除成功返回true， 否则返回false
	 */
	public boolean deleteHistory(House house)
	{
		SQLiteDatabase db = open();
		// Only the sale id of the House is used to find the row.
		int res = db.delete(TABLE_NAME, ROW_SALEID+"=?", new String[]{house.getSaleId()});
		close();
		return (res > 0);
	}
	
	/**
	 * 删除历史表中的某个记录
	 * @param saleId 需要删除的房源id
	 * @return       删除成功返回true， 否则返回false
	 */
	public boolean deleteHistory(String saleId)
	{
		SQLiteDatabase db = open();
		int res = db.delete(TABLE_NAME, ROW_SALEID+"=?", new String[]{saleId});
		close();
		return (res > 0);
	}
	
	/**
	 * 删除历史表中的某些记录
	 * @param houseList 需要删除的房源对象列表 
	 * @return          删除成功返回true， 否则返回false
	 */
	public boolean deleteHistory(ArrayList<House> houseList)
	{
		SQLiteDatabase db = open();
		int res = 0;
		for(House house : houseList)
		{
			// Rows removed per house are summed, so the result is true if any house was in
			// history. Example: a list of two where one is stored gives 1 and true; an empty list
			// gives false.
			res += db.delete(TABLE_NAME, ROW_SALEID+"=?", new String[]{house.getSaleId()});
		}
		close();
		if(res <= 0)
			return false;
		else 
		    return true;
	}
	
	/**
	 * 删除表中的所有记录
	 * @return 删除成功返回true， 否则返回false
	 */
	public boolean deleteAllHistory()
	{
		// With no where clause every row is deleted, and the result is false only when the table
		// was already empty.
		int res = open().delete(TABLE_NAME, null, null);
		close();
		return (res > 0);
	}
	
	// ===========================================================
	// Methods (for inner use)
	// ===========================================================
	/**
	* 判断记录是否存在
	* @param db     数据库
	* @param saleId 记录id
	* @return       记录存在返回true，否则返回false
	*/
	private boolean isHistoryExist(SQLiteDatabase db, String saleId)
	{
		// Reuses cursorToList, so the query must return all twelve columns, and the result is true
		// when at least one row matches. The database is left open for the caller.
		Cursor cursor = db.rawQuery("select * from house_history where house_saleid=?", new String[]{saleId});
		ArrayList<House> list = cursorToList(cursor);
		cursor.close();
		return list.size() > 0;
	}
	
	/**
	 * 将House对象转成ContentValues对象
	 * @param house House对象
	 */
	private ContentValues modelToContentValues(House house)
	{
		// The key column is written too, so the same map serves both insert and update.
		ContentValues cv = new ContentValues();
		cv.put(ROW_SALEID,         house.getSaleId());
		cv.put(ROW_TYPE,           house.getType());
		cv.put(ROW_TITLE,          house.getTitle());
		cv.put(ROW_AREA,           house.getArea());
		cv.put(ROW_HUXING,         house.getHuXing());
		cv.put(ROW_PRICE,          house.getPrice());
		cv.put(ROW_FLOOR_INDEX,    house.getFloorIndex());
		cv.put(ROW_IMGURL,         house.getImgUrl());
		cv.put(ROW_THUMBIMGURL,    house.getThumbImgUrl());
		cv.put(ROW_REFRESHTIME,    house.getRefreshTime());
		cv.put(ROW_AREA_NAME,      house.getAreaName());
		cv.put(ROW_COMMUNITY_NAME, house.getCommunityName());
		return cv;
	}
	
	/**
	 * 将游标中的记录转成House对象
	 * @param cursor 数据库访问游标
	 * @return 存放House的链表
	 */
	private ArrayList<House> cursorToList(Cursor cursor)
	{
		ArrayList<House> list = new ArrayList<House>();
		// Column positions are resolved once, and a missing column throws IllegalArgumentException
		// before any row is read.
		final int indexOfSaleId          = cursor.getColumnIndexOrThrow(ROW_SALEID);
		final int indexOfType            = cursor.getColumnIndexOrThrow(ROW_TYPE);
		final int indexOfTitle           = cursor.getColumnIndexOrThrow(ROW_TITLE);
		final int indexOfArea            = cursor.getColumnIndexOrThrow(ROW_AREA);
		final int indexOfHuXing          = cursor.getColumnIndexOrThrow(ROW_HUXING);		
		final int indexOfPrice           = cursor.getColumnIndexOrThrow(ROW_PRICE);		
		final int indexOfFloorIndex      = cursor.getColumnIndexOrThrow(ROW_FLOOR_INDEX);
		final int indexOfImgUrl          = cursor.getColumnIndexOrThrow(ROW_IMGURL);
		final int indexOfThumbImgUrl     = cursor.getColumnIndexOrThrow(ROW_THUMBIMGURL);
		final int indexOfRefreshTime     = cursor.getColumnIndexOrThrow(ROW_REFRESHTIME);
		final int indexOfAreaName        = cursor.getColumnIndexOrThrow(ROW_AREA_NAME);
		final int indexOfCommunityName   = cursor.getColumnIndexOrThrow(ROW_COMMUNITY_NAME);
		// moveToNext advances from before the first row, so each row is mapped once and an empty
		// result gives an empty list. Closing the cursor is left to the caller.
		while (cursor.moveToNext()) 
		{
			House house = new House();
			house.setSaleId(          cursor.getString(indexOfSaleId));
			house.setType(            cursor.getInt(indexOfType));
			house.setTitle(           cursor.getString(indexOfTitle));
			house.setArea(            cursor.getString(indexOfArea));
			house.setHuXing(          cursor.getString(indexOfHuXing));
			house.setPrice(           cursor.getString(indexOfPrice));
			house.setFloorIndex(      cursor.getString(indexOfFloorIndex));
			house.setImgUrl(          cursor.getString(indexOfImgUrl));
			house.setThumbImgUrl(     cursor.getString(indexOfThumbImgUrl));
			house.setRefreshTime(     cursor.getString(indexOfRefreshTime));
			house.setAreaName(        cursor.getString(indexOfAreaName));
			house.setCommunityName(   cursor.getString(indexOfCommunityName));
			list.add(house);
		}
		return list;
	}
}
