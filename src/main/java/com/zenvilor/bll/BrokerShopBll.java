/*
 * Fetches what an agent's shop page shows from the SOAP service: a list of pinned listings and the
 * agent's profile. Both calls read the Msg field of the reply's first child before touching its
 * items. The list call reports problems through return values, while the profile call turns them
 * into exceptions. Fields are read through the BaseBll helpers, so missing ones become empty
 * strings or 0.
 */
package com.zenvilor.bll;

import com.zenvilor.exception.InterfaceErrorException;
import com.zenvilor.exception.NoDataException;
import com.zenvilor.model.Broker;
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

public class BrokerShopBll extends BaseBll {
	/**
	 * 获取店铺推荐房源列表(置顶)
	 * @param Top 显示房源个数
	 * @param Uid 经纪人编号
	 * @param type 房源类型，为0时取返回数据中的类型
	 * @param houseList 用来存放经纪人推荐房源信息
	 * @return 返回推荐房源房数 
	 * @throws IOException 连接异常
	 * @throws NoDataException 无数据异常
	 * @throws XmlPullParserException xml解析异常
	 * @throws InterfaceErrorException 接口异常
	 */
	@SuppressWarnings("unchecked")
	public static int getBrokerRecommendHouseList(int Top,String Uid,int type,ArrayList<House> houseList)
											throws IOException, NoDataException, XmlPullParserException, InterfaceErrorException{
		// Stays 0 when the reply is null, so a failed call returns the same value as an empty
		// list.
		int num = 0;
		// 方法名
		String methodName = "GetOrder_SaleRent_By_Uid_List";
		// 参数列表
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("Top", Top);
		params.put("Uid", Uid);
		params.put("Type", type);

		// 调用接口
		SoapObject rootAll = WebService.getSoapObject(NAMESPACE, URL, methodName, params);
		// 处理返回数据
		if (rootAll != null) {
			// Msg is read with getString, so an absent Msg field reads as empty and the items are
			// parsed.
			SoapObject root=(SoapObject)rootAll.getProperty(0);//长度=1
			String errorMsg=BaseBll.getString("Msg", root);
			if(errorMsg.equals("")){
				// Unlike the agent-wide listing, every child is visited; a child that is not a
				// SoapObject fails the cast and is skipped by the empty catch, as is an item whose
				// field reading throws.
				for(int i=0;i<root.getPropertyCount();i++){
					try {
						SoapObject item_obj=(SoapObject) root.getProperty(i);
						if (item_obj != null) {
							House houseItem = new House();
							houseItem.setSaleId(BaseBll.getString("saleid", item_obj));
							houseItem.setTitle(BaseBll.getString("title", item_obj));
							houseItem.setCommunityName(BaseBll.getString("communityname", item_obj));
							houseItem.setImgUrl(BaseBll.getString("imgurl", item_obj));
							houseItem.setHuXing(BaseBll.getString("huxing", item_obj));
							houseItem.setArea(BaseBll.floatStr2IntegerStr(BaseBll.getString("area", item_obj)));
							houseItem.setFloorIndex(BaseBll.getString("louceng", item_obj));
							houseItem.setAreaName(BaseBll.getString("areaname", item_obj));
							houseItem.setPrice(BaseBll.formatPriceStr(BaseBll.getString("price", item_obj)));
							houseItem.setThumbImgUrl(BaseBll.getThumbImagePath("imgurl", item_obj));
							if (type!=0) {//作为珍藏房源的类型，传入了具体的两种类型之一
								houseItem.setType(type);
							}else{
								houseItem.setType(BaseBll.getInt("types", item_obj));
							}
							try {
								houseItem.setRefreshTime(BaseBll.getformatDate(BaseBll.getString("currentrefreshdate", item_obj)));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Items are appended to whatever houseList already holds.
							houseList.add(houseItem);
						}
					} catch (Exception e) {
					}
				}
				//记录总数
				num =BaseBll.getInt("recordcount", root);
			}else{
				num=ActionResult.DATA_NULL;//-108代表到达最后一页

			}

		}
		return num;
	}
	/**
	 * 更加经纪人的UID得到经纪人的所有相关信息
	 * @param uid 经纪人编号
	 * @return 出实经纪人的所有信息
	 * @throws IOException 连接异常
	 * @throws NoDataException 无数据异常
	 * @throws XmlPullParserException xml解析异常
	 * @throws InterfaceErrorException 接口异常
	 */
	@SuppressWarnings("unchecked")
	public static Broker getBrokerDetail(String uid)
											throws IOException, NoDataException, XmlPullParserException, InterfaceErrorException{
		// Throws NoDataException when Msg is exactly "没有记录", and InterfaceErrorException on a
		// null reply or any other Msg. Returns null if no child is an object.
		Broker broker=null;
		// 方法名
		String methodName = "GetAgentUserInfoById";
		// 参数列表
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// The key here is upper-case UID, while the listing call sends Uid.
		params.put("UID", uid);

		// 调用接口
		SoapObject rootAll = WebService.getSoapObject(NAMESPACE, URL, methodName, params);
		if (rootAll == null) {
			throw new InterfaceErrorException();
		}

 
		SoapObject root=(SoapObject)rootAll.getProperty(0);//长度=1
		String errorMsg=BaseBll.getString("Msg", root);
		// The exact text 没有记录 is checked before the general non-empty test, so it maps to
		// NoDataException and not to InterfaceErrorException.
		if(errorMsg.equals("没有记录")){
			throw new NoDataException();
		}
		if(!errorMsg.equals("")){
			throw new InterfaceErrorException(errorMsg);
		}
		// A new Broker is built for each object child, so with several children only the last one
		// is returned.
		for(int i=0;i<root.getPropertyCount();i++){
			SoapObject item_obj=(SoapObject) root.getProperty(i);
			if (item_obj != null) {
				broker=new Broker();
				broker.setMobilephone(BaseBll.getString("mobilephone", item_obj));
				broker.setName(BaseBll.getString("name", item_obj));
				broker.setIssuedsale(BaseBll.getInt("issuedsale", item_obj));
				broker.setIssuedren(BaseBll.getInt("issuedren", item_obj));
				// Any nonzero value, e.g. 1 or 2, marks the audit as passed; a missing or
				// "anyType{}" field reads 0 and gives false.
				int mark= BaseBll.getInt("idcardaudit", item_obj);
				if (mark!=0) {
					broker.setIdcardaudit(true);
				}else{
					broker.setIdcardaudit(false);
				}
				mark= BaseBll.getInt("credentialsaudit", item_obj);
				if (mark!=0) {
					broker.setCredentialsaudit(true);
				}else{
					broker.setCredentialsaudit(false);
				}
				broker.setCompanyname(BaseBll.getString("companyname", item_obj));
				broker.setAvatarURL(BaseBll.getString("avatar", item_obj));
				broker.setAreaName(BaseBll.getString("areaname", item_obj));
			}
		}
		return broker;
	}
}
