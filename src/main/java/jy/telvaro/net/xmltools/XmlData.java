package jy.telvaro.net.xmltools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jy.telvaro.net.entity.BaseEntity;

public class XmlData extends BaseEntity {
	Map<String, String> data = new HashMap<String, String>();
	ArrayList<XmlData> listData = new ArrayList<XmlData>();

	public void addListData(XmlData paramT) {
		this.listData.add(paramT);
	}

	public Set<String> getKeySet() {
		return this.data.keySet();
	}

	public ArrayList<XmlData> getListData() {
		return this.listData;
	}

	public String getValue(String paramString) {
		return this.data.get(paramString);
	}
	
	public void setValue(String paramString1, String paramString2) {
		this.data.put(paramString1, paramString2);
	}
}
