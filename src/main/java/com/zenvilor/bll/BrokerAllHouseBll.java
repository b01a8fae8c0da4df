/*
 * Requests one page of an agent's listings from the Get_SaleRent_By_Agent_List service and fills
 * the caller's list with House objects built through the BaseBll field readers. The reply's first
 * child holds the items and, last, a record-count entry. A non-empty Msg there means no more data,
 * and a null reply means the call failed; both come back as ActionResult codes instead of
 * exceptions.
 */
package com.zenvilor.bll;

import com.zenvilor.model.House;
import com.zenvilor.util.ActionResult;
import com.zenvilor.util.WebService;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 中介端的所有房源
 *
 */

public class BrokerAllHouseBll extends BaseBll {
	/**
	 * 得到经纪人的所有房源（推荐）
	 * @param Uid 经纪人编号
	 * @param Type 房源类型，为0时取返回数据中的类型
	 * @param PicCount 房源图片数量
	 * @param AreaID cms中的网站ID
	 * @param PageSize 显示多少每条数据
	 * @param CurrentPageIndex 显示多少页数据
	 * @param houseList 用来存放经纪人所有房源信息
	 * @return 记录总数，-108 到达最后一页，-110 接口无返回
	 */
	@SuppressWarnings("unchecked")
	public static int getBrokerRecommendHouseList(String Uid,int Type,int PicCount,int AreaID,int PageSize,int CurrentPageIndex,
			ArrayList<House> houseList)throws IOException, XmlPullParserException{
		int res=0;
		//建立连接的方法
		String methodName = "Get_SaleRent_By_Agent_List";

		Map<String, Object> params = new LinkedHashMap<String, Object>();

		//添加参数
		params.put("Uid", Uid);
		params.put("Type", Type);
		params.put("PicCount", PicCount);
		params.put("AreaID", AreaID);
		params.put("PageSize", PageSize);
		params.put("CurrentPageIndex", CurrentPageIndex);
		// Items are appended to whatever houseList already holds, so the caller can keep earlier
		// pages in the same list.
		SoapObject rootAll = WebService.getSoapObject(NAMESPACE, URL, methodName, params);
		if (rootAll != null) {
			SoapObject root=(SoapObject)rootAll.getProperty(0);//长度=1
			String errorMsg=BaseBll.getString("Msg", root);
			if(errorMsg.equals("")){
				for(int i=0;i<root.getPropertyCount()-1;i++){//前n-1条数据是有效的，最后一条是总记录数所在
					SoapObject item_obj=(SoapObject) root.getProperty(i);
					if (item_obj != null) {
						House houseItem = new House();
						houseItem.setSaleId(BaseBll.getString("saleid", item_obj));
						houseItem.setTitle(BaseBll.getString("title", item_obj));
						houseItem.setCommunityName(BaseBll.getString("communityname", item_obj));
						// The raw imgurl is stored without a host prefix, while the thumbnail
						// below goes through getImagePath and so gets IMG_LOCATION when the value
						// is relative.
						houseItem.setImgUrl(BaseBll.getString("imgurl", item_obj));
						houseItem.setHuXing(BaseBll.getString("huxing", item_obj));
						houseItem.setArea(BaseBll.floatStr2IntegerStr(BaseBll.getString("area", item_obj)));
						houseItem.setFloorIndex(BaseBll.getString("louceng", item_obj));
						houseItem.setAreaName(BaseBll.getString("areaname", item_obj));
						houseItem.setPrice(BaseBll.formatPriceStr(BaseBll.getString("price", item_obj)));
						houseItem.setThumbImgUrl(BaseBll.getThumbImagePath("imgurl", item_obj));
						if (Type!=0) {//作为珍藏房源的类型，传入了具体的两种类型之一
							houseItem.setType(Type);
						}else{
							houseItem.setType(BaseBll.getInt("types", item_obj));
						}
						// An empty or malformed currentrefreshdate is swallowed here, leaving that
						// item's refresh time unset while the rest of the page still loads.
						try {
							houseItem.setRefreshTime(BaseBll.getformatDate(BaseBll.getString("currentrefreshdate", item_obj)));
						} catch (ParseException e) {
						}
						houseList.add(houseItem);
					}
				}
				//记录总数
				res =BaseBll.getInt("recordcount", root);
			}else{
				// Any non-empty Msg counts as the end of the pages, and houseList is left as it
				// was.
				res=ActionResult.DATA_NULL;//-108代表到达最后一页

			}
		}else{
			res=ActionResult.INTERFACE_ERROR;
		}
		return res;
	}
}
