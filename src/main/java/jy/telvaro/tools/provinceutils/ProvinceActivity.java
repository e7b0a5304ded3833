/*
 * Lets the user pick a province and then a city through two rounds of SelectActivity, using the
 * province list parsed from the assets XML and each province's nested city list. The first result
 * stores the province and starts the city round, unless that province has no cities. A cancelled
 * round finishes the screen without RESULT_OK.
 */
package jy.telvaro.tools.provinceutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jy.telvaro.activity.SelectActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.net.xmltools.XmlParser;

/**
 * 省市选择: 用 SelectActivity 先选省份(assets/data_dictionary.xml)再选城市,
 * 返回 RESULT_OK, extra "result" = "省份 城市".
 */
public class ProvinceActivity extends Activity {
    private static final int PROVINCE = 1, CITY = 2;
    private ArrayList<XmlData> provinces;
    private ArrayList<XmlData> cities;
    private String province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream is = getAssets().open("data_dictionary.xml");
            provinces = new XmlParser().parseStream(is).getListData();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        select(provinces, "选择省份", PROVINCE);
    }

    private void select(ArrayList<XmlData> list, String desc, int requestCode) {
        ArrayList<String> names = new ArrayList<String>();
        for (XmlData data : list) {
            names.add(data.getValue("name"));
        }
        Intent intent = new Intent(this, SelectActivity.class);
        intent.putExtra("data", names);
        intent.putExtra("desc", desc);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        String name = data.getStringExtra("data");
        if (requestCode == PROVINCE) {
            province = name;
            // Scans every province; if two share the name, the cities of the last match are used.
            for (XmlData pd : provinces) {
                if (name.equals(pd.getValue("name"))) {
                    cities = pd.getListData();
                }
            }
            if (!cities.isEmpty()) {
                select(cities, "选择城市", CITY);
                return;
            }
            // A province without cities returns just its name: "A" + " " + "" trimmed gives "A".
            name = "";
        }
        // In the city round, name holds the city, so the result is "A B" for province A and city
        // B.
        setResult(RESULT_OK, new Intent().putExtra("result", (province + " " + name).trim()));
        finish();
    }
}
