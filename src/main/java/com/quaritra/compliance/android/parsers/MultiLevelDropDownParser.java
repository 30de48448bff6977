/*
 * Parses a JSON array string into MultiLevelDropDown items with ID, ParentID, Text and Disabled,
 * in array order. Parents are kept as ids only; no tree is built here.
 */
package com.quaritra.compliance.android.parsers;

import com.quaritra.compliance.android.json.entities.MultiLevelDropDown;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiLevelDropDownParser {

    public static List<MultiLevelDropDown> parse(String multileveldropdown){
        List<MultiLevelDropDown> multiLevelDropDowns = new ArrayList<>();
        try {
            // The input must be a JSON array string. An object or malformed text goes straight to
            // the catch below.
            JSONArray array=new JSONArray(multileveldropdown);
            for (int i=0; i<array.length(); i++) {
                MultiLevelDropDown multiLevelDropDown=new MultiLevelDropDown();
                JSONObject jsonObject = array.getJSONObject(i);
                multiLevelDropDown.id=jsonObject.getString("ID");
                multiLevelDropDown.parentId=jsonObject.getString("ParentID");
                multiLevelDropDown.text=jsonObject.getString("Text");
                // Disabled must be a boolean. A missing key throws, which ends parsing at this
                // element.
                multiLevelDropDown.disabled=jsonObject.getBoolean("Disabled");

                multiLevelDropDowns.add(multiLevelDropDown);
            }
        } catch (JSONException e) {
            // Errors are printed and swallowed. The method returns the items added before the
            // failure, possibly none, and never throws JSONException.
            e.printStackTrace();
        }

        return multiLevelDropDowns;
    }
}
