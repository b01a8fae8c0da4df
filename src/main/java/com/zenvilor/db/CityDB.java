/*
 * Keeps cities in the city table as id and name pairs, using BaseDB to open and close the database
 * around each public call. addCity inserts only cities whose id is not yet stored and reports how
 * many went in. getAllCity returns every row, and deleteAllCity empties the table. The private
 * helpers convert between City objects and rows.
 */
package com.zenvilor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvilor.model.City;

import java.util.ArrayList;

public class CityDB extends BaseDB
{
	public static final String TABLE_NAME  = "city";
	
	private final static String ROW_CITY_ID   = "city_id";
	private final static String ROW_CITY_NAME = "city_name";
	
	// ===========================================================
	// Constructors
	// ===========================================================
	public CityDB(Context context) 
	{
		super(context);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	/**
	 * 添加城市记录
	 * @param city_list  需要添加的城市记录
	 * @return  成功添加的记录数
	 */
	public int addCity(ArrayList<City> city_list)
	{
		SQLiteDatabase db = open();
		int res = 0;	
		for(City city : city_list)
		{
			// Insert is reached only when the id is absent, and a failed insert returns -1 and is
			// not counted. The result is therefore the number of rows actually added, which is 0
			// for an empty list.
			if(!isCityExist(db, city.getCityId())  &&  db.insert(TABLE_NAME, null, cityToContentValues(city)) != -1)
				++res;
		}		
		close();
		return res;
	}
	
	/**
	 * 访问数据库数据
	 * @return         数据库表中的记录 
	 */
	public ArrayList<City> getAllCity()
	{
		ArrayList<City> city_list = new ArrayList<City>();
		SQLiteDatabase db = open();
		// All-null arguments select every column of every row with no ordering, so the list comes
		// back in whatever order SQLite returns.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		city_list = cursorToList(cursor);
		cursor.close();
		close();
		return city_list;
	}

	/**
	 * 删除数据库表中的所有记录
	 * @return 删除成功返回true， 否则返回false
	 */
	public boolean deleteAllCity()
	{
		int res = open().delete(TABLE_NAME, null, null);
		close();
		// True only if at least one row was removed; on an empty table this is false even though
		// nothing failed.
		return (res > 0);
	}
	
	// ===========================================================
	// Methods (for inner use)
	// ===========================================================
	/**
	 * 数据库中是否存在记录
	 * @param db    数据库
	 * @param cityId 记录id
	 * @return      记录存在返回true，否则返回false
	 */
	private boolean isCityExist(SQLiteDatabase db, int cityId)
	{
		Cursor cursor = db.rawQuery("select * from city where city_id=?", new String[]{String.valueOf(cityId)});
		ArrayList<City> city_list = cursorToList(cursor);
		cursor.close();
		return city_list.size() > 0;
	}
	
	/**
	 * 将City对象转成ContentValues对象
	 * @param city City对象
	 */
	private ContentValues cityToContentValues(City city)
	{
		ContentValues cv = new ContentValues();
		cv.put(ROW_CITY_ID,   city.getCityId());
		cv.put(ROW_CITY_NAME, city.getCityName());
		return cv;
	}
	
	/**
	 * 将游标中的记录转成City对象
	 * @param cursor 数据库访问游标
	 * @return 存放City的链表
	 */
	private ArrayList<City> cursorToList(Cursor cursor)
	{
		ArrayList<City> list = new ArrayList<City>();
		final int indexOfCityId   = cursor.getColumnIndexOrThrow(ROW_CITY_ID);
		final int indexOfCityName = cursor.getColumnIndexOrThrow(ROW_CITY_NAME);
		while (cursor.moveToNext()) 
		{
			City city = new City();
			city.setCityId(cursor.getInt(indexOfCityId));
			city.setCityName(cursor.getString(indexOfCityName));
			list.add(city);
		}
		return list;
	}
}
