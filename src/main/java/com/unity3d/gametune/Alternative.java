/*
 * Holds one named choice with a string-keyed map of attributes, and turns it into JSON as a name
 * plus an array of name/value pairs. The Builder collects attributes and skips any pair with a
 * null or empty key or a null value, then hands its own map to the new object. isValid accepts
 * only a non-empty name.
 */
package com.unity3d.gametune;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alternative {
    private String _name;
    private Map<String, Object> _attributes;

    public Alternative(String name) {
        _name = name;
        _attributes = new HashMap<>();
    }

    public Alternative(String name, Map<String, Object> attributes) {
        _name = name;
        // The map is kept by reference, so later changes by the caller show up in getAttributes
        // and getJSON.
        _attributes = attributes;
    }

    public String getName() {
        return _name;
    }

    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject alternativeJsonObj = new JSONObject();
        alternativeJsonObj.put("name", _name);

        JSONArray attributesJsonArr = new JSONArray();
        // Entries come out in the map's own iteration order, which for a HashMap is unspecified.
        for(Map.Entry<String, Object> entry : _attributes.entrySet()) {
            JSONObject entryJsonObj = new JSONObject();
            entryJsonObj.put("name", entry.getKey());
            // Every value is written through toString, so an Integer 3 reaches the JSON as the
            // string "3".
            entryJsonObj.put("value", entry.getValue().toString());
            attributesJsonArr.put(entryJsonObj);
        }
        alternativeJsonObj.put("attributes", attributesJsonArr);

        return alternativeJsonObj;
    }

    public boolean isValid() {
        return _name != null && !_name.isEmpty();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String name;
        private Map<String, Object> attributes;

        private Builder() {
            attributes = new HashMap<>();
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withAttribute(String name, String value) {
            // Invalid pairs are dropped silently so a chain of calls keeps going, and a repeated
            // name overwrites the earlier value.
            if (name == null || name.isEmpty() || value == null) return this;

            this.attributes.put(name, value);
            return this;
        }

        public Alternative build() {
            // The name is not checked here and may still be null, so callers rely on isValid.
            return new Alternative(name, this.attributes);
        }
    }
}
