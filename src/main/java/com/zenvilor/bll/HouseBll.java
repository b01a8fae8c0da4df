/*
 * Loads paged house listings for the home screen: recommended, newest and search results. Each
 * method clears the caller's list, sends a parameter map to a SOAP method, reads recordcount from
 * the reply's "root" child, then turns each child before that last entry into a House. All return
 * the record count on success, 0 when there are no records, and -1 for a null list, a missing
 * root, a negative count or a null item. A null reply throws InterfaceErrorException, and a bad
 * date throws ParseException out of the method.
 */
package com.zenvilor.bll;

import com.zenvilor.exception.InterfaceErrorException;
import com.zenvilor.model.House;
import com.zenvilor.util.Constants;
import com.zenvilor.util.WebService;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取首页（出售、出租）房源信息类
 *
 */
public class HouseBll extends BaseBll {
	/**
	 * 获取推荐房源信息
	 * @param city 城市
	 * @param type 房源类型
	 * @param page_index 分页的页数
	 * @param res_list 返回房源列表
	 * @return 记录总数，-1 表示失败
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws ParseException
	 * @throws InterfaceErrorException
	 */
	private static final String METHOD_GET_COMMEND_LIST="GetCommend_SaleRent_List";
	public static int getCommendSaleList(int city,int type,int page_index,ArrayList<House> res_list) 
					throws IOException, XmlPullParserException, ParseException, InterfaceErrorException{
		// A null res_list skips the request and returns -1.
		if(res_list!=null){
			// Because the list is cleared first, each call replaces the previous page; if
			// getformatDate throws midway, the list keeps the items parsed before it.
			res_list.clear();
			// 参数列表
			Map<String, Object> params= new LinkedHashMap<String, Object>();
			params.put("typeId", type);
			params.put("webid", city);
			// The page size is fixed by Constants.PAGE_SIZE; the caller only picks the page index.
			params.put("PageSize", Constants.PAGE_SIZE);
			params.put("CurrentPageIndex", page_index);
			// 调用接口
			SoapObject res=WebService.getSoapObject(NAMESPACE, URL, METHOD_GET_COMMEND_LIST,params);
			if(res==null){
				throw new InterfaceErrorException();
			}
			// getProperty gives null when there is no root child, which ends at the -1 below.
			res=getProperty("root", res);

			if(res!=null){
				int total_count=getInt("recordcount",res);
				// Zero records returns 0 before any item is read, leaving the list empty.
				if(total_count==0){
					return total_count;
				}
				if(total_count>0){
					// E.g. a root with 11 children yields items 0 to 9; the eleventh is the count.
					int item_count=res.getPropertyCount()-1;//最后一个数据为记录总数
					for(int i=0;i<item_count;i++){
						SoapObject soap_temp = (SoapObject) res.getProperty(i);
						if (soap_temp != null) {
								House house_item=new House();
								// Each item gets the requested type, not a type read from the
								// reply.
								house_item.setType(type);
								house_item.setSaleId(getString("saleid",soap_temp));
								house_item.setTitle(getString("title",soap_temp));
								house_item.setAreaName(getString("areaname",soap_temp));
								house_item.setCommunityName(getString("communityname",soap_temp));
								house_item.setArea(floatStr2IntegerStr(getString("area",soap_temp)));
								house_item.setHuXing(getString("huxing",soap_temp));
								house_item.setPrice(formatPriceStr(getString("price",soap_temp)));
								house_item.setFloorIndex(getString("louceng",soap_temp));
								String refreshdate = getString("refreshtime",soap_temp);
								// This list reads refreshtime, while the other two methods read
								// currentrefreshdate and createdate; an unparsable value throws
								// ParseException out of the method.
								house_item.setRefreshTime(getformatDate(refreshdate));
								// Unlike the agent listing code, the full image URL goes through
								// getImagePath, so relative paths get IMG_LOCATION in front.
								house_item.setImgUrl(getImagePath("imgurl", soap_temp));
								house_item.setThumbImgUrl(getThumbImagePath("imgurl", soap_temp));
								res_list.add(house_item);
							
						}else{
							// A single null child discards the whole page and reports -1 instead
							// of returning a partial list.
							res_list.clear();
							return -1;
						}
					}
					return total_count;
					
				}
			}
		}

		// Also reached when recordcount is negative.
		return -1;
	}
	/**
	 * 获取最新房源信息
	 * @param city 城市
	 * @param type 房源类型
	 * @param uId 用户编号
	 * @param page_index 分页的页数
	 * @param res_list 返回数据的列表
	 * @return 记录总数，-1 表示失败
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws ParseException
	 * @throws InterfaceErrorException 
	 */
	private static final String METHOD_GET_NEW_LIST="GetNewSaleRentList";
	public static int getNewSaleList(int city,int type,int uId,int page_index,ArrayList<House> res_list) 
			throws IOException, XmlPullParserException, ParseException, InterfaceErrorException{
		if(res_list!=null){
			res_list.clear();
			// 参数列表
			Map<String, Object> params= new LinkedHashMap<String, Object>();
			params.put("Type", type);
			// PicCount is fixed at 0; the caller's user id goes as Uid and the city as WebId.
			params.put("PicCount", 0);
			params.put("Uid",uId);
			params.put("WebId", city);
			params.put("PageSize", Constants.PAGE_SIZE);
			params.put("CurrentPageIndex", page_index);
			// 调用接口
			SoapObject res=WebService.getSoapObject(NAMESPACE, URL, METHOD_GET_NEW_LIST,params);
			if(res==null){
				throw new InterfaceErrorException();
			}
			// The reply handling from here matches getCommendSaleList.
			res=getProperty("root", res);

			if(res!=null){
				int total_count=getInt("recordcount",res);
				if(total_count==0){
					return total_count;
				}
				if(total_count>0){
					int item_count=res.getPropertyCount()-1;//最后一个数据为记录总数
					for(int i=0;i<item_count;i++){
						SoapObject soap_temp = (SoapObject) res.getProperty(i);
						if (soap_temp != null) {
								House house_item=new House();
								house_item.setType(type);
								house_item.setSaleId(getString("saleid",soap_temp));
								house_item.setTitle(getString("title",soap_temp));
								house_item.setAreaName(getString("areaname",soap_temp));
								house_item.setCommunityName(getString("communityname",soap_temp));
								house_item.setArea(floatStr2IntegerStr(getString("area",soap_temp)));
								house_item.setHuXing(getString("huxing",soap_temp));
								house_item.setPrice(formatPriceStr(getString("price",soap_temp)));
								house_item.setFloorIndex(getString("louceng",soap_temp));
								// The refresh time comes from currentrefreshdate in this reply.
								String refreshdate = getString("currentrefreshdate",soap_temp);
								house_item.setRefreshTime(getformatDate(refreshdate));
								house_item.setImgUrl(getImagePath("imgurl", soap_temp));
								house_item.setThumbImgUrl(getThumbImagePath("imgurl", soap_temp));
								res_list.add(house_item);
							
						}else{
							res_list.clear();
							return -1;
						}
					}
					return total_count;
					
				}
			}
		}

		return -1;
	}
	/**
	 * 搜索
	 * @param city 城市
	 * @param type 房源类型
	 * @param phoneNumber 手机号码
	 * @param hType 房源分类，为0时不传
	 * @param creater 创建者，为0时不传
	 * @param approve 是否审核
	 * @param keyword 关键字
	 * @param price 价格
	 * @param area 面积
	 * @param room   厅室/型室
	 * @param decorationcircs 装修
	 * @param orderBy 排序方式
	 * @param areaId_list 区域id
	 * @param page_index 分页的页数
	 * @param res_list 返回数据的列表
	 * @return 记录总数，-1 表示失败
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws ParseException
	 * @throws InterfaceErrorException 
	 */
	private static final String METHOD_SEARCH="SearchHouse";
	public static int getSearchList(int city,int type,String phoneNumber,int hType , int creater,
					int approve, String keyword, String price, String area, 
					int room,String decorationcircs, int orderBy,ArrayList<Integer> areaId_list,int page_index,ArrayList<House> res_list) 
					throws IOException, XmlPullParserException, ParseException, InterfaceErrorException{
		if(res_list!=null){
			res_list.clear();
			// 参数列表
			Map<String, Object> params= new LinkedHashMap<String, Object>();
			params.put("WebId", city);
			params.put("typeID", type);
			params.put("mobilePhone",phoneNumber);
			// The platform is sent as the fixed text Android.
			params.put("system", "Android");
			// hType and creater of 0 leave their keys out of the request; approve and the other
			// values are sent even when 0 or null.
			if(hType!=0){
				params.put("hType", hType);
			}
			if(creater!=0){
				params.put("source", creater);
			}
			params.put("approve", approve);
			params.put("keyWord", keyword);
			params.put("PicCount", 0);
			params.put("price", price);
			params.put("area", area);
			params.put("room",room);
			params.put("decorationcircs", decorationcircs);
			params.put("orderBy", orderBy);
			params.put("PageSize", Constants.PAGE_SIZE);
			params.put("CurrentPageIndex", page_index);
			// 区域id以逗号连接
			String str_areaIds=null;
			// The ids are joined with commas, e.g. [3, 7, 9] gives "3,7,9"; a null or empty list
			// sends areaIds as null.
			if(areaId_list!=null&&areaId_list.size()>0){
				str_areaIds=String.valueOf(areaId_list.get(0));
				int size=areaId_list.size();
				for(int i=1;i<size;i++){
					str_areaIds=new StringBuilder(str_areaIds).append(",").append(String.valueOf(areaId_list.get(i))).toString();
				}
				
			}
			params.put("areaIds", str_areaIds);
			// 调用接口
			SoapObject res=WebService.getSoapObject(NAMESPACE, URL, METHOD_SEARCH,params);
			if(res==null){
				throw new InterfaceErrorException();
			}
			res=getProperty("root", res);

			if(res!=null){
				int total_count=getInt("recordcount",res);
				if(total_count==0){
					return total_count;
				}
				if(total_count>0){
					int item_count=res.getPropertyCount()-1;//最后一个数据为记录总数
					for(int i=0;i<item_count;i++){
						SoapObject soap_temp = (SoapObject) res.getProperty(i);
						if (soap_temp != null) {
								House house_item=new House();
								house_item.setType(type);
								house_item.setSaleId(getString("saleid",soap_temp));
								house_item.setTitle(getString("title",soap_temp));
								house_item.setAreaName(getString("areaname",soap_temp));
								house_item.setCommunityName(getString("communityname",soap_temp));
								house_item.setArea(floatStr2IntegerStr(getString("area",soap_temp)));
								house_item.setHuXing(getString("huxing",soap_temp));
								house_item.setPrice(formatPriceStr(getString("price",soap_temp)));
								house_item.setFloorIndex(getString("louceng",soap_temp));
								// Search results take their date from createdate.
								String refreshdate = getString("createdate",soap_temp);
								house_item.setRefreshTime(getformatDate(refreshdate));
								house_item.setImgUrl(getImagePath("imgurl", soap_temp));
								house_item.setThumbImgUrl(getThumbImagePath("imgurl", soap_temp));
								res_list.add(house_item);
							
						}else{
							res_list.clear();
							return -1;
						}
					}
					return total_count;
					
				}
			}
		}
		
		// Reached for a null list, a missing root or a negative recordcount.
		return -1;
	}
}
