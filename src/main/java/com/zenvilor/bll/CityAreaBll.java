package com.zenvilor.bll;

import com.zenvilor.model.Area;
import com.zenvilor.model.City;
import com.zenvilor.model.Road;
import com.zenvilor.util.WebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * City, area and road lookups. The id from each level is passed to the next call.
 */
public class CityAreaBll extends BaseBll {
	/**
	 * 获取城市列表
	 * 说明： 该方法用于获取城市列表，不需参数！
	 * @return 列表数据
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<City> getCityList() throws IOException, XmlPullParserException {
		// A network error, a parse error or an unexpected reply shape reaches the caller as a
		// declared exception, so an empty list means no cities.
		ArrayList<City> res_list = new ArrayList<City>();

		// 方法名
		String methodName = "GetCity";
		// 参数列表
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// 调用接口
		try {
			SoapObject rootAll = WebService.getSoapObject(NAMESPACE, URL, methodName, params);
		// 处理返回数据
			if (rootAll != null) {
				SoapObject root=(SoapObject)rootAll.getProperty(0);//长度=1
				// Every property here is an item. There is no trailing record count.
				for(int i=0;i<root.getPropertyCount();i++){
					SoapObject item_obj=(SoapObject) root.getProperty(i);
					if (item_obj != null) {
						City cityItem = new City();
						cityItem.setCityId(BaseBll.getInt("areaid", item_obj));
						cityItem.setCityName(BaseBll.getString("areaname", item_obj));
						res_list.add(cityItem);
					}
				}
			}
		 
		} catch (RuntimeException e) {
			// An unexpected reply shape is reported as a parse error.
			throw new XmlPullParserException(e.toString());
		}
		return res_list;
	}
	/**
	 * 获取区域列表
	 * 说明： 该方法用于获取区域列表，参数：城市id，通过getCityList接口返回的ID值传入！
	 * @param webID 城市id
	 * @return 区域集合
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Area> getAreaList(int webID) throws IOException, XmlPullParserException {
		ArrayList<Area> res_list = new ArrayList<Area>();

		// 方法名
		String methodName = "GetArea";
		// 参数列表
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("webID", webID);
		// 调用接口
		try {
			SoapObject rootAll = WebService.getSoapObject(NAMESPACE, URL, methodName, params);
		// 处理返回数据
			if (rootAll != null) {
				SoapObject root=(SoapObject)rootAll.getProperty(0);//长度=1
				for(int i=0;i<root.getPropertyCount();i++){
					SoapObject item_obj=(SoapObject) root.getProperty(i);
					if (item_obj != null) {
						Area areaItem = new Area();
						// The city id comes from the argument, not from the reply.
						areaItem.setCityId(webID);
						areaItem.setAreaId(BaseBll.getInt("areaid", item_obj));
						areaItem.setAreaName(BaseBll.getString("areaname", item_obj));
						res_list.add(areaItem);
					}
				}
			}
		 
		} catch (RuntimeException e) {
			// An unexpected reply shape is reported as a parse error.
			throw new XmlPullParserException(e.toString());
		}
		return res_list;
	}
	/**
	 * 获取路段列表
	 * 说明： 该方法用于获取路段列表，参数：区域id，通过getAreaList接口返回的ID值传入！
	 * @param AreaID 区域id
	 * @return 路段集合
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Road> getRoadList(int AreaID) throws IOException, XmlPullParserException {
		ArrayList<Road> res_list = new ArrayList<Road>();

		// 方法名
		String methodName = "GetRoad";
		// 参数列表
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("AreaID", AreaID);

		try {
			SoapObject rootAll = WebService.getSoapObject(NAMESPACE, URL, methodName, params);
		// 处理返回数据
			if (rootAll != null) {
				SoapObject root=(SoapObject)rootAll.getProperty(0);//长度=1
				for(int i=0;i<root.getPropertyCount();i++){
					SoapObject item_obj=(SoapObject) root.getProperty(i);
					if (item_obj != null) {
						Road roadItem = new Road();
						roadItem.setAreaId(AreaID);
						// Roads come back in the same areaid/areaname fields as cities and areas.
						roadItem.setRoadId(BaseBll.getInt("areaid", item_obj));
						roadItem.setRoadName(BaseBll.getString("areaname", item_obj));
						res_list.add(roadItem);
					}
				}
			}
			 
		} catch (RuntimeException e) {
			// An unexpected reply shape is reported as a parse error.
			throw new XmlPullParserException(e.toString());
		}
		return res_list;
	}
}
