/*
 * Wraps two SOAP calls for news: getInformationList fetches one page of summaries as a map, and
 * getNewsDetail fetches a single item as a NewsDetail. Both send parameters through
 * WebService.getSoapObject in the order they are put into a LinkedHashMap. Both take the first
 * child of the response and copy named fields into model objects with the getString and getInt
 * helpers inherited from BaseBll. The list call signals trouble through an empty map, while the
 * detail call throws NoDataException.
 */
package com.zenvilor.bll;

import com.zenvilor.exception.InterfaceErrorException;
import com.zenvilor.exception.NoDataException;
import com.zenvilor.model.News;
import com.zenvilor.model.NewsDetail;
import com.zenvilor.util.Constants;
import com.zenvilor.util.WebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class NewsBll extends BaseBll {
	/**
	 * Returns a map holding "recordcount" and "inforlist" only when the whole response was read. A
	 * null response or any RuntimeException while reading yields an empty map, so callers should
	 * test for the keys rather than for null.
	 */
	public static Map<String, Object> getInformationList(int WebsiteID,int PageSize,int CurrentPageIndex)throws IOException, XmlPullParserException {
		ArrayList<News> inforlist  = new ArrayList<News>();
		String methodName = "GetAppNews";
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("WebsiteID", WebsiteID);
		params.put("PageSize", PageSize);
		params.put("CurrentPageIndex", CurrentPageIndex);
		SoapObject response=null;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			response = WebService.getSoapObject(NAMESPACE, URL, methodName, params);
			if (response != null) {
				response = (SoapObject) response.getProperty(0);
				/* 获取soap响应数据，最后一项为数据总数 */
				for (int i = 0; i < response.getPropertyCount()-1; i++) {
					// The loop stops one short of the property count because the last child
					// carries the total. With 11 children, indices 0 to 9 become News items and
					// index 10 is read below as recordcount.
					SoapObject soap_news = (SoapObject) response.getProperty(i);
					if(soap_news!=null){
						News infor = new News();
						infor.setNews_id(getInt("appnews_id",soap_news));
						infor.setNews_title(getString("appnews_title",soap_news));
						infor.setNews_imgurl(getString("appnews_img",soap_news));
						infor.setDescript(getString("Descript",soap_news));
						infor.setWebsiteid(getInt("websiteid",soap_news));
						infor.setNews_classid(getInt("appnews_classid",soap_news));
						infor.setDateissued(getString("dateissued",soap_news));
						infor.setSouce(getString("souce",soap_news));
						infor.setAuthor(getString("author",soap_news));
						infor.setEditor(getString("editor",soap_news));
						infor.setViews(getInt("views",soap_news));
						infor.setIsdeleted(getInt("isdeleted", soap_news));
						// The thumbnail path is derived from the same appnews_img field that
						// supplies the full image URL.
						infor.setNews_imgurl_thumb(getThumbImagePath("appnews_img", soap_news));
						infor.setTypeName(getString("typename",soap_news));
						inforlist.add(infor);
					}
				}
				// Both keys are put only after every item has been parsed, so a failure partway
				// through leaves neither key set.
				map.put("recordcount", getInt("recordcount",response));// 数据总数
				map.put("inforlist", inforlist);
			}
		} catch (RuntimeException e) {
			// 数据格式不对时返回空的map，调用者当作获取失败；网络和解析错误照常抛出
		}
		return map;
	}

	/**
	 * 获取新闻详细信息
	 */
	public static NewsDetail getNewsDetail(String mobilePhone, String system, int NewID) 
		throws IOException, XmlPullParserException, NoDataException, InterfaceErrorException {
		/* 向服务器请求参数封装 */
		String methodName = "GetNewDetail";
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("mobilePhone", mobilePhone);
		params.put("system", system);
		params.put("NewID", NewID);
		
		/* 解析服务器响应数据 */
		SoapObject response = WebService.getSoapObject(NAMESPACE, URL, methodName, params);
		// 返回数据为空
		if(response==null)
			throw new NoDataException();
		// The Msg check and the field reads below both work on this first child, not on the outer
		// response.
		response = (SoapObject)response.getProperty(0);
		//未获取到数据
		if(!getString("Msg",response).equals(""))
			throw new NoDataException();
		
		/* 获取soap响应数据 */
		SoapObject news = (SoapObject)response.getProperty(0);
		// A null first child yields a null result rather than an exception, so callers must check
		// for it.
		NewsDetail newsDetail = null;
		if(news!=null){
			newsDetail = new NewsDetail();
			newsDetail.setAppnews_id(getInt("appnews_id", news));
			newsDetail.setAppnews_title(getString("appnews_title", news));
			newsDetail.setTypename(getString("typename",news));
			newsDetail.setAppnews_content(getString("appnews_content", news));
			newsDetail.setWebsiteid(getInt("WebsiteID", news));
			newsDetail.setAppnews_classid(getInt("appnews_classid", news));
			newsDetail.setDateissued(getString("dateissued", news));
			newsDetail.setSouce(getString("souce", news));
			newsDetail.setAuthor(getString("author", news));
			newsDetail.setEditor(getString("editor", news));
			newsDetail.setViews(getInt("views", news));
			newsDetail.setIsdeleted(getString("isdeleted", news));
			// The content is split into pieces on Constants.HTML_CUT_STRING. String.split treats
			// that separator as a regular expression and drops trailing empty pieces.
			newsDetail.setContents(newsDetail.getAppnews_content().split(Constants.HTML_CUT_STRING));
		}
		return newsDetail;
	}
}
