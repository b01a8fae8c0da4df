/*
 * Loads one second-hand sale listing in two requests. GetSaleDetail supplies the root/item node
 * that getSaleDetailFromSoap maps into a SaleDetail. GetSaleImages, keyed by the saleid read back
 * from that node, then fills its full and thumbnail image lists through getSaleImages.
 * getSaleImageListBySaleId is a separate lookup returning plain image paths for a chosen image
 * type. A null response throws InterfaceErrorException and a non-empty Msg throws NoDataException;
 * any other missing node yields null.
 */
package com.zenvilor.bll;

import com.zenvilor.exception.InterfaceErrorException;
import com.zenvilor.exception.NoDataException;
import com.zenvilor.model.SaleDetail;
import com.zenvilor.util.WebService;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class SaleDetailBll extends BaseBll{
	private static final String METHOD_GET_DETAIL = "GetSaleDetail";
	private static final String METHOD_GET_IMAGE = "GetSaleImages";
	
	/**
	 * 获取二手房信息
	 * @param saleId
	 * @return SaleDetail null 如果找不到该编号的二手房信息
	 * @throws IOException 
	 * @throws XmlPullParserException
	 */
	public static SaleDetail getSaleDetail(String saleId) 
		throws IOException, XmlPullParserException, NoDataException, InterfaceErrorException {
		//声明参数集合
		Map<String,Object> params = new LinkedHashMap<String,Object>();
		params.put("SaleID", saleId);
		//获取WebService数据
		SoapObject response = WebService.getSoapObject(NAMESPACE, URL, METHOD_GET_DETAIL, params);
		if(response == null)
			throw new InterfaceErrorException();
		// Any non-empty top-level Msg means no listing was found, and it is checked before the
		// root node is read.
		if(!getString("Msg",response).equals(""))
			throw new NoDataException();
		//获取二手房soap信息
		response = getProperty("root", response);
		if(response != null){
			// Unlike the rental lookup, a missing item returns null here too, so null covers every
			// not-found shape below the Msg check.
			response = getProperty("item", response);
			if(response!=null){
				try {
					SaleDetail saleDetail = getSaleDetailFromSoap(response);
					getSaleImages(saleDetail);
					// The returned object already carries its image lists, because getSaleImages
					// fills them before the return.
					return saleDetail;
				} catch (ParseException e) {
					e.printStackTrace();
					// A ParseException from date or area conversion surfaces as
					// XmlPullParserException, keeping the declared exception set unchanged.
					throw new XmlPullParserException("");
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据二手房屋编号返回二手房屋图片链接列表
	 * @param saleId 二手房屋编号
	 * @param image_type 图片类型
	 * @return ArrayList<String> 二手房屋图片链接列表
	 * @throws IOException 
	 * @throws XmlPullParserException
	 */
	public static ArrayList<String> getSaleImageListBySaleId(String saleId, int image_type) 
		throws IOException, XmlPullParserException{
		//声明返回的二手房屋图片链接列表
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
				// A null response or a missing root returns null, while a root with no children
				// returns an empty list.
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
	 * 获取SaleDetail类
	 * @param response soap对象
	 * @return SaleDetail 二手房对象
	 * @throws ParseException 
	 */
	private static SaleDetail getSaleDetailFromSoap(SoapObject response) throws ParseException{
		SaleDetail saleDetail = new SaleDetail();
		saleDetail.setType(getInt("usertypeid",response));
		saleDetail.setSaleId(getString("saleid",response));
		saleDetail.setTitle(getString("title",response));
		saleDetail.setPrice(getString("price",response));
		saleDetail.setHuXing(getString("huxing",response));
		saleDetail.setArea(floatStr2IntegerStr(getString("area",response)));
		saleDetail.setFloorIndex(getString("louceng",response));
		saleDetail.setToWard(getString("toward",response));
		saleDetail.setYear(getString("year", response));
		saleDetail.setCityId(getInt("websiteid", response));
		saleDetail.setAreaName(getString("areaname",response));
		saleDetail.setAreaId(getInt("areaid",response));
		saleDetail.setCommunityId(getInt("communityid",response));
		saleDetail.setCommunityAddress(getString("communityaddress",response));
		saleDetail.setCommunityName(getString("communityname",response));
		saleDetail.setDecorationCircs(getString("decorationcircs",response));
		saleDetail.setDescription(getString("description",response));
		saleDetail.setRefreshTime(getformatDate(getString("refreshtime",response)));
		saleDetail.setTag(getString("tag",response));
		SoapObject imgSoapObj = getProperty("imgurls",response);
		if(imgSoapObj!=null){
			// Each imgurls child is appended by its toString value to the list from
			// getMainImgUrls, which is not set back afterwards.
			ArrayList<String> url_list = saleDetail.getMainImgUrls();
			int size = imgSoapObj.getPropertyCount();
			for(int index = 0; index < size; index++){
				url_list.add(imgSoapObj.getProperty(index).toString());
			}
		}
		saleDetail.setUid(getString("uid",response));
		saleDetail.setUserName(getString("store",response));
		saleDetail.setUserPhone(getString("mobilephone",response));
		saleDetail.setCompany(getString("company",response));
		saleDetail.setPhotoUrl(getString("avatar",response));
		return saleDetail;
	}
	
	/**
	 * 获取二手房图片链接列表，填入二手房详情
	 * @param saleDetail 二手房详情
	 * @throws IOException 
	 * @throws XmlPullParserException
	 */
	private static void getSaleImages(SaleDetail saleDetail) throws IOException, XmlPullParserException{
		ArrayList<String> images_list = saleDetail.getImageUrls();
		ArrayList<String> thumbImage_list = saleDetail.getThumbImageUrls();
		//声明参数集合
		Map<String,Object> params = new LinkedHashMap<String,Object>();
		params.put("SaleID", saleDetail.getSaleId());
		// This method always requests image type 0, whatever getSaleImageListBySaleId callers
		// pass.
		params.put("ImageTypeID", 0);
		SoapObject response = WebService.getSoapObject(NAMESPACE, URL, METHOD_GET_IMAGE, params);
		if(response!=null){
			response = getProperty("root", response);
			if(response!=null){
				int size = response.getPropertyCount();
				for(int index = 0; index < size; index++){
					SoapObject soap_temp = (SoapObject)response.getProperty(index);
					// Both lists grow in the same branch, so a full image and its thumbnail share
					// an index.
					if(soap_temp != null){
						images_list.add(getString("imgpath", soap_temp));
						thumbImage_list.add(getThumbImagePath("imgpath", soap_temp));
					}
				}
			}
		}
	}
}
