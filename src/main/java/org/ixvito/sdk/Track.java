/*
 * Builds analytics hits for an e-commerce app: a Track holds base TrackMe parameter sets, and each
 * factory method returns a new event builder for page views, searches, registration, product
 * pages, cart, orders, payment, pre-charge, login, custom events, push feedback, push init or user
 * ids. A builder's track method writes an event name and a JSON body into its main TrackMe and,
 * when Ixvito.bSupportV1 is on, mirrors the data into a V1 TrackMe. submit() then calls build(),
 * which in every builder but Tracker stamps a Lifetime_seq custom variable, and sends the main hit
 * through TrackerKernel and the V1 hits through TrackerV1. Call the track method before submit(),
 * and submit a builder once, since each build() can draw a new sequence number.
 */
package org.ixvito.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ixvito.sdk.data.CouponInfo;
import org.ixvito.sdk.data.OrderInfo;
import org.ixvito.sdk.data.ProductInfo;
import org.ixvito.sdk.data.ProductItem;
import org.ixvito.sdk.data.PushInfo;
import org.ixvito.sdk.ecommerce.EcommerceItems;
import org.ixvito.sdk.plugins.CustomDimensions;
import org.ixvito.sdk.v1.TrackerV1;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Track {
    /**
     * Base parameters that every builder's main TrackMe is constructed from; an empty TrackMe when
     * track() got no base, so getBaseTrackMe() never returns null.
     */
    private final TrackMe mBaseTrackMe;
    /**
     * Base for V1 hits, created new with each Track; trackMeV1 in every builder and Order's
     * trackMeV1Back are both constructed from it.
     */
    public final TrackMe mBaseTrackMeV1;
    public final TrackMe mBaseTrackMeV1Back;

    /**
     * Name under which addCustomValues() and trackPageview() store the collected user variables in
     * custom variable slot 4.
     */
    private static String index4Name = "customvariable";
    /**
     * Slot 5 name; addSequenceCount() stores the Lifetime_seq array under it.
     */
    private static String index5Name = "systemvariable";//Lifetime Seq System Variable

    /**
     * Private, so callers get a Track only through the static track() factories.
     */
    private Track() {
        this(null);
    }

    /**
     * A null base is replaced with an empty TrackMe; the two V1 bases are created new here
     * whatever is passed.
     */
    private Track(@Nullable TrackMe baseTrackMe) {
        if (baseTrackMe == null) {
            baseTrackMe = new TrackMe();
        }
        mBaseTrackMe = baseTrackMe;
        mBaseTrackMeV1 = new TrackMe();
        mBaseTrackMeV1Back = new TrackMe();
    }

    /**
     * Each call gives a new Track with its own empty base, so nothing set on one Track's base
     * reaches another.
     */
    public static Track track() {
        return new Track();
    }

    /**
     * Lets every event built from this Track start from the given base parameters.
     */
    public static Track track(@NonNull TrackMe base) {
        return new Track(base);
    }

    /**
     * Shared state and sending logic for all builders. The constructor prepares trackMe (and
     * trackMeV1 when V1 is on), a subclass track method fills them, and submit() runs build() and
     * hands the results to TrackerKernel and TrackerV1.
     */
    static abstract class BaseEvent {
        private final Track mBaseBuilder;

        /**
         * Sequence number for this event; stays 0 unless addSequenceCount() finds an Ixvito
         * instance.
         */
        private long curCount = 0;

        /**
         * Set by setUserId and by the register and login track methods; submit() pushes it to both
         * trackers only when it is non-null.
         */
        protected String userId = null;
        /**
         * jsonObject holds one user variable at a time and jsonArray collects them;
         * customVariableToString() turns the array into the slot 4 text.
         */
        protected JSONObject jsonObject;
        protected JSONArray jsonArray;

        //lifetime seq
        protected JSONObject jsonObjectSys;
        /**
         * The system-variable counterpart of the pair above; addSequenceCount() resets both so
         * slot 5 carries only the current Lifetime_seq.
         */
        protected JSONArray jsonArraySys;

        /**
         * Custom variables for the V1 hit, slot 4 for user variables and slot 5 for Lifetime_seq;
         * its toString() is written to SCREEN_SCOPE_CUSTOM_VARIABLES.
         */
        protected CustomVariables mCustomVariables;
        /**
         * Fetched once at construction from TrackerKernel.getIxvito(); a null value is tolerated
         * by addSequenceCount().
         */
        private Ixvito mIxvito;
        private CustomDimensions customDimensions;

        /**
         * Main hit parameters, returned by build(). Cart, Event, JPushEvent and InitJPushEvent
         * declare a field of the same name that hides this one.
         */
        protected TrackMe trackMe = null;
        /**
         * V1 hit parameters; null when V1 support is off at construction, so code that sets it is
         * placed under an Ixvito.bSupportV1 test.
         */
        protected TrackMe trackMeV1 = null;
        /**
         * Second V1 hit; only Order.trackOrder() creates it, and submit() sends it after
         * trackMeV1.
         */
        protected TrackMe trackMeV1Back = null;

        protected Map<String, Object> trackMap = new HashMap<>();


        /**
         * Each builder gets its own new TrackMe constructed from the Track's base, so the track
         * methods write into that object and not into the base itself.
         */
        protected BaseEvent(Track baseBuilder) {
            mBaseBuilder = baseBuilder;
            mCustomVariables = new CustomVariables();
            // Read once here, so the builder keeps the instance it saw at construction.
            mIxvito = TrackerKernel.getIxvito();

            trackMe = new TrackMe(getBaseTrackMe());
            // The flag is checked only now: if V1 support is off here and turned on before a track
            // method runs, trackMeV1 is still null when that method sets it.
            if(Ixvito.bSupportV1) {
                trackMeV1 = new TrackMe(getBaseTrackMeV1());
            }

        }

        /**
         * These getters let subclasses reach the Track's bases; Cart, Event, JPushEvent,
         * InitJPushEvent and Order construct extra TrackMe objects from them.
         */
        protected TrackMe getBaseTrackMe() {
            return mBaseBuilder.mBaseTrackMe;
        }

        protected TrackMe getBaseTrackMeV1() {
            return mBaseBuilder.mBaseTrackMeV1;
        }

        protected TrackMe getBaseTrackMeV1Back() {
            return mBaseBuilder.mBaseTrackMeV1Back;
        }

        //构建TrackMe参数
        @Nullable
        public abstract TrackMe build();

        protected TrackMe buildBack() {
            return null;
        }

        @Deprecated
        protected void with(@NonNull IxvitoSDK ixvitoSDK) {
            // The argument is not read; the tracker comes from IxvitoSDK.getTracker().
            with(IxvitoSDK.getTracker());
        }

        /**
         * Older send path: builds and sends the main hit only, with no user id push and no V1 hit.
         */
        @Deprecated
        protected void with(@NonNull TrackerKernel tracker) {
            //Add all value for final TrackMe
            //handle track
            final TrackMe trackMe = this.build();
            // build() is declared @Nullable; a null result means nothing is sent.
            if (trackMe != null) {
                //Main Send
                tracker.track(trackMe);
            }

        }

        /**
         * The argument is not read; the tracker always comes from IxvitoSDK.getTracker().
         */
        public void submit(@NonNull IxvitoSDK ixvitoSDK) {
            submit(IxvitoSDK.getTracker());
        }

        /**
         * Order of work: push userId to the kernel, build() the main hit, send it, then send
         * trackMeV1 and trackMeV1Back through TrackerV1. build() has to run before the V1 sends,
         * because addSequenceCount() writes SCREEN_SCOPE_CUSTOM_VARIABLES into trackMeV1.
         */
        public void submit(@NonNull TrackerKernel tracker) {
            //process userID
            if ((tracker != null) && (userId != null)) {
                // The id reaches the kernel before the hit is built and sent.
                tracker.setUserId(userId);
            }

            //Add all value for final TrackMe
            //handle track
            final TrackMe trackMe = this.build();
            if (trackMe != null) {
                //Main Send
                tracker.track(trackMe);
            }

            //1.0
            if (Ixvito.bSupportV1) {


                // trackMeV1 is null when V1 support was off as this builder was made, so then no
                // V1 hit goes out even if the flag is on now.
                if(trackMeV1!=null){
                    TrackerV1 trackerV1 = IxvitoSDK.getTrackerV1();

                    if (trackerV1 == null) {
                        // Returning here skips trackMeV1Back as well, so with no V1 tracker
                        // neither V1 hit is sent.
                        return;
                    }

                    // The V1 id push depends on the kernel argument being non-null, though the V1
                    // tracker itself is looked up on its own.
                    if ((tracker != null) && (userId != null)) {
                        trackerV1.setUserId(userId);
                    }
                    trackerV1.track(trackMeV1);
                }

                // Set only by Order, carrying the full order JSON; sent after the main V1 hit.
                if(trackMeV1Back!=null) {
                    TrackerV1 trackerV1 = IxvitoSDK.getTrackerV1();
                    if(trackerV1==null){
                        return;
                    }
                    trackerV1.track(trackMeV1Back);
                }
            }

        }

        private void flush() {
        }

        //系统变量设置
        protected void addSequenceCount() {
            // Runs from build(). It takes the next lifetime sequence number, stores it as the only
            // entry of the slot 5 array and, with V1, writes every custom variable, including any
            // slot 4 set earlier, into trackMeV1. Each call made while an Ixvito is present takes
            // a new number.
            customDimensions = new CustomDimensions();
            //Lifetime , sequence
            jsonArraySys = new JSONArray();
            // With the array reset on the line above, repeated calls keep a single Lifetime_seq
            // entry instead of piling up old ones.
            jsonObjectSys = new JSONObject();


            // Without a Ixvito instance, curCount keeps its last value (0 on a new builder), so
            // the event still gets a Lifetime_seq.
            if (mIxvito != null) {
                curCount = mIxvito.getLiftimeSeqAndIncrease();
            }
            // The count is sent as text, e.g. 7 becomes the entry {"Lifetime_seq":"7"}.
            customVariableSeq("Lifetime_seq", String.valueOf(curCount));

            //generate string
            if (mCustomVariables != null) {
                // After the quotes are stripped, a count of 7 gives [{Lifetime_seq:7}]. This is
                // stored in custom variable slot 5 under index5Name and sent in the V1 hit's
                // custom variables, beside slot 4 when that is set.
                String strCustomDimensions = customVariableToStringSys();
                if (strCustomDimensions != null) {

                      mCustomVariables.put(5, index5Name, strCustomDimensions);
                      // With V1 off, trackMeV1 is null and slot 5 stays only in mCustomVariables.
                      if (trackMeV1 != null) {
                          trackMeV1.set(QueryParams.SCREEN_SCOPE_CUSTOM_VARIABLES, mCustomVariables.toString());
                      }

                }
            }


        }

        //普通变量设置，排除系统级
        protected void addCustomValues() {
            //generate string
            if (mCustomVariables != null) {
                // Slot 4 is written only when at least one user variable was collected; a null or
                // empty array leaves slot 4 as it was.
                String strCustomDimensions = customVariableToString();
                if (strCustomDimensions != null) {

                    mCustomVariables.put(4, index4Name, strCustomDimensions);

                }
            }
        }

        //set a value
        public void customVariableSeq(@NonNull String KeyNme, @NonNull String KeyValue) {
            // A new object per call, so each pair becomes its own one-key element in the array
            // instead of being merged into one object.
            jsonObjectSys = new JSONObject();
            // Created on demand so the method also works before addSequenceCount() has set up the
            // array.
            if (jsonArraySys == null){
                jsonArraySys = new JSONArray();
            }
            try {
                jsonObjectSys.put(KeyNme, KeyValue);

                //save into jsonarray for every value
                jsonArraySys.put(jsonObjectSys);

            } catch (JSONException e) {
                // A failed put skips this pair; the event is still built and sent.
                e.printStackTrace();
            }
        }

        //jsonarray to string
        //普通数据的处理
        protected String customVariableToString() {
            // Returns null both for a missing and for an empty array, so callers never store an
            // empty slot 4.
            if (jsonArray != null) {
                String jsonstr = null;
                if (jsonArray.length() > 0) {
                    jsonstr = jsonArray.toString();
                }
                if (jsonstr != null) {
                    // Every double quote is removed, so [{"color":"red"}] becomes [{color:red}];
                    // quotes inside keys or values are dropped as well.
                    jsonstr = jsonstr.replace("\"", "");
                }
                return jsonstr;
            } else {
                return null;
            }
        }

        //转换系统变量
        protected String customVariableToStringSys() {
            // Same rules as customVariableToString(), applied to the system array: null when
            // absent or empty, quotes removed.
            if (jsonArraySys != null) {
                String jsonstr = null;
                if (jsonArraySys.length() > 0) {
                    jsonstr = jsonArraySys.toString();
                }
                if (jsonstr != null) {
                    jsonstr = jsonstr.replace("\"", "");
                }
                return jsonstr;
            } else {
                return null;
            }
        }

        /**
         * Serializes a string map with Gson; a null map gives null rather than the text null.
         */
        protected String map2JsonString(Map<String, String> map) {
            if (map == null) {
                return null;
            }
            // With HTML escaping off, characters such as < > & = and ' are written as they are
            // instead of as unicode escapes, so a<b stays a<b.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create(); // 解除HTML符号转字符
            String json = gson.toJson(map);
            return json;
        }


        //parse 功能
        protected JSONObject map2JsonObject(Map<String, String> map) {
            // Used for every udVariable: a null map gives null, so the caller leaves udVariable
            // out, while an empty map gives an empty object and udVariable is sent as {}.
            if (map == null) {
                return null;
            }
            JSONObject jsonObj = new JSONObject();
            for (HashMap.Entry<String, String> entry : map.entrySet()) {
                try {
                    // org.json removes the key when the value is null, so a user variable mapped
                    // to null does not appear in the body.
                    jsonObj.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    // A failing entry is skipped and the remaining entries are still copied.
                    e.printStackTrace();
                }
            }
            return jsonObj;
        }


        //parse 功能 02
        protected JSONObject map2JsonObject2(Map<String, Object> map) {
            // Mixed-value version used for order info and for each coupon and product map; a null
            // map gives null.
            if (map == null) {
                return null;
            }
            JSONObject jsonObj = new JSONObject();
            for (HashMap.Entry<String, Object> entry : map.entrySet()) {
                try {
                    // org.json rejects a NaN or infinite Double; such an entry is caught below and
                    // left out.
                    jsonObj.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObj;
        }


        /**
         * Gson counterpart of map2JsonObject2() that returns a string, with the same HTML-escaping
         * setting.
         */
        protected String map2JsonObj(Map<String, Object> map) {
            if (map == null) {
                return null;
            }
            Gson gson = new GsonBuilder().disableHtmlEscaping().create(); // 解除HTML符号转字符
            String json = gson.toJson(map);
            return json;
        }

        /**
         * Gson-serializes a list of string maps into a JSON array string, keeping HTML characters
         * as they are.
         */
        protected String list2JsonString(List<Map<String, String>> list) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create(); // 解除HTML符号转字符
            String jsonstring = gson.toJson(list);
            return jsonstring;
        }

        /**
         * The list must not be null. Each map becomes one element in list order, so two coupons
         * give a two-element array; a null map becomes a null element.
         */
        protected JSONArray list2JsonObj(List<Map<String, Object>> list) {
            JSONArray jsonArray = new JSONArray();
            for (Map<String, Object> struct : list) {
                //map to JsonObj
                JSONObject jsonObject = map2JsonObject2(struct);
                //add to jsonarray
                jsonArray.put(jsonObject);
            }
            return jsonArray;
        }


    }

    //get sub tracker

    public Tracker tracker() {
        // Returns the user-id builder, whose submit() pushes the id to the trackers and sends no
        // hit.
        return new Tracker(this);
    }

    /**
     * Sets the user id on the main and V1 trackers. Unlike the other builders, its submit()
     * neither builds nor sends a hit, and its build() returns trackMe without a sequence number.
     */
    public static class Tracker extends BaseEvent {

        Tracker(Track baseBuilder) {
            super(baseBuilder);
        }
        Tracker(Track baseBuilder,String path) {
            super(baseBuilder);
        }
        /**
         * The id is written into trackMe and pushed to TrackerKernel and, with V1, to TrackerV1 at
         * once; submit() only repeats the push.
         */
        public Tracker setUserId(@NonNull String uid) {
            userId = uid;
            trackMe.set(QueryParams.USER_ID, uid);

            TrackerKernel tracker = IxvitoSDK.getTracker();
            // IxvitoSDK.getTracker() must be non-null here, because it is dereferenced before
            // the null test further down. The id reaches the trackers at once, not at submit().
            tracker.setUserId(userId);

            //v1.0
            if (Ixvito.bSupportV1) {

                // Only works if trackMeV1 exists, that is if V1 support was already on when this
                // builder was made.
                trackMeV1.set(QueryParams.USER_ID_V1, uid);

                final TrackerV1 trackerV1 = IxvitoSDK.getTrackerV1();
                if (trackerV1 == null) {
                    return this;
                }

                //process userID
                if ((tracker != null) && (userId != null)) {
                    trackerV1.setUserId(userId);
                }
            }

            return this;

        }

        /**
         * The argument is not read; this delegates to the TrackerKernel overload below with
         * IxvitoSDK.getTracker().
         */
        public void submit(@NonNull IxvitoSDK ixvitoSDK) {
            submit(IxvitoSDK.getTracker());
        }

        /**
         * Replaces the base send: it re-pushes userId to TrackerKernel and TrackerV1 and stops, so
         * build() is not called and no sequence number is used.
         */
        @Override
        public void submit(@NonNull TrackerKernel tracker) {
            //process userID
            if ((tracker != null) && (userId != null)) {
                tracker.setUserId(userId);
            }

            //1.0
            if (Ixvito.bSupportV1) {


                if(trackMeV1!=null){
                    TrackerV1 trackerV1 = IxvitoSDK.getTrackerV1();

                    if (trackerV1 == null) {
                        return;
                    }

                    if ((tracker != null) && (userId != null)) {
                        trackerV1.setUserId(userId);
                    }
                }
            }

        }

        @Override
        public TrackMe build() {
            // No addSequenceCount() here, unlike every other builder in this file.
            return trackMe;
        }


    }

    //页面浏览
    public Pageview pageview() {
        // Returns a page-view builder: set title and url, call trackPageview(), then submit().
        return new Pageview(this);
    }

    /**
     * Page-view builder; its V1 hit uses title, url path and custom variables instead of the event
     * category, action and name the other builders set.
     */
    public static class Pageview extends BaseEvent {

        Pageview(Track baseBuilder) {
            super(baseBuilder);

        }

        /**
         * The V1 hit uses the title twice, as TITLE and as ACTION_NAME.
         */
        public Pageview setTitle(@NonNull String title) {
            trackMe.set(QueryParams.TITLE, title);
            //v1.0
            if (Ixvito.bSupportV1) {
                trackMeV1.set(QueryParams.TITLE, title);
                trackMeV1.set(QueryParams.ACTION_NAME, title);
            }
            return this;
        }

        /**
         * The V1 hit gets the url under URL_PATH, not URL.
         */
        public Pageview setUrl(@NonNull String url) {
            trackMe.set(QueryParams.URL, url);
            //v1.0
            if (Ixvito.bSupportV1) {
                trackMeV1.set(QueryParams.URL_PATH, url);
            }

            return this;
        }

        /**
         * Only the main hit gets the referer.
         */
        public Pageview setReferer(@NonNull String referer) {
            trackMe.set(QueryParams.REFERER, referer);
            return this;
        }

        private Pageview setUserId(@NonNull String uid) {
            userId = uid;
            trackMe.set(QueryParams.USER_ID, uid);
            return this;
        }

        private Pageview setCustomerVar(@NonNull String customerVar) {
            trackMe.set(QueryParams.CUSTOMER_VAR, customerVar);
            return this;
        }


        //自定义维度映射
        public Pageview trackPageview(Map<String, String> udVariable) {

            //OBJ to String
            JSONObject udJsonObject = map2JsonObject(udVariable);
            // The main body holds only udVariable; with a null map it stays empty and EVENT_BODY
            // is not set, while EVENT_NAME is set in every case.
            JSONObject pageviewObject = new JSONObject();
            trackMe.set(QueryParams.EVENT_NAME, "pageview");

            try {
                //udvariable
                if (udJsonObject != null) {
                    pageviewObject.put("udVariable", udJsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (pageviewObject != null) {
                if (pageviewObject.length() > 0) {
                    trackMe.set(QueryParams.EVENT_BODY, pageviewObject.toString());
                }
            }

            //v1.0, Map to Json
            if (Ixvito.bSupportV1) {
                // Each entry becomes a one-key object added to jsonArray, so a map holding a=1 and
                // b=2 gives [{"a":"1"},{"b":"2"}] in the map's iteration order, stored in slot 4
                // as [{a:1},{b:2}].
                if (udVariable != null) {
                    Iterator<Map.Entry<String, String>> iterator = udVariable.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        jsonObject = new JSONObject();
                        // jsonArray lives on between calls, so a second trackPageview() call
                        // appends its entries after those of the first.
                        if (jsonArray == null) {
                            jsonArray = new JSONArray();
                        }
                        try {
                            jsonObject.put(entry.getKey(), entry.getValue());
                            //save into jsonarray for every value
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (mCustomVariables != null) {
                    String strCustomDimensions = customVariableToString();
                    if (strCustomDimensions != null) {
                         mCustomVariables.put(4, index4Name, strCustomDimensions);

                    }

                    // This uses mCustomVariables as it stands now; build() adds slot 5 to it later.
                    // It is set even when slot 4 was not.
                    trackMeV1.set(QueryParams.SCREEN_SCOPE_CUSTOM_VARIABLES, mCustomVariables.toString());
                }
            }

            return this;
        }

        @Override
        public TrackMe build() {
            // Takes the sequence number and rewrites SCREEN_SCOPE_CUSTOM_VARIABLES with slots 4
            // and 5 together, replacing the value set in trackPageview().
            addSequenceCount();
            return trackMe;
        }

    }

    //搜索

    public Search search() {
        // Returns a search builder; call trackSearch() and then submit().
        return new Search(this);
    }

    /**
     * Search builder; the keyword, the two flags and the user variables go into both the main and
     * the V1 hit.
     */
    public static class Search extends BaseEvent {

        Search(Track baseBuilder) {
            super(baseBuilder);
        }

        private Search setTitle(@NonNull String title) {
            trackMe.set(QueryParams.TITLE, title);
            return this;
        }

        private Search setUrl(@NonNull String url) {
            trackMe.set(QueryParams.URL, url);
            return this;
        }

        private Search setReferer(@NonNull String referer) {
            trackMe.set(QueryParams.REFERER, referer);
            return this;
        }

        private Search setUserId(@NonNull String uid) {
            userId = uid;
            trackMe.set(QueryParams.USER_ID, uid);
            return this;
        }

        private Search setCustomerVar(@NonNull String customerVar) {
            trackMe.set(QueryParams.CUSTOMER_VAR, customerVar);
            return this;
        }


        //自定义维度映射
        public Search trackSearch(@NonNull String key, boolean isrsch, boolean ishsch, Map<String, String> udVariable) {

            //obj转换为String
            JSONObject searchObject = new JSONObject();
            //udVariable转换为string
            JSONObject udJsonObject = map2JsonObject(udVariable);
            // The keyword is always put first, so the main body is non-empty unless that put
            // fails.
            try {
                searchObject.put("keyword", key);
                // Booleans become 1 or 0 in the main body, e.g. isrsch true and ishsch false give
                // recommendationSearchFlag 1 and historySearchFlag 0.
                searchObject.put("recommendationSearchFlag", isrsch ? 1 : 0);
                searchObject.put("historySearchFlag", ishsch ? 1 : 0);
                if (udJsonObject != null) {
                    searchObject.put("udVariable", udJsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //create  tracker
            trackMe.set(QueryParams.EVENT_NAME, "search");

            if (searchObject != null) {
                if (searchObject.length() > 0) {
                    trackMe.set(QueryParams.EVENT_BODY, searchObject.toString());
                }
            }

            //v10 处理
            if (Ixvito.bSupportV1) {
                try {
                    JSONObject orderObj = new JSONObject();

                    orderObj.put("keyword", key);
                    // In the V1 body recommendationSearchFlag is written as a JSON true or false,
                    // while historySearchFlag stays 1 or 0.
                    orderObj.put("recommendationSearchFlag", isrsch);
                    orderObj.put("historySearchFlag", ishsch ? 1 : 0);

                    if (udJsonObject != null) {
                        orderObj.put("udVariable", udJsonObject);
                    }

                    // Every V1 track method except trackPageview() uses category event1.0, the
                    // event type as action and the JSON body as EVENT_NAME_V1.
                    trackMeV1.set(QueryParams.EVENT_CATEGORY, "event1.0");
                    trackMeV1.set(QueryParams.EVENT_ACTION, "search");

                    if (orderObj != null) {
                        if (orderObj.length() > 0) {
                            trackMeV1.set(QueryParams.EVENT_NAME_V1, orderObj.toString());
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return this;
        }

        @Override
        public TrackMe build() {
            addSequenceCount();
            return trackMe;
        }


    }

    //注册
    public Register register() {
        // Returns a registration builder; call trackRegister() and then submit().
        return new Register(this);
    }

    /**
     * Registration builder; it records the user id in the hits and in userId so that submit()
     * pushes it to the trackers.
     */
    public static class Register extends BaseEvent {

        Register(Track baseBuilder) {
            super(baseBuilder);
        }

        private Register setTitle(@NonNull String title) {
            trackMe.set(QueryParams.TITLE, title);
            return this;
        }

        private Register setUrl(@NonNull String url) {
            trackMe.set(QueryParams.URL, url);
            return this;
        }

        private Register setReferer(@NonNull String referer) {
            trackMe.set(QueryParams.REFERER, referer);
            return this;
        }

        private Register setCustomerVar(@NonNull String customerVar) {
            trackMe.set(QueryParams.CUSTOMER_VAR, customerVar);
            return this;
        }


        //自定义维度映射
        public Register trackRegister(@NonNull String uid, @NonNull String type, boolean isAuth, Map<String, String> udVariable) {
            // Kept in the field so that submit() pushes the id to TrackerKernel and, with V1, to
            // TrackerV1 before sending.
            userId = uid;
            // The ID saved by trackInitJPush() through Ixvito.setRegistrationID(); when this
            // returns null, registrationID is left out of both bodies.
            String regId = Ixvito.getRegistrationID();
            //obj转换为String
            JSONObject registerObject = new JSONObject();
            //udVariable转换为string
            JSONObject udJsonObject = map2JsonObject(udVariable);
            try {
                registerObject.put("type", type);
                // isAuth is sent as 1 or 0, e.g. an authenticated user gives authenticated 1.
                registerObject.put("authenticated", isAuth ? 1 : 0);
                if (regId != null) {
                    registerObject.put("registrationID", regId);
                }
                if (udJsonObject != null) {
                    registerObject.put("udVariable", udJsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The main hit carries the id as USER_ID; the V1 hit carries it as uid in its body and
            // as USER_ID_V1.
            trackMe.set(QueryParams.USER_ID, uid);


            trackMe.set(QueryParams.EVENT_NAME, "register");

            if (registerObject != null) {
                if (registerObject.length() > 0) {
                    trackMe.set(QueryParams.EVENT_BODY, registerObject.toString());
                }
            }


            //v1.0
            if (Ixvito.bSupportV1) {
                try {
                    JSONObject orderObj = new JSONObject();

                    orderObj.put("uid", uid);
                    orderObj.put("type", type);
                    orderObj.put("authenticated", isAuth ? 1 : 0);
                    //注册id
                    if (regId != null) {
                        orderObj.put("registrationID", regId);
                    }
                    if (udJsonObject != null) {
                        orderObj.put("udVariable", udJsonObject);
                    }

                    trackMeV1.set(QueryParams.EVENT_CATEGORY, "event1.0");
                    trackMeV1.set(QueryParams.EVENT_ACTION, "register");
                    trackMeV1.set(QueryParams.USER_ID_V1, uid);

                    if (orderObj != null) {
                        if (orderObj.length() > 0) {
                            trackMeV1.set(QueryParams.EVENT_NAME_V1, orderObj.toString());
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return this;
        }

        @Override
        public TrackMe build() {
            addSequenceCount();

            return trackMe;
        }


    }


    //详情列表
    public ProductPage productPage() {
        // Returns a product-page builder; call trackProductPage() and then submit().
        return new ProductPage(this);
    }

    /**
     * Product detail builder; SKU, three category levels and the two prices go into both hits.
     */
    public static class ProductPage extends BaseEvent {

        ProductPage(Track baseBuilder) {
            super(baseBuilder);
        }

        private ProductPage setTitle(@NonNull String title) {
            trackMe.set(QueryParams.TITLE, title);
            return this;
        }

        private ProductPage setUrl(@NonNull String url) {
            trackMe.set(QueryParams.URL, url);
            return this;
        }

        private ProductPage setReferer(@NonNull String referer) {
            trackMe.set(QueryParams.REFERER, referer);
            return this;
        }

        private ProductPage setUserId(@NonNull String uid) {
            userId = uid;
            trackMe.set(QueryParams.USER_ID, uid);
            return this;
        }

        private ProductPage setCustomerVar(@NonNull String customerVar) {
            trackMe.set(QueryParams.CUSTOMER_VAR, customerVar);
            return this;
        }


        //自定义维度映射
        public ProductPage trackProductPage(@NonNull String sku, @NonNull String category1, @NonNull String category2, @NonNull String category3, double price, double finalPrice, Map<String, String> udVariable) {


            //obj轉String
            JSONObject productObject = new JSONObject();
            //udVariable转换为string
            JSONObject udJsonObject = map2JsonObject(udVariable);
            // The event name and body are set inside this try, so if any put fails, e.g. a NaN or
            // infinite price that org.json rejects, neither is set and the hit goes out without
            // them.
            try {
                productObject.put("sku", sku);
                productObject.put("productCategory1", category1);
                productObject.put("productCategory2", category2);
                productObject.put("productCategory3", category3);
                // Prices are kept as the given doubles, e.g. 99.0 original and 79.5 real.
                productObject.put("productOriginalPrice", price);
                productObject.put("productRealPrice", finalPrice);
                if (udJsonObject != null) {
                    productObject.put("udVariable", udJsonObject);
                }

                trackMe.set(QueryParams.EVENT_NAME, "productPage");

                if (productObject != null) {
                    if (productObject.length() > 0) {
                        trackMe.set(QueryParams.EVENT_BODY, productObject.toString());
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //v1.0
            if (Ixvito.bSupportV1) {
                // A failed put here leaves the V1 category, action and name unset, since they are
                // set after the puts.
                try {
                    JSONObject orderObj = new JSONObject();

                    orderObj.put("sku", sku);
                    orderObj.put("productCategory1", category1);
                    orderObj.put("productCategory2", category2);
                    orderObj.put("productCategory3", category3);
                    orderObj.put("productOriginalPrice", price);
                    orderObj.put("productRealPrice", finalPrice);

                    if (udJsonObject != null) {
                        orderObj.put("udVariable", udJsonObject);
                    }


                    trackMeV1.set(QueryParams.EVENT_CATEGORY, "event1.0");
                    trackMeV1.set(QueryParams.EVENT_ACTION, "productPage");


                    if (orderObj != null) {
                        if (orderObj.length() > 0) {
                            trackMeV1.set(QueryParams.EVENT_NAME_V1, orderObj.toString());
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return this;
        }

        @Override
        public TrackMe build() {
            addSequenceCount();
            return trackMe;
        }
    }

    //加购
    public Cart cart() {
        // Returns an add-to-cart builder; call trackAddCart() and then submit().
        return new Cart(this);
    }

    /**
     * Add-to-cart builder; SKU, quantity and real price go into both hits.
     */
    public static class Cart extends BaseEvent {
        /**
         * Hides BaseEvent.trackMe: this class's setters, trackAddCart() and build() use this
         * field, so submit() sends this object and not the inherited one.
         */
        private TrackMe trackMe = null;

        Cart(Track baseBuilder) {
            super(baseBuilder);
            // The inherited constructor already built its own trackMe; this is a second TrackMe
            // from the same base.
            trackMe = new TrackMe(getBaseTrackMe());
        }

        private Cart setTitle(@NonNull String title) {
            trackMe.set(QueryParams.TITLE, title);
            return this;
        }

        private Cart setUrl(@NonNull String url) {
            trackMe.set(QueryParams.URL, url);
            return this;
        }

        private Cart setReferer(@NonNull String referer) {
            trackMe.set(QueryParams.REFERER, referer);
            return this;
        }

        private Cart setUserId(@NonNull String uid) {
            userId = uid;
            trackMe.set(QueryParams.USER_ID, uid);
            return this;
        }

        private Cart setCustomerVar(@NonNull String customerVar) {
            trackMe.set(QueryParams.CUSTOMER_VAR, customerVar);
            return this;
        }


        //自定义维度映射
        public Cart trackAddCart(@NonNull String sku, long qty, double price, Map<String, String> udVariable) {
            //obj 转到 string
            JSONObject cartObj = new JSONObject();
            //udVariable转换为string
            JSONObject udJsonObject = map2JsonObject(udVariable);
            // qty goes in as a long and price as a double; as in ProductPage, a failed put leaves
            // the event name and body unset.
            try {
                cartObj.put("sku", sku);
                cartObj.put("productQuantity", qty);
                cartObj.put("productRealPrice", price);
                if (udJsonObject != null) {
                    cartObj.put("udVariable", udJsonObject);
                }

                trackMe.set(QueryParams.EVENT_NAME, "addCart");

                if (cartObj != null) {
                    if (cartObj.length() > 0) {
                        trackMe.set(QueryParams.EVENT_BODY, cartObj.toString());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            //V1.0
            if (Ixvito.bSupportV1) {
                try {
                    JSONObject orderObj = new JSONObject();

                    orderObj.put("sku", sku);
                    orderObj.put("productQuantity", qty);
                    orderObj.put("productRealPrice", price);
                    if (udJsonObject != null) {
                        orderObj.put("udVariable", udJsonObject);
                    }

                    trackMeV1.set(QueryParams.EVENT_CATEGORY, "event1.0");
                    trackMeV1.set(QueryParams.EVENT_ACTION, "addCart");

                    if (orderObj != null) {
                        if (orderObj.length() > 0) {
                            trackMeV1.set(QueryParams.EVENT_NAME_V1, orderObj.toString());
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return this;
        }

        @Override
        public TrackMe build() {
            addSequenceCount();
            return trackMe;
        }
    }


    //下单
    public Order order() {
        // Returns an order builder; call trackOrder() and then submit().
        return new Order(this);
    }

    /**
     * Order builder. The main hit carries the full order JSON; with V1 on, two V1 hits go out, an
     * ecommerce hit in trackMeV1 and the same order JSON in trackMeV1Back.
     */
    public static class Order extends BaseEvent {

        Order(Track baseBuilder) {
            super(baseBuilder);
        }

        private Order setTitle(@NonNull String title) {
            trackMe.set(QueryParams.TITLE, title);
            return this;
        }

        private Order setUrl(@NonNull String url) {
            trackMe.set(QueryParams.URL, url);
            return this;
        }

        private Order setReferer(@NonNull String referer) {
            trackMe.set(QueryParams.REFERER, referer);
            return this;
        }

        private Order setUserId(@NonNull String uid) {
            userId = uid;
            trackMe.set(QueryParams.USER_ID, uid);
            return this;
        }

        private Order setCustomerVar(@NonNull String customerVar) {
            trackMe.set(QueryParams.CUSTOMER_VAR, customerVar);
            return this;
        }

        //自定义维度映射
        public Order trackOrder(@NonNull OrderInfo orderMap, @NonNull CouponInfo couponMap, @NonNull ProductInfo productMap, Map<String, String> udvariable) {
            //obj转换为String
            JSONObject udJsonObject = map2JsonObject(udvariable);
            JSONObject orderObj = new JSONObject();



            // Declared outside the try so the V1 branch can reuse the coupon list after the main
            // body is built.
            List<Map<String, Object>> clist = null;
            List<Map<String, Object>> plist = null;
            try {
                // Order info becomes an object and the coupon and product lists become arrays of
                // objects, all under one order object.
                JSONObject orderInfo = map2JsonObject2(orderMap.getMap());

                orderObj.put("orderInfo", orderInfo);

                clist = couponMap.getList();

                JSONArray couponlist = list2JsonObj(clist);

                //组装下单
                orderObj.put("couponInfo", couponlist);

                plist = productMap.getList();

                JSONArray productinfolist = list2JsonObj(plist);

                //组装下单
                orderObj.put("productInfo", productinfolist);

                if (udJsonObject != null) {
                    orderObj.put("udVariable", udJsonObject);
                }

                // Inside the try, so a failed put above leaves the event name and body unset.
                trackMe.set(QueryParams.EVENT_NAME, "order");

                if (orderObj != null) {
                    if (orderObj.length() > 0) {
                        trackMe.set(QueryParams.EVENT_BODY, orderObj.toString());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //v1.0
            if (Ixvito.bSupportV1) {
                // orderObj10 only receives udVariable; with a null udVariable org.json removes
                // that key, the object stays empty and EVENT_NAME_V1 is not set on trackMeV1.
                JSONObject orderObj10 = new JSONObject();
                double discount = 0.0;
                EcommerceItems items = new EcommerceItems();
                // Each coupon map must hold a Double under couponAMT, since the value is cast and
                // unboxed; the amounts are summed into the V1 discount, e.g. 5.0 and 2.5 give 7.5.
                for (Map<String, Object> coupon : clist) {
                    discount = discount + (Double) coupon.get("couponAMT");
                }

                List<ProductItem> datalist = productMap.getItemList();
                // One V1 ecommerce item per product. The price is sent in hundredths: it is
                // multiplied by 100 and rounded to the nearest cent, so 19.99 becomes 1999.
                // Quantity is cast to int.
                for (ProductItem data : datalist) {

                    // getProductSourceSku() must not return null, since isEmpty() is called on it;
                    // an empty value adds no suffix.
                    String source = data.getProductSourceSku();

                    // The item id is the SKU, followed by an underscore and the source SKU when
                    // one is given, so A1 with source B2 becomes A1_B2.
                    items.addItem(new EcommerceItems.Item(data.getProductSKU() + (source.isEmpty() ? "" : ("_"+source)))
                            .name(data.getProductTitle())
                            .price((int) Math.round(100*data.getProductRealPrice()))
                            .quantity((int) data.getProductQuantity())
                    );

                }

                //系统级接口
                if (trackMeV1Back == null) {
                    // Like trackMeV1, this second V1 hit is constructed from getBaseTrackMeV1().
                    trackMeV1Back = new TrackMe(getBaseTrackMeV1());
                }
                trackMeV1Back.set(QueryParams.EVENT_CATEGORY, "event1.0");
                trackMeV1Back.set(QueryParams.EVENT_ACTION, "order");

                if (orderObj != null) {
                    if (orderObj.length() > 0) {
                        // The back hit gets the whole main-hit order JSON as its EVENT_NAME_V1,
                        // beside the category and action.
                        trackMeV1Back.set(QueryParams.EVENT_NAME_V1, orderObj.toString());
                    }

                }

                //目标
                trackMeV1.set(QueryParams.GOAL_ID, 0);
                //订单号
                trackMeV1.set(QueryParams.ORDER_ID, orderMap.getOrderID());
                // Revenue, subtotal and shipping are sent as text; the subtotal is order amount
                // minus shipping, so an order of 120 with shipping 10 gives 110.
                trackMeV1.set(QueryParams.REVENUE, String.valueOf(orderMap.getOrderAMT()));
                // Holds one entry per product added in the loop above.
                trackMeV1.set(QueryParams.ECOMMERCE_ITEMS, items.toJson());
                //小计
                trackMeV1.set(QueryParams.SUBTOTAL, String.valueOf(orderMap.getOrderAMT() - orderMap.getShipAMT()));
                //税
                trackMeV1.set(QueryParams.TAX, 0);
                //运费
                trackMeV1.set(QueryParams.SHIPPING, String.valueOf(orderMap.getShipAMT()));
                //优惠
                trackMeV1.set(QueryParams.DISCOUNT, String.valueOf(discount));

                // Same category and action as the back hit; the two differ in EVENT_NAME_V1 and in
                // the ecommerce fields, which only this hit has.
                trackMeV1.set(QueryParams.EVENT_CATEGORY, "event1.0");
                trackMeV1.set(QueryParams.EVENT_ACTION, "order");
                try {
                    orderObj10.put("udVariable", udJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (orderObj10 != null) {
                    if (orderObj10.length() > 0) {
                        trackMeV1.set(QueryParams.EVENT_NAME_V1, orderObj10.toString());
                    }
                }

            }

            return this;
        }

        @Override
        public TrackMe build() {
            // addSequenceCount() writes custom variables into trackMeV1 only, so trackMeV1Back is
            // sent without slots 4 and 5.
            addSequenceCount();
            return trackMe;
        }

    }

    //付款

    public Payment payment() {
        // Returns a payment builder; call trackPayment() and then submit().
        return new Payment(this);
    }

    /**
     * Payment builder; order id, method, status and amount go into both hits.
     */
    public static class Payment extends BaseEvent {

        Payment(Track baseBuilder) {
            super(baseBuilder);
        }

        private Payment setTitle(@NonNull String title) {
            trackMe.set(QueryParams.TITLE, title);
            return this;
        }

        private Payment setUrl(@NonNull String url) {
            trackMe.set(QueryParams.URL, url);
            return this;
        }

        private Payment setReferer(@NonNull String referer) {
            trackMe.set(QueryParams.REFERER, referer);
            return this;
        }

        private Payment setUserId(@NonNull String uid) {
            userId = uid;
            trackMe.set(QueryParams.USER_ID, uid);
            return this;
        }

        private Payment setCustomerVar(@NonNull String customerVar) {
            trackMe.set(QueryParams.CUSTOMER_VAR, customerVar);
            return this;
        }


        //自定义维度映射
        public Payment trackPayment(@NonNull String orderid, @NonNull String paycode, boolean isSuc, double price, Map<String, String> udVariable) {

            //obj转换为String

            JSONObject paymentObj = new JSONObject();

            //udVariable转换为string
            JSONObject udJsonObject = map2JsonObject(udVariable);
            // payStatus becomes 1 or 0. The event name and body are set after this try, so if a
            // put fails, e.g. a NaN payAMT, the body still goes out with the fields put before it.
            try {
                paymentObj.put("orderID", orderid);
                paymentObj.put("payMethod", paycode);
                paymentObj.put("payStatus", isSuc?1:0);
                paymentObj.put("payAMT", price);
                if (udJsonObject != null) {
                    paymentObj.put("udVariable", udJsonObject);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Set outside the try, so the payment hit carries its event name even when a body put
            // failed.
            trackMe.set(QueryParams.EVENT_NAME, "payment");

            if (paymentObj != null) {
                if (paymentObj.length() > 0) {
                    trackMe.set(QueryParams.EVENT_BODY, paymentObj.toString());
                }
            }


            //V1.0
            if (Ixvito.bSupportV1) {
                // Same four fields and udVariable as the main body.
                try {
                    JSONObject orderObj = new JSONObject();

                    orderObj.put("orderID", orderid);
                    orderObj.put("payMethod", paycode);
                    orderObj.put("payStatus", isSuc?1:0);
                    orderObj.put("payAMT", price);
                    if (udJsonObject != null) {
                        orderObj.put("udVariable", udJsonObject);
                    }


                    trackMeV1.set(QueryParams.EVENT_CATEGORY, "event1.0");
                    trackMeV1.set(QueryParams.EVENT_ACTION, "payment");

                    if (orderObj != null) {
                        if (orderObj.length() > 0) {
                            trackMeV1.set(QueryParams.EVENT_NAME_V1, orderObj.toString());
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return this;
        }

        @Override
        public TrackMe build() {
            addSequenceCount();
            return trackMe;
        }
    }


    //预支付

    public PreCharge preCharge() {
        // Returns a pre-charge builder; call trackPreCharge() and then submit().
        return new PreCharge(this);
    }

    /**
     * Pre-charge builder; charge amount, method, coupon amount and status go into both hits.
     */
    public static class PreCharge extends BaseEvent {

        PreCharge(Track baseBuilder) {
            super(baseBuilder);
        }

        private PreCharge setTitle(@NonNull String title) {
            trackMe.set(QueryParams.TITLE, title);
            return this;
        }

        private PreCharge setUrl(@NonNull String url) {
            trackMe.set(QueryParams.URL, url);
            return this;
        }

        private PreCharge setReferer(@NonNull String referer) {
            trackMe.set(QueryParams.REFERER, referer);
            return this;
        }

        private PreCharge setUserId(@NonNull String uid) {
            userId = uid;
            trackMe.set(QueryParams.USER_ID, uid);
            return this;
        }

        private PreCharge setCustomerVar(@NonNull String customerVar) {
            trackMe.set(QueryParams.CUSTOMER_VAR, customerVar);
            return this;
        }


        //自定义维度映射
        public PreCharge trackPreCharge(double chargeamt, @NonNull String method, double couponamt, boolean payStatus, Map<String, String> udVariable) {

            //obj转换为String
            JSONObject prechargeObj = new JSONObject();

            //udVariable转换为string
            JSONObject udJsonObject = map2JsonObject(udVariable);

            // Amounts are kept as doubles, e.g. chargeamt 50.0 and couponamt 5.0, and payStatus
            // true becomes 1; the puts stop at the first failing one.
            try {
                prechargeObj.put("chargeAMT", chargeamt);
                prechargeObj.put("chargeMethod", method);//支付方法
                prechargeObj.put("couponAMT", couponamt);//优惠金额
                prechargeObj.put("payStatus", payStatus ? 1 : 0);//1-Bool
                if (udJsonObject != null) {
                    prechargeObj.put("udVariable", udJsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Set after the try, so the hit carries its event name even if a body put failed.
            trackMe.set(QueryParams.EVENT_NAME, "preCharge");

            if (prechargeObj != null) {
                if (prechargeObj.length() > 0) {
                    trackMe.set(QueryParams.EVENT_BODY, prechargeObj.toString());
                }
            }

            //V1.0
            if (Ixvito.bSupportV1) {
                try {
                    JSONObject orderObj = new JSONObject();

                    orderObj.put("chargeAMT", chargeamt);
                    orderObj.put("chargeMethod", method);//支付方法
                    orderObj.put("couponAMT", couponamt);//优惠金额
                    orderObj.put("payStatus", payStatus?1:0);//1-Bool

                    if (udJsonObject != null) {
                        orderObj.put("udVariable", udJsonObject);
                    }


                    trackMeV1.set(QueryParams.EVENT_CATEGORY, "event1.0");
                    trackMeV1.set(QueryParams.EVENT_ACTION, "preCharge");

                    if (orderObj != null) {
                        if (orderObj.length() > 0) {
                            trackMeV1.set(QueryParams.EVENT_NAME_V1, orderObj.toString());
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return this;
        }

        @Override
        public TrackMe build() {
            addSequenceCount();
            return trackMe;
        }


    }
    //登录
    public Login login() {
        // Returns a login builder; call trackLogin() and then submit().
        return new Login(this);
    }

    /**
     * Login builder; records the user id like Register, with the registration ID and user
     * variables as the body.
     */
    public static class Login extends BaseEvent {

        Login(Track baseBuilder) {
            super(baseBuilder);
        }

        private Login setTitle(@NonNull String title) {
            trackMe.set(QueryParams.TITLE, title);
            return this;
        }

        private Login setUrl(@NonNull String url) {
            trackMe.set(QueryParams.URL, url);
            return this;
        }

        private Login setReferer(@NonNull String referer) {
            trackMe.set(QueryParams.REFERER, referer);
            return this;
        }

        private Login setCustomerVar(@NonNull String customerVar) {
            trackMe.set(QueryParams.CUSTOMER_VAR, customerVar);
            return this;
        }


        //自定义维度映射
        public Login trackLogin(@NonNull String uid, Map<String, String> udVariable) {
            // Kept in the field so that submit() pushes the id to both trackers before sending.
            userId = uid;

            //obj转换为String
            String regId = Ixvito.getRegistrationID();
            JSONObject loginObj = new JSONObject();

            //udVariable转换为string
            JSONObject udJsonObject = map2JsonObject(udVariable);

            // The main body holds only registrationID and udVariable; if both are absent it stays
            // empty and EVENT_BODY is not set, leaving the uid only in USER_ID.
            try {

                if (regId != null) {
                    loginObj.put("registrationID", regId);
                }

                if (udJsonObject != null) {
                    loginObj.put("udVariable", udJsonObject);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }



            // The main hit carries the uid as USER_ID, not in its body.
            trackMe.set(QueryParams.USER_ID, uid);


            trackMe.set(QueryParams.EVENT_NAME, "login");

            if (loginObj != null) {
                if (loginObj.length() > 0) {
                    trackMe.set(QueryParams.EVENT_BODY, loginObj.toString());
                }
            }


            //V1.0
            if (Ixvito.bSupportV1) {
                try {
                    JSONObject orderObj = new JSONObject();

                    // The V1 body starts with uid, so EVENT_NAME_V1 is set unless a put fails.
                    orderObj.put("uid", uid);
                    if (udJsonObject != null) {
                        orderObj.put("udVariable", udJsonObject);
                    }
                    if (regId != null) {
                        orderObj.put("registrationID", regId);
                    }

                    trackMeV1.set(QueryParams.EVENT_CATEGORY, "event1.0");
                    trackMeV1.set(QueryParams.EVENT_ACTION, "login");
                    trackMeV1.set(QueryParams.USER_ID_V1, uid);

                    if (orderObj != null) {
                        if (orderObj.length() > 0) {
                            trackMeV1.set(QueryParams.EVENT_NAME_V1, orderObj.toString());
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            return this;
        }

        @Override
        public TrackMe build() {
            addSequenceCount();
            return trackMe;
        }


    }

    //通用设计之事件 Event

    public Event event() {
        // Returns a custom event builder; call trackEvent() and then submit().
        return new Event(this);
    }

    /**
     * Custom event builder; the caller's event name and user variables go into both hits.
     */
    public static class Event extends BaseEvent {
        /**
         * Hides BaseEvent.trackMe, as in Cart: this class's setters, trackEvent() and build() use
         * this field.
         */
        private TrackMe trackMe = null;

        Event(Track baseBuilder) {
            super(baseBuilder);
            trackMe = new TrackMe(getBaseTrackMe());
        }

        private Event setTitle(@NonNull String title) {
            trackMe.set(QueryParams.TITLE, title);
            return this;
        }

        private Event setUrl(@NonNull String url) {
            trackMe.set(QueryParams.URL, url);
            return this;
        }

        private Event setReferer(@NonNull String referer) {
            trackMe.set(QueryParams.REFERER, referer);
            return this;
        }

        private Event setUserId(@NonNull String uid) {
            userId = uid;
            trackMe.set(QueryParams.USER_ID, uid);
            return this;
        }

        private Event setCustomerVar(@NonNull String customerVar) {
            trackMe.set(QueryParams.CUSTOMER_VAR, customerVar);
            return this;
        }


        //自定义维度映射
        public Event trackEvent(@NonNull String eventname, Map<String, String> udVariable) {
            //事件判断，集合信息
            if (eventname != null) {


                //obj转换为String

                JSONObject eventObj = new JSONObject();
                //udVariable转换为string
                JSONObject udJsonObject = map2JsonObject(udVariable);
                // Runs only for a non-null eventname; with null, no event name or body is set and
                // submit() still sends the base parameters with the sequence number.
                try {
                    // The caller's name goes into the body as eventName, while EVENT_NAME is set
                    // to the fixed value event.
                    eventObj.put("eventName", eventname);
                    if (udJsonObject != null) {
                        eventObj.put("udVariable", udJsonObject);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                //create  tracker
                trackMe.set(QueryParams.EVENT_NAME, "event");

                if (eventObj != null) {
                    if (eventObj.length() > 0) {
                        trackMe.set(QueryParams.EVENT_BODY, eventObj.toString());
                    }
                }


                //v1.0
                if (Ixvito.bSupportV1) {
                    // The V1 body repeats eventName and udVariable.
                    try {
                        JSONObject orderObj = new JSONObject();
                        orderObj.put("eventName", eventname);
                        if (udJsonObject != null) {
                            orderObj.put("udVariable", udJsonObject);
                        }

                        trackMeV1.set(QueryParams.EVENT_CATEGORY, "event1.0");
                        trackMeV1.set(QueryParams.EVENT_ACTION, "event");

                        if (orderObj != null) {
                            if (orderObj.length() > 0) {
                                trackMeV1.set(QueryParams.EVENT_NAME_V1, orderObj.toString());
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            return this;
        }

        @Override
        public TrackMe build() {
            addSequenceCount();
            return trackMe;
        }


    }

    //极光通知反馈 JPush

    public JPushEvent jpushEvent() {
        // Returns a push-feedback builder; call trackJPush() with the notification intent and then
        // submit().
        return new JPushEvent(this);
    }

    /**
     * Push-feedback builder; it reads the notification text and the dcid and dtg values from the
     * intent extras and sends them with the given push info.
     */
    public static class JPushEvent extends BaseEvent {
        /**
         * Hides BaseEvent.trackMe, as in Cart: this class's setters, trackJPush() and build() use
         * this field.
         */
        private TrackMe trackMe = null;

        JPushEvent(Track baseBuilder) {
            super(baseBuilder);
            trackMe = new TrackMe(getBaseTrackMe());
        }

        private JPushEvent setTitle(@NonNull String title) {
            trackMe.set(QueryParams.TITLE, title);
            return this;
        }

        private JPushEvent setUrl(@NonNull String url) {
            trackMe.set(QueryParams.URL, url);
            return this;
        }

        private JPushEvent setReferer(@NonNull String referer) {
            trackMe.set(QueryParams.REFERER, referer);
            return this;
        }

        private JPushEvent setUserId(@NonNull String uid) {
            userId = uid;
            trackMe.set(QueryParams.USER_ID, uid);
            return this;
        }

        private JPushEvent setCustomerVar(@NonNull String customerVar) {
            trackMe.set(QueryParams.CUSTOMER_VAR, customerVar);
            return this;
        }

        //自定义维度映射
        public JPushEvent trackJPush(@NonNull PushInfo pushInfo, @NonNull Intent intent, Map<String, String> udVariable) {
            //推送集合信息
            String jpushtitle = null;
            String jpushcontent = null;

            String dcid = null;
            String dtg = null;

            // A null intent or one without extras leaves the content, dcid and dtg null, and the
            // defaults below take over.
            if (null != intent) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    //获取内容
                    jpushtitle = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                    // The alert text becomes pushContent in the body.
                    jpushcontent = bundle.getString("cn.jpush.android.ALERT");

                    //获取自定义字符串
                    try {
                        // The keys dcid and dtg are matched ignoring case; if several match, the
                        // last one iterated wins. An extra that is missing or does not parse as a
                        // JSON object is caught, leaving both null.
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA", ""));
                        Iterator it = json.keys();
                        while (it.hasNext()) {
                            String myKey = it.next().toString();

                            if (myKey.equalsIgnoreCase("dcid")) {
                                dcid = json.optString(myKey);
                                continue;
                            }
                            if (myKey.equalsIgnoreCase("dtg")) {
                                dtg = json.optString(myKey);
                                continue;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            //obj转换为String
            JSONObject jsonObject = new JSONObject();
            // pushInfo is added to the body only when getJsonObj() returns non-null.
            JSONObject jsonPushInfo = pushInfo.getJsonObj();

            //udVariable转换为string
            JSONObject udJsonObject = map2JsonObject(udVariable);

            // Record whether dcid and dtg fell back to 0, for the tracker notice below.
            boolean isDcidEmpty = false;
            boolean isDtgEmpty = false;

            try {

                // pushContent is put in every body that gets built, as an empty string when no
                // alert text was found.
                if (jpushcontent != null) {
                    jsonObject.put("pushContent", jpushcontent);
                } else {
                    jsonObject.put("pushContent", "");
                }

                //推送信息
                if (jsonPushInfo != null) {
                    jsonObject.put("pushInfo", jsonPushInfo);
                }
                //需要判断，如果有值则传值
                if ((dcid != null) && (!dcid.isEmpty())) {
                    // A missing or empty dcid or dtg is sent as the string 0, so extras of
                    // {"DCID":"12"} give dcid 12 and dtg 0.
                    jsonObject.put("dcid", dcid);
                }else{
                    jsonObject.put("dcid", "0");
                    isDcidEmpty = true;
                }
                if ((dtg != null) && (!dtg.isEmpty())) {
                    jsonObject.put("dtg", dtg);
                }else{
                    jsonObject.put("dtg", "0");
                    isDtgEmpty = true;
                }

                if (udJsonObject != null) {
                    jsonObject.put("udVariable", udJsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // setDcidAndDtgEmpty() is called on both trackers only when both values fell back; one
            // real value is enough to skip it.
            if((isDcidEmpty==true)&&(isDtgEmpty==true)){
                TrackerKernel.setDcidAndDtgEmpty();
                TrackerV1.setDcidAndDtgEmpty();
            }


            //create  tracker
            trackMe.set(QueryParams.EVENT_NAME, "jPush");

            if (jsonObject != null) {
                if (jsonObject.length() > 0) {
                    trackMe.set(QueryParams.EVENT_BODY, jsonObject.toString());
                }
            }



            //v1.0
            if (Ixvito.bSupportV1) {

                    // The V1 hit carries the same body as the main hit as its EVENT_NAME_V1.
                    trackMeV1.set(QueryParams.EVENT_CATEGORY, "event1.0");
                    trackMeV1.set(QueryParams.EVENT_ACTION, "jPush");
            if (jsonObject != null) {
                if (jsonObject.length() > 0) {
                    trackMeV1.set(QueryParams.EVENT_NAME_V1, jsonObject.toString());
                }

            }

            }
            return this;
        }

        @Override
        public TrackMe build() {
            addSequenceCount();
            return trackMe;
        }


    }
    //极光推送初始化反馈 InitJPush

    public InitJPushEvent initJPushEvent() {
        // Returns a push-init builder; call trackInitJPush() with the registration ID and then
        // submit().
        return new InitJPushEvent(this);
    }

    /**
     * Push-init builder; it saves the registration ID and reports it with empty alias and tag in
     * both hits.
     */
    public static class InitJPushEvent extends BaseEvent {
        /**
         * Hides BaseEvent.trackMe, as in Cart: trackInitJPush() and build() use this field.
         */
        private TrackMe trackMe = null;

        InitJPushEvent(Track baseBuilder) {
            super(baseBuilder);
            trackMe = new TrackMe(getBaseTrackMe());
        }

        private InitJPushEvent setCustomerVar(@NonNull String customerVar) {
            trackMe.set(QueryParams.CUSTOMER_VAR, customerVar);
            return this;
        }


        //自定义维度映射
        //初始化 register id
        public InitJPushEvent trackInitJPush(@NonNull String registrationID, Map<String, String> udVariable) {
            //推送集合信息

            Ixvito.setRegistrationID(registrationID);

            // The ID was saved just above, before any body is built; trackRegister() and
            // trackLogin() read it back through Ixvito.getRegistrationID(). alias and tag are sent
            // as empty strings.
            String alias = "";
            String tag = "";

            //obj转换为String
            JSONObject jsonObject = new JSONObject();

            JSONObject jpushObject = new JSONObject();

            //udVariable转换为string
            JSONObject udJsonObject = map2JsonObject(udVariable);

            try {
                // The ID is nested under pushManager, e.g.
                // {"pushManager":{"registrationID":"r1","alias":"","tag":""}}.
                jpushObject.put("registrationID", registrationID);//register id
                jpushObject.put("alias", alias);
                jpushObject.put("tag", tag);
                jsonObject.put("pushManager", jpushObject);
                if (udJsonObject != null) {
                    jsonObject.put("udVariable", udJsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            //create  tracker
            trackMe.set(QueryParams.EVENT_NAME, "initJPush");

            if (jsonObject != null) {
                if (jsonObject.length() > 0) {
                    trackMe.set(QueryParams.EVENT_BODY, jsonObject.toString());
                }
            }


            //v1.0
            if (Ixvito.bSupportV1) {

                // The V1 hit reuses the same body as its EVENT_NAME_V1.
                trackMeV1.set(QueryParams.EVENT_CATEGORY, "event1.0");
                trackMeV1.set(QueryParams.EVENT_ACTION, "initJPush");

                if (jsonObject != null) {
                    if (jsonObject.length() > 0) {
                        trackMeV1.set(QueryParams.EVENT_NAME_V1, jsonObject.toString());
                    }

                }

            }
            return this;
        }

        @Override
        public TrackMe build() {
            // Works on this class's own trackMe field, which holds the initJPush name and body.
            addSequenceCount();
            return trackMe;
        }


    }

}
