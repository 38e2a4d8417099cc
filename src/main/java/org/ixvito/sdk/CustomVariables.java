/*
 * Keeps name-value pairs by numeric slot and renders them as one JSON object. Each key is a slot
 * number as a string, and each value is a two-element array. The test expects this form in the V1
 * cvar parameter.
 */
package org.ixvito.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Custom variables by slot index, each a name and a value.
 */
public class CustomVariables {
    /**
     * TreeMap makes toString walk the slots in ascending number, so slot 4 comes before slot 5.
     */
    private final Map<Integer, String[]> mVars = new TreeMap<>();

    /**
     * Putting the same index again replaces the earlier pair.
     */
    public CustomVariables put(int index, String name, String value) {
        mVars.put(index, new String[]{name, value});
        return this;
    }

    /**
     * @return the JSON form, index to [name, value]: {"4":["customvariable","[{a:1}]"]}
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        for (Map.Entry<Integer, String[]> entry : mVars.entrySet()) {
            try {
                json.put(String.valueOf(entry.getKey()), new JSONArray().put(entry.getValue()[0]).put(entry.getValue()[1]));
            } catch (JSONException e) {
                // An entry that fails is printed and left out, and the other entries still render.
                e.printStackTrace();
            }
        }
        return json.toString();
    }
}
