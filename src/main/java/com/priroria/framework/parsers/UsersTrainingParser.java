/*
 * Builds a SignedUser for each element of the users array from its name and surname. A missing
 * users array throws JSONException, while an entry lacking either name field is skipped and the
 * remaining entries are still read.
 */
package com.priroria.framework.parsers;

import com.priroria.framework.models.SignedUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersTrainingParser {
    public static List<SignedUser> parse(String data) throws JSONException {
        List<SignedUser> subscriptionList = new ArrayList<SignedUser>();

        JSONObject responseJSON = new JSONObject(data);
        JSONArray allItems = responseJSON.getJSONArray("users");

        for (int i = 0; i < allItems.length(); i++) {
            JSONObject item = allItems.getJSONObject(i);

            try {
                SignedUser menu = new SignedUser(item.getString("user_name"),
                        item.getString("user_surname"));
                subscriptionList.add(menu);
            } catch (JSONException e) {

            }
        }

        return subscriptionList;
    }
}
