/*
 * Static holder for store XmlData: one summary record, one detail record and an item list,
 * readable from anywhere without an instance.
 */
package jy.telvaro.activity.store;

import java.util.List;

import jy.telvaro.net.xmltools.XmlData;

public class StoreData {

    public static XmlData summaryData;
    public static XmlData detailData;
    public static List<XmlData> itemList;
}
