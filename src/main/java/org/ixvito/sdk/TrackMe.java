/*
 * Holds one hit's parameters keyed by QueryParams and turns them into a plain map keyed by query
 * key, which TrackerKernel then encodes into the URL.
 */
package org.ixvito.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one hit.
 */
public class TrackMe {
    private final Map<QueryParams, String> mQueryParams = new HashMap<>();

    public TrackMe() {
    }

    public TrackMe(TrackMe base) {
        // The values are immutable Strings, so a later set on either object leaves the other
        // unchanged.
        mQueryParams.putAll(base.mQueryParams);
    }

    public TrackMe set(QueryParams key, String value) {
        mQueryParams.put(key, value);
        return this;
    }

    public TrackMe set(QueryParams key, int value) {
        return set(key, String.valueOf(value));
    }

    /**
     * @return a copy of the parameters, each under its query key
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<QueryParams, String> entry : mQueryParams.entrySet()) {
            // The enum's toString supplies the wire key, so USER_ID_V1 is stored under "uid_v1".
            map.put(entry.getKey().toString(), entry.getValue());
        }
        return map;
    }
}
