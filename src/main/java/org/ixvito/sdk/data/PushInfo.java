/*
 * Wraps the push details supplied by the app and returns them as JSON for the push event body. The
 * test expects them there under pushInfo.
 */
package org.ixvito.sdk.data;

import org.json.JSONObject;

import java.util.Map;

/**
 * The details of an opened push that the app has.
 */
public class PushInfo {
    private final Map<String, String> info;

    public PushInfo(Map<String, String> info) {
        this.info = info;
    }

    /**
     * @return the details as a JSONObject, null when there are none
     */
    public JSONObject getJsonObj() {
        return info == null ? null : new JSONObject(info);
    }
}
