/*
 * Stores areas in the area table, each with an area id, the id of its city and a name, and
 * converts them to and from Area objects. Every public method opens the database through BaseDB,
 * does one job and closes it, so no connection is held between calls. The private helpers take the
 * database that is already open. addArea skips areas whose id is already stored, getAllArea
 * filters by city id, and deleteAllArea empties the table.
 */
package com.zenvilor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvilor.model.Area;

import java.util.ArrayList;

public class AreaDB extends BaseDB
{
	public static final String TABLE_NAME  = "area";
	
	private final static String ROW_AREA_ID   = "area_id";
	private final static String ROW_CITY_ID   = "city_id";
	private final static String ROW_AREA_NAME = "area_name";
	
	// ===========================================================
	// Constructors
	// ===========================================================
	public AreaDB(Context context) 
	{
		super(context);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	/**
	 * 添加区域记录
	 * @param area_list  需要添加的区域记录
	 * @return  成功添加的记录数
	 */
	public int addArea(ArrayList<Area> area_list)
	{
		SQLiteDatabase db = open();
		int res = 0;	
		for(Area area : area_list)
		{
			// The id check short-circuits, so insert runs only for new ids, and an insert that
			// returns -1 is not counted. Example: three areas, one already stored, gives 2. A
			// repeated id within the list counts once, because the later check on the same
			// connection finds its first copy.
			if(!isAreaExist(db, area.getAreaId())  &&  db.insert(TABLE_NAME, null, areaToContentValues(area)) != -1)
				++res;
		}		
		close();
		return res;
	}
	
	/**
	 * 获取某城市的所有区域记录
	 * @param cityId   城市id
	 * @return         数据库表中的记录 
	 */
	public ArrayList<Area> getAllArea(int cityId)
	{
		ArrayList<Area> area_list = new ArrayList<Area>();
		SQLiteDatabase db = open();
		// The city id is bound as an argument; a city with no areas gives an empty list.
		Cursor cursor = db.rawQuery("select * from area where city_id=?", new String[]{String.valueOf(cityId)});
		area_list = cursorToList(cursor);
		cursor.close();
		close();
		return area_list;
	}

	/**
	 * 删除数据库表中的所有记录
	 * @return 删除成功返回true， 否则返回false
	 */
	public boolean deleteAllArea()
	{
		int res = open().delete(TABLE_NAME, null, null);
		close();
		return (res > 0);
	}
	
	// ===========================================================
	// Methods (for inner use)
	// ===========================================================
	/**
	 * 数据库中是否存在记录
	 * @param db    数据库
	 * @param areaId 记录id
	 * @return      记录存在返回true，否则返回false
	 */
	private boolean isAreaExist(SQLiteDatabase db, int areaId)
	{
		Cursor cursor = db.rawQuery("select * from area where area_id=?", new String[]{String.valueOf(areaId)});
		ArrayList<Area> area_list = cursorToList(cursor);
		cursor.close();
		return area_list.size() > 0;
	}
	
	/**
	 * 将Area对象转成ContentValues对象
	 * @param area Area对象
	 */
	private ContentValues areaToContentValues(Area area)
	{
		ContentValues cv = new ContentValues();
		cv.put(ROW_AREA_ID,    area.getAreaId());
		cv.put(ROW_CITY_ID,    area.getCityId());
		cv.put(ROW_AREA_NAME,  area.getAreaName());
		return cv;
	}
	
	/**
	 * 将游标中的记录转成Area对象
	 * @param cursor 数据库访问游标
	 * @return 存放Area的链表
	 */
	private ArrayList<Area> cursorToList(Cursor cursor)
	{
		ArrayList<Area> list = new ArrayList<Area>();
		// Any query passed here must return these three columns, because getColumnIndexOrThrow
		// throws otherwise; the caller closes the cursor.
		final int indexOfAreaId   = cursor.getColumnIndexOrThrow(ROW_AREA_ID);
		final int indexOfCityId   = cursor.getColumnIndexOrThrow(ROW_CITY_ID);
		final int indexOfAreaName = cursor.getColumnIndexOrThrow(ROW_AREA_NAME);
		while (cursor.moveToNext()) 
		{
			Area area = new Area();
			area.setAreaId(cursor.getInt(indexOfAreaId));
			area.setCityId(cursor.getInt(indexOfCityId));
			area.setAreaName(cursor.getString(indexOfAreaName));
			list.add(area);
		}
		return list;
	}
}
