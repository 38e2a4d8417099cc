/*
 * Builds one Ixvito and, from it, the main tracker and, when a V1 URL is given, the V1 tracker.
 * Both trackers are kept in static fields that the getters expose.
 */
package org.ixvito.sdk;

import android.content.Context;

import org.ixvito.sdk.v1.TrackerV1;

/**
 * The app's start: creates the Ixvito and the trackers that Track submits its hits to.
 */
public class IxvitoSDK {
    private static TrackerKernel sTracker = null;
    private static TrackerV1 sTrackerV1 = null;

    /**
     * @param apiUrl   the collection URL of the main hits
     * @param apiUrlV1 the collection URL of the V1 hits, or null for none
     */
    public IxvitoSDK(Context context, String apiUrl, String apiUrlV1) {
        Ixvito ixvito = new Ixvito(context);
        // The fields are static, so each new IxvitoSDK replaces the trackers for every caller of
        // the getters.
        sTracker = new TrackerKernel(ixvito, apiUrl);
        // A null V1 URL leaves no V1 tracker, so getTrackerV1 returns null.
        sTrackerV1 = apiUrlV1 == null ? null : new TrackerV1(ixvito, apiUrlV1);
    }

    public static TrackerKernel getTracker() {
        return sTracker;
    }

    public static TrackerV1 getTrackerV1() {
        return sTrackerV1;
    }
}
