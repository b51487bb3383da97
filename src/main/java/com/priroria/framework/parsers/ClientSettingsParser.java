/*
 * Saves client settings sent by the server: the response must be a JSON array of objects with
 * attribute and value fields, and each entry is written as a string setting under its attribute
 * name, with one commit per entry. Null input does nothing; a malformed entry stops the loop,
 * keeps the entries already saved, and is only logged.
 */
package com.priroria.framework.parsers;

import com.priroria.framework.helpers.settings.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientSettingsParser {
    public static void save(String responseJson, Settings settings) {
        if (responseJson != null) {
            try {
                JSONArray jr = new JSONArray(responseJson);

                if (jr != null) {
                    for (int j = 0; j < jr.length(); j++) {
                        JSONObject obj1 = new JSONObject(jr.get(j).toString());
                        settings.setValue(obj1.get("attribute").toString(), obj1.get("value").toString());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
