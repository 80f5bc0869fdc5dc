package com.rennero.raymedi.common.gwt.server;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is an interface having functions for getting JSONObject & JSONArray.
 * */
public interface JSONInterface {

    /**
     * Both methods read their inputs by key from the given map.
     */
    public JSONObject getJSONObject(HashMap map);

    public JSONArray getJSONArray(HashMap map);
}
