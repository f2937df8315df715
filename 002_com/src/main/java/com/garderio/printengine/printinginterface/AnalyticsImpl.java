/*
 * Sends analytics events as asynchronous JSON POSTs over OkHttp, switched on or off by a tracking
 * flag kept in private shared preferences. The constructor reads that flag, which defaults to on,
 * and setTrackingEnabled updates both the field and the stored value. logEvent fills a parameter
 * map, adding the open super event when startSuperEvent has set one, turns the action into an
 * event name with cleanUpEventName, and places that one event in the shared base property map,
 * into which setUserId also writes the client and user ids. A super event stays attached to events
 * until clearSuperEventDetails resets it.
 */
package com.garderio.printengine.printinginterface;

import android.content.Context;
import android.content.SharedPreferences;

import com.garderio.api.analytics.Analytics;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AnalyticsImpl implements Analytics {
    protected static final String CLIENT_ID_STRING = "client_id";
    protected static final String USER_ID_STRING = "user_id";
    protected static final String EVENTS_STRING = "events";

    protected static final String URI_STRING = "https://www.google-analytics.com/mp/collect?api_secret=YOUR_API_SECRET&measurement_id=YOUR_MEASUREMENT_ID";
    protected static final MediaType JSON = MediaType.get("application/json");
    protected static final String DEFAULT_LABEL = "-";
    /**
     * Labels longer than this are cut to 99 characters plus a trailing "*", so they end up exactly
     * this long.
     */
    protected static final int MAX_LABEL_LENGTH = 100;
    protected static final int MAX_EVENT_NAME_LENGTH = 40;
    private static final String PREFS_NAME = "analytics_prefs";
    private static final String TRACKING_ENABLED_KEY = "tracking_enabled";

    private final Context context;

    protected Boolean isAnalyticsEnabled;

    /**
     * The name and the random id are set together by startSuperEvent and cleared together, and
     * while both are set every logged event carries them.
     */
    protected String superEventName;
    protected String superEventId;

    protected final OkHttpClient httpClient = new OkHttpClient();
    protected final Logger logger = Logger.getAnonymousLogger();

    protected String userId;

    /**
     * Built lazily by getBaseProperties and reused for every event, so its events entry is
     * overwritten by each logEvent call.
     */
    protected Map<String, Object> baseProperties;

    public AnalyticsImpl(Context context) {
        assert context != null;
        this.context = context;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no stored value tracking starts enabled.
        isAnalyticsEnabled = prefs.getBoolean(TRACKING_ENABLED_KEY, true);
    }

    /**
     * Example: " 2 Print Label! " trims to "2 Print Label!", becomes "2_Print_Label_", loses the
     * trailing underscore, and gets "x" prepended because it starts with a digit, giving
     * "x2_Print_Label". A null name throws at trim.
     */
    public static String cleanUpEventName(String eventName) {
        // Replace spaces and all non-alphanumeric characters (except _) with _.
        // If first character is non-alpha, then prepend an "x" to the string.
        String clean = eventName.trim().replace(' ', '_');
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < clean.length(); i++) {
            char c = clean.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_') {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        // Collapsing runs first, so "a--b" gives "a__b" and then "a_b", and at most one trailing
        // underscore can remain for the next step to strip.
        clean = sb.toString().replaceAll("_+", "_");
        if (clean.endsWith("_")) {
            clean = clean.substring(0, clean.length() - 1);
        }
        // An empty result becomes "x", and "_a" becomes "x_a".
        if (clean.isEmpty() || !Character.isLetter(clean.charAt(0))) {
            clean = "x" + clean;
        }
        // Ensure max length - 40
        if (clean.length() > MAX_EVENT_NAME_LENGTH) {
            // The prepended "x" counts toward the 40-character limit.
            clean = clean.substring(0, MAX_EVENT_NAME_LENGTH);
        }
        return clean;
    }

    private void setIsAnalyticsCollectionEnabled(boolean enable){
    }

    /**
     * The first call builds the map with the current userId, which is null if setUserId has not
     * run yet. Later calls return that same instance.
     */
    public Map<String, Object> getBaseProperties(){
        if(baseProperties != null)
        {
            return baseProperties;
        }

        baseProperties = new HashMap<String, Object>();
        baseProperties.put(CLIENT_ID_STRING, userId);
        baseProperties.put(USER_ID_STRING, userId);
        baseProperties.put("non_personalized_ads",  true);
        baseProperties.put(EVENTS_STRING, null);
        return baseProperties;
    }

    @Override
    public boolean isTrackingEnabled() {
        return isAnalyticsEnabled;
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {
        // The field changes at once, while apply writes the preference in the background.
        this.isAnalyticsEnabled = enabled;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(TRACKING_ENABLED_KEY, enabled);
        editor.apply();
    }

    public void logEvent(String category, String action, String label, Long value) {
        // When tracking is off nothing is built or sent.
        if (!isTrackingEnabled()) {
            return;
        }
        try {
            if (label == null || label.isEmpty() ) {
                label = DEFAULT_LABEL;
            }
            else if (label.length() > MAX_LABEL_LENGTH) {
                // Max length of 100 for labels - truncate and replace last char with *
                label = label.substring(0, MAX_LABEL_LENGTH - 1) + "*";
            }
            // Example: a 150-character label is shortened above to its first 99 characters plus
            // "*".
            Map <String, Object> eventParams = new HashMap();
            eventParams.put("category", category);
            eventParams.put("action", action);
            eventParams.put("label", label);

            if (value != null) {
                eventParams.put("value", value);
            }
            // Both values must be set, and startSuperEvent always sets them together.
            if (superEventName != null && superEventId != null) {
                // Evaluate parent event name and parent event id as part of child event.
                eventParams.put("superEventName", superEventName);
                eventParams.put("superEventInstance", superEventId);
            }
            // The event name comes from the action, not the category. A null action throws here,
            // the catch below swallows it, and no event is sent.
            String actionCleaned = cleanUpEventName(action);
            Map <String, Object> properties = getBaseProperties();
            Map <String, Object> event = new HashMap();
            event.put("name", actionCleaned);
            event.put("params", eventParams);
            // Only one event object is stored under this key, replacing the one from the previous
            // call.
            properties.put(EVENTS_STRING,event);

            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(properties);

            RequestBody body = RequestBody.create(json, JSON);
            Request request = new Request.Builder()
                .url(URI_STRING)
                .post(body)
                .build();

            // The request is queued, and logEvent returns before it completes. The outcome is not
            // reported back to the caller, and each response is closed to release its connection.
            httpClient.newCall(request).enqueue(
                new Callback() {
                    public void onFailure(Call call, IOException e) {}

                    public void onResponse(Call call, Response response) {
                        response.isSuccessful();
                        response.close();
                    }
                }
            );
        } catch (Exception ex) {
            // Analytics failures are ignored.
        }
    }

    /**
     * Passing null throws. While a super event is already open the call is ignored and the
     * existing id is kept, and every successful start creates a new UUID.
     */
    public void startSuperEvent(String superEventName) {
        if (superEventName == null) {
            throw new IllegalArgumentException("superEventName cannot be null");
        } else if (this.superEventId != null || this.superEventName != null) {
            // If we already have starting parent event, return. Can't start a new one till we close the current one.
            return;
        }
        this.superEventName = superEventName;
        this.superEventId = UUID.randomUUID().toString();
    }

    public void clearSuperEventDetails(){
        // Clear the super event details
        this.superEventId = null;
        this.superEventName = null;
    }

    public String getUserId(){
        return userId;
    }

    public void setUserId(String id){
        // Repeating the same id changes nothing.
        if(userId != null && userId.equals(id)){
            return;
        }

        userId = id;

        // This may be the call that builds the map. Writing the new id into it makes later events
        // carry that id.
        Map <String, Object> properties = getBaseProperties();
        properties.put(CLIENT_ID_STRING, id);
        properties.put(USER_ID_STRING, id);
    }
}
