/*
 * Builds a request from a map, each entry becoming an element whose text sits in CDATA, with
 * list-valued keys expanded into nested elements. post is the entry point: buildRequest is empty,
 * and post installs the given callback before sending.
 */
package jy.telvaro.net.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jy.telvaro.net.xmltools.XmlData;

public class FormRequest extends BaseRequest {

    @Override
    public void onFailure(String msg) {
        callback.onFailed(null, msg);
    }

    @Override
    public void buildRequest(String... params) {
    }

    public void post(String type, Map<String, Object> params, Callback callback) {
        writeHeader(type);
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Such keys must map to a list of string maps whose first map names the tags; for
                // example [{list_big_tag=items, list_small_tag=item}, {id=7}] yields
                // <items><item><id><![CDATA[7]]></id></item></items>.
                if (param.getKey().contains("List") || param.getKey().contains("LIST")) {
                    // the first map of a list only carries the outer and inner tag names
                    List<HashMap<String, String>> list = (List<HashMap<String, String>>) param.getValue();
                    HashMap<String, String> infos = list.get(0);
                    String bigTag = infos.get("list_big_tag");
                    String smallTag = infos.get("list_small_tag");
                    this.xml += "<" + bigTag + ">";
                    // Removes the tag map from the caller's own list, so that list is one shorter
                    // after post; an empty list fails earlier at get(0).
                    list.remove(infos);
                    for (HashMap<String, String> info : list) {
                        this.xml += "<" + smallTag + ">";
                        for (Map.Entry<String, String> entrys : info.entrySet()) {
                            this.xml += ("<" + entrys.getKey() + "><![CDATA[" + cdata(entrys.getValue()) + "]]></" + entrys.getKey() + ">");
                        }
                        this.xml += "</" + smallTag + ">";
                    }
                    this.xml += "</" + bigTag + ">";
                } else
                    this.xml += ("<" + param.getKey() + "><![CDATA[" + cdata(param.getValue()) + "]]></" + param.getKey() + ">");
            }
        }
        setCallback(callback);
        send();
    }

    private static String cdata(Object value) {
        // Splits any ]]> across two CDATA sections: "a]]>b" becomes "a]]]]><![CDATA[>b", which
        // reads back as a]]>b; a null value becomes the text null.
        return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
    }

    @Override
    public void onError(XmlData data) {
        callback.onFailed(data, null);
    }

    @Override
    public void onSuccess(XmlData data) {
        callback.onComplete(data);
    }

}
