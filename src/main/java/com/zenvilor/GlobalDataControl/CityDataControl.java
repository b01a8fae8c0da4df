package com.zenvilor.GlobalDataControl;

import com.zenvilor.bll.CityAreaBll;
import com.zenvilor.model.City;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class CityDataControl {
	private ArrayList<City> cityList=null;

	private boolean isLoadSuccess=false;
	public boolean isLoaded(){
		return isLoadSuccess;
	}
	synchronized public void loadCityList() {

			try {
				cityList= CityAreaBll.getCityList();// 读取城市列表
			} catch (IOException e) {
			
				e.printStackTrace();
				this.notifyAll();
				return;
			} catch (XmlPullParserException e) {
				
				e.printStackTrace();
				this.notifyAll();
				return;
			}
			// An empty list still wakes getCityList, but isLoaded stays false; only a non-empty
			// list counts as success.
			if(cityList.size()>0)isLoadSuccess=true;
			this.notifyAll();
	}
	
	synchronized public ArrayList<City> getCityList() throws InterruptedException			
	{
		// Blocks until loadCityList ends; wait releases this monitor so the loader can enter. After a
		// failed first load an empty list comes back.
		if(cityList==null)this.wait();
		return cityList==null?new ArrayList<City>():cityList;
	}


}
