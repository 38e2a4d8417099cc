/*
 * Turns a TrackMe into a GET URL on the caller's thread, then hands the URL to a private
 * single-thread executor. Each tracker therefore sends its hits one at a time, in submission
 * order. A user id, once set, is written into every later TrackMe before its URL is built. sIxvito
 * is static and set by every constructor, so the last tracker built decides what getIxvito
 * returns; IxvitoSDK builds both of its trackers with the same Ixvito.
 */
package org.ixvito.sdk;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends hits to the collection server: each an HTTP GET of the tracker's URL with the hit's
 * parameters as its query, on one background thread. A failed send is logged and dropped.
 */
public class TrackerKernel {
    private static final String TAG = "TrackerKernel";

    private static Ixvito sIxvito = null;
    /** Set when an opened push carried neither dcid nor dtg. */
    static boolean sDcidAndDtgEmpty = false;

    private final String mApiUrl;
    private final QueryParams mUserIdParam;
    /**
     * One thread per tracker, so a slow main hit does not hold up V1 hits.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private String mUserId = null;

    public TrackerKernel(Ixvito ixvito, String apiUrl) {
        this(ixvito, apiUrl, QueryParams.USER_ID);
    }

    protected TrackerKernel(Ixvito ixvito, String apiUrl, QueryParams userIdParam) {
        sIxvito = ixvito;
        mApiUrl = apiUrl;
        mUserIdParam = userIdParam;
    }

    public static Ixvito getIxvito() {
        return sIxvito;
    }

    public static void setDcidAndDtgEmpty() {
        sDcidAndDtgEmpty = true;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void track(TrackMe trackMe) {
        // This writes into the caller's TrackMe, so the id stays on that object afterwards. A null
        // id adds nothing.
        if (mUserId != null) {
            trackMe.set(mUserIdParam, mUserId);
        }
        // The URL is built before queuing, so later changes to trackMe or to the user id don't
        // reach this hit.
        final String url = mApiUrl + "?" + toQuery(trackMe.toMap());
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                send(url);
            }
        });
    }

    /**
     * Parameter order follows HashMap iteration and is not fixed. A null key or value makes
     * URLEncoder throw NullPointerException on the caller's thread. Spaces become '+', so "a b" is
     * sent as a+b.
     */
    private static String toQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this never fires.
            throw new AssertionError(e);
        }
        return query.toString();
    }

    private static void send(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // With both limits at 10 seconds, a hung server can hold this tracker's queue for up
            // to about 20 seconds per hit.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // This sends the GET and waits for the status without reading the body. Statuses below
            // 400 pass silently, and no hit is retried.
            int code = connection.getResponseCode();
            if (code >= 400) {
                Log.w(TAG, "Hit refused with HTTP " + code + ": " + url);
            }
        } catch (IOException e) {
            Log.w(TAG, "Hit not sent: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
