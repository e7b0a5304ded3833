/*
 * Holds one parsed XML node: simple child values keyed by tag name, plus an ordered list of nested
 * nodes. The getters return the live map key set and list, not copies.
 */
package jy.telvaro.net.xmltools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jy.telvaro.net.entity.BaseEntity;

public class XmlData extends BaseEntity {
	Map<String, String> data = new HashMap<String, String>();
	ArrayList<XmlData> listData = new ArrayList<XmlData>();

	public void addListData(XmlData item) {
		this.listData.add(item);
	}

	public Set<String> getKeySet() {
		return this.data.keySet();
	}

	public ArrayList<XmlData> getListData() {
		return this.listData;
	}

	public String getValue(String key) {
		return this.data.get(key);
	}
	
	public void setValue(String key, String value) {
		this.data.put(key, value);
	}
}
