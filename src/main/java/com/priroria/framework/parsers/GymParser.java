/*
 * Reads the gyms array from a JSON object and builds one Gym per element in array order, copying
 * id, name, color, selected color and logo URL, with logo_url stored through setUrl. Every field
 * is required, so any missing one throws JSONException and no list is returned.
 */
package com.priroria.framework.parsers;

import com.priroria.framework.models.Gym;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GymParser {
    public static List<Gym> parse(String data) throws JSONException {
        List<Gym> gyms = new ArrayList<Gym>();
        JSONObject responseJSON = new JSONObject(data);
        JSONArray responseArray = responseJSON.getJSONArray("gyms");
        for (int i = 0; i < responseArray.length(); i++) {
            JSONObject gymInfo = responseArray.getJSONObject(i);

            Gym gym = new Gym();
            gym.setId(gymInfo.getInt("id"));
            gym.setName(gymInfo.getString("name"));
            gym.setColor(gymInfo.getString("color"));
            gym.setSelectedColor(gymInfo.getString("selected_color"));
            gym.setUrl(gymInfo.getString("logo_url"));

            gyms.add(gym);
        }
        return gyms;
    }
}
