/*
 * Loads one rental listing: getRentDetail calls GetRentDetail, maps the root/item node into a
 * RentDetail through getRentDetailFromSoap, then calls getRentImages. getRentImages issues a
 * second GetRentImages request and appends full and thumbnail image paths to that same RentDetail.
 * The order matters because the image request is keyed by the saleid read from the detail
 * response, not by the caller's argument. getRentImageListBySaleId is a separate image lookup that
 * returns plain paths for a chosen image type. Depending on which layer of the response is
 * missing, failure shows up as InterfaceErrorException, NoDataException or a null return.
 */
package com.zenvilor.bll;

import com.zenvilor.exception.InterfaceErrorException;
import com.zenvilor.exception.NoDataException;
import com.zenvilor.model.RentDetail;
import com.zenvilor.util.WebService;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class RentDetailBll extends BaseBll {
	private static final String METHOD_GET_DETAIL = "GetRentDetail";
	private static final String METHOD_GET_IMAGE = "GetRentImages";
	
	/**
	 * 获取出租房屋信息
	 * @param saleId
	 * @return RentDetail
	 * @throws IOException 
	 * @throws XmlPullParserException
	 */
	public static RentDetail getRentDetail(String saleId) 
		throws IOException, XmlPullParserException, NoDataException, InterfaceErrorException {
		// Stays null only when the response has no root node; that is the one path in
		// getRentDetail that returns null.
		RentDetail rentDetail = null;
		//声明参数集合
		Map<String,Object> params = new LinkedHashMap<String,Object>();
		params.put("SaleID", saleId);
		//获取WebService数据
		SoapObject response = WebService.getSoapObject(NAMESPACE, URL, METHOD_GET_DETAIL, params);
		if(response == null)
			throw new InterfaceErrorException();
		// A non-empty Msg at the top level means the listing was not found, and it is checked
		// before descending into root.
		if(!getString("Msg",response).equals(""))
			throw new NoDataException();
		response = getProperty("root", response);
		if(response != null){
			response = getProperty("item", response);
			if(response!=null){
				try {
					rentDetail = getRentDetailFromSoap(response);
					getRentImages(rentDetail);
				} catch (ParseException e) {
					e.printStackTrace();
					throw new XmlPullParserException("");
				}
			}else{
				// A root without an item is reported as missing data instead of being returned as
				// null.
				throw new NoDataException();
			}
		}
		return rentDetail;
	}
	
	/**
	 * 根据出租房屋编号返回出租房屋图片链接列表
	 * @param saleId 出租房屋编号
	 * @param image_type 图片类型
	 * @return ArrayList<String> 出租房屋图片链接列表
	 * @throws IOException 
	 * @throws XmlPullParserException
	 */
	public static ArrayList<String> getRentImageListBySaleId(String saleId, int image_type) 
		throws IOException, XmlPullParserException{
		//声明返回的出租房屋图片链接列表
		ArrayList<String> url_list = null;
		//声明参数集合
		Map<String,Object> params = new LinkedHashMap<String,Object>();
		params.put("SaleID", saleId);
		params.put("ImageTypeID", image_type);
		//获取WebService数据
		SoapObject response = WebService.getSoapObject(NAMESPACE, URL, METHOD_GET_IMAGE, params);
		if(response!=null){
			response = getProperty("root", response);
			if(response!=null){
				int size = response.getPropertyCount();
				// The list is created only once root is found. A null response or a missing root
				// returns null, while an empty root returns an empty list.
				url_list = new ArrayList<String>();
				for(int index = 0; index < size; index++){
					SoapObject soap_temp = (SoapObject)response.getProperty(index);
					if(soap_temp != null)
						url_list.add(getString("imgpath",soap_temp));
				}
			}
		}
		return url_list;
	}
	
	/**
	 * 获取RentDetail类
	 * @param response soap对象
	 * @return RentDetail 出租房屋对象
	 * @throws ParseException 
	 */
	private static RentDetail getRentDetailFromSoap(SoapObject response) throws ParseException{
		RentDetail rentDetail = new RentDetail();
		rentDetail.setType(getInt("usertypeid",response));
		rentDetail.setSaleId(getString("saleid",response));
		rentDetail.setTitle(getString("title",response));
		rentDetail.setPrice(getString("price",response));
		rentDetail.setHuXing(getString("huxing",response));
		rentDetail.setArea(floatStr2IntegerStr(getString("area",response)));
		rentDetail.setFloorIndex(getString("louceng",response));
		rentDetail.setToWard(getString("toward",response));
		rentDetail.setYear(getString("year", response));
		rentDetail.setCityId(getInt("websiteid", response));
		rentDetail.setAreaName(getString("areaname",response));
		rentDetail.setAreaId(getInt("areaid",response));
		rentDetail.setCommunityId(getInt("communityid",response));
		rentDetail.setCommunityAddress(getString("communityaddress",response));
		rentDetail.setCommunityName(getString("communityname",response));
		rentDetail.setDecorationCircs(getString("decorationcircs",response));
		rentDetail.setDescription(getString("description",response));
		rentDetail.setRefreshTime(getformatDate(getString("refreshtime",response)));
		rentDetail.setTag(getString("tag",response));
		SoapObject imgSoapObj = getProperty("imgurls",response);
		if(imgSoapObj!=null){
			// Each child of imgurls is stored as its toString value and appended to the list
			// returned by getMainImgUrls; no setter is called afterwards.
			ArrayList<String> url_list = rentDetail.getMainImgUrls();
			int size = imgSoapObj.getPropertyCount();
			for(int index = 0; index < size; index++){
				url_list.add(imgSoapObj.getProperty(index).toString());
			}
		}
		rentDetail.setUid(getString("uid",response));
		rentDetail.setUserName(getString("store",response));
		rentDetail.setUserPhone(getString("mobilephone",response));
		rentDetail.setCompany(getString("company",response));
		rentDetail.setPhotoUrl(getString("avatar",response));
		return rentDetail;
	}
	/**
	 * 获取出租房屋图片链接列表，填入出租房屋详情
	 * @param rentDetail 出租房屋详情
	 * @throws IOException 
	 * @throws XmlPullParserException
	 */
	private static void getRentImages(RentDetail rentDetail) throws IOException, XmlPullParserException{
		ArrayList<String> images_list = rentDetail.getImageUrls();
		ArrayList<String> thumbImage_list = rentDetail.getThumbImageUrls();
		//声明参数集合
		Map<String,Object> params = new LinkedHashMap<String,Object>();
		params.put("SaleID", rentDetail.getSaleId());
		// This method always requests image type 0, whatever type getRentImageListBySaleId callers
		// pass.
		params.put("ImageTypeID", 0);
		SoapObject response = WebService.getSoapObject(NAMESPACE, URL, METHOD_GET_IMAGE, params);
		if(response!=null){
			response = getProperty("root", response);
			if(response!=null){
				int size = response.getPropertyCount();
				for(int index = 0; index < size; index++){
					SoapObject soap_temp = (SoapObject)response.getProperty(index);
					// Full and thumbnail paths are added in the same branch, so index i in both
					// lists refers to the same image.
					if(soap_temp != null){
						images_list.add(getString("imgpath", soap_temp));
						thumbImage_list.add(getThumbImagePath("imgpath", soap_temp));
					}
				}
			}
		}
	}
}
