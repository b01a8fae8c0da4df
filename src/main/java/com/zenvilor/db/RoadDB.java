/*
 * Stores roads in the road table, each with a road id, the id of the area it belongs to and a
 * name, opening and closing the database through BaseDB around every public call. addRoad inserts
 * only roads whose id is not already present and counts them. getAllRoad returns the roads of one
 * area, and deleteAllRoad empties the table. The private helpers map between Road objects and
 * rows.
 */
package com.zenvilor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvilor.model.Road;

import java.util.ArrayList;

public class RoadDB extends BaseDB
{
	public static final String TABLE_NAME  = "road";
	
	private final static String ROW_ROAD_ID   = "road_id";
	private final static String ROW_ROAD_NAME = "road_name";
	private final static String ROW_AREA_ID   = "area_id";
	
	// ===========================================================
	// Constructors
	// ===========================================================
	public RoadDB(Context context) 
	{
		super(context);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	/**
	 * 添加道路记录
	 * @param road_list  需要添加的道路记录
	 * @return  成功添加的记录数
	 */
	public int addRoad(ArrayList<Road> road_list)
	{
		SQLiteDatabase db = open();
		int res = 0;	
		for(Road road : road_list)
		{
			// The lookup by road id runs before insert and short-circuits it, and only inserts
			// that do not return -1 are counted. Example: two new roads give 2, and adding the
			// same list again gives 0.
			if(!isRoadExist(db, road.getRoadId())  &&  db.insert(TABLE_NAME, null, roadToContentValues(road)) != -1)
				++res;
		}		
		close();
		return res;
	}
	
	/**
	 * 获取某区域的所有道路记录
	 * @param areaId   区域id
	 * @return         数据库表中的记录 
	 */
	public ArrayList<Road> getAllRoad(int areaId)
	{
		ArrayList<Road> road_list = new ArrayList<Road>();
		SQLiteDatabase db = open();
		// Filters by the area id bound as an argument; an area with no roads gives an empty list.
		Cursor cursor = db.rawQuery("select * from road where area_id=?", new String[]{String.valueOf(areaId)});
		road_list = cursorToList(cursor);
		cursor.close();
		close();
		return road_list;
	}

	/**
	 * 删除数据库表中的所有记录
	 * @return 删除成功返回true， 否则返回false
	 */
	public boolean deleteAllRoad()
	{
		int res = open().delete(TABLE_NAME, null, null);
		close();
		// True when one or more rows were removed, false for an already empty table.
		return (res > 0);
	}
	
	// ===========================================================
	// Methods (for inner use)
	// ===========================================================
	/**
	 * 数据库中是否存在记录
	 * @param db    数据库
	 * @param roadId 记录id
	 * @return      记录存在返回true，否则返回false
	 */
	private boolean isRoadExist(SQLiteDatabase db, int roadId)
	{
		Cursor cursor = db.rawQuery("select * from road where road_id=?", new String[]{String.valueOf(roadId)});
		ArrayList<Road> road_list = cursorToList(cursor);
		cursor.close();
		return road_list.size() > 0;
	}
	
	/**
	 * 将Road对象转成ContentValues对象
	 * @param road Road对象
	 */
	private ContentValues roadToContentValues(Road road)
	{
		ContentValues cv = new ContentValues();
		cv.put(ROW_ROAD_ID, road.getRoadId());
		cv.put(ROW_AREA_ID, road.getAreaId());
		cv.put(ROW_ROAD_NAME, road.getRoadName());
		return cv;
	}
	
	/**
	 * 将游标中的记录转成Road对象
	 * @param cursor 数据库访问游标
	 * @return 存放Road的链表
	 */
	private ArrayList<Road> cursorToList(Cursor cursor)
	{
		ArrayList<Road> list      = new ArrayList<Road>();
		// getColumnIndexOrThrow throws if the cursor lacks a column, so only queries that return
		// all three columns may be passed here. The caller closes the cursor.
		final int indexOfRoadId   = cursor.getColumnIndexOrThrow(ROW_ROAD_ID);
		final int indexOfAreaId   = cursor.getColumnIndexOrThrow(ROW_AREA_ID);
		final int indexOfRoadName = cursor.getColumnIndexOrThrow(ROW_ROAD_NAME);
		while (cursor.moveToNext()) 
		{
			Road road = new Road();
			road.setRoadId(cursor.getInt(indexOfRoadId));
			road.setAreaId(cursor.getInt(indexOfAreaId));
			road.setRoadName(cursor.getString(indexOfRoadName));
			list.add(road);
		}
		return list;
	}
}
