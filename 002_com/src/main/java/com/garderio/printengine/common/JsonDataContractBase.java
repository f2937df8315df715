/*
 * Turns a UTF-8 byte response into a JSONApolloPICLObject that holds a list of property get
 * responses. deserializeFromJson decodes the bytes and passes the text to
 * parsePropertyGetResponses, which wraps the array under a PropertyGetResponses key and reads ID,
 * Value and Status from each entry.
 */
package com.garderio.printengine.common;

import com.garderio.printengine.ble.JSONApolloPICLObject;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataContractBase<T> implements Serializable {
    public static JSONApolloPICLObject deserializeFromJson(byte[] array, boolean am) {
        String str = new String(array, StandardCharsets.UTF_8);
        return parsePropertyGetResponses(str);
    }

    private static JSONApolloPICLObject parsePropertyGetResponses(String str) {
        JSONApolloPICLObject myObject = new JSONApolloPICLObject();

        ArrayList<JSONApolloPICLObject.CompactPropertyGetResponse> propertyGetResponseList = new ArrayList<>();

        // Text after the first '[' is kept and rewrapped as the
        // PropertyGetResponses array; input without '[' is parsed as-is and fails as JSON.
        int start = str.indexOf('[');
        // The text after '[' keeps its own closing characters, so {"X":[{...}]} becomes
        // {"PropertyGetResponses":[{...}]}.
        String newJsonString = "{\"PropertyGetResponses\":[" + str.substring(start + 1);
        JSONObject jsonObject = null;
        // If parsing fails, the message is printed and the entries read before the failure stay in
        // the list, which is still returned.
        try {
            jsonObject = new JSONObject(newJsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("PropertyGetResponses");

            for (int i=0 ; i<jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // A missing ID, Value or Status key throws JSONException and ends the loop.
                String gtID = object.getString("ID");
                String gtValue = object.getString("Value");
                String gtStatus = object.getString("Status");
                propertyGetResponseList.add(new JSONApolloPICLObject.CompactPropertyGetResponse(gtID, gtValue, gtStatus));
            }
        } catch (JSONException err){
            System.out.println(err.getMessage());
        }

        myObject.setPropertyGetResponses(propertyGetResponseList);
        return myObject;
    }
}
