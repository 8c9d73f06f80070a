/*
 * Builds the HTTP calls for events and circles on the async client inherited from BaseApiClient,
 * and keeps a local copy of the last event list. Every GET goes through the private get helper,
 * which signs the client and turns name-value pairs into query parameters. Publishing, joining and
 * creating send a map through postJson. Leaving an event or circle signs the client for DELETE and
 * puts the ids and the token into the URL itself. readFromCache returns something other than null
 * only after putCache has stored a list in the same store.
 */
package com.valnonor.haihai.lib.http.client;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.asynchronousHttp.RequestParams;
import com.valnonor.haihai.lib.http.client.api.EventApi;

import org.afinal.simplecache.ACache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events and circles, and joining and leaving them. The parameters are named after what the
 * callers pass: getEvents takes the token first, and the imGroupId of getEventById and
 * getCirCleById is the id of the group chat.
 */
public class EventApiClient extends BaseApiClient implements EventApi {

    /**
     * The store that keeps the last event list; settings' "clear cache" empties it.
     */
    private static final String CACHE = "mActivityCache";

    /**
     * The single instance, made lazily by getInstance; every caller shares it, and with it the
     * inherited client.
     */
    private static EventApiClient mInstance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private EventApiClient() {
        super(false);
    }

    /**
     * synchronized, so that two threads calling at once still get one instance rather than two.
     */
    public synchronized static EventApiClient getInstance() {
        if (mInstance == null) {
            mInstance = new EventApiClient();
        }
        return mInstance;
    }

    /**
     * GET with the token and the given name-value pairs; null values are left out.
     */
    private void get(String url, String token, AsyncHttpResponseHandler resultHandler, Object... pairs) {
        // The shared client is signed with the method name for each request, so every GET signs it
        // again before sending.
        authClient(mAsyncClient, "GET");
        RequestParams params = new RequestParams();
        params.put("token", token);
        // pairs is read two at a time, a name and then its value, so it must hold an even number
        // of items. For example "eventId", "7", "isAll", null sends only eventId=7 beside the
        // token.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                // String.valueOf turns the Boolean and Long values into text: true becomes "true"
                // and 1000L becomes "1000".
                params.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
        }
        mAsyncClient.get(mContext, url, params, resultHandler);
    }

    /**
     * message is the event's description and address where it takes place.
     */
    @Override
    public void publish(String token, String title, int type, long startTime, long endTime, double latitude,
                        double longitude, String message, boolean isFree, String cost, String contact, String phone,
                        String address, String category, List<String> images, AsyncHttpResponseHandler resultHandler) {
        // Unlike get, this puts every field into the map even when it is null. The list of images,
        // the numbers and isFree go in as objects, not as text.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("title", title);
        params.put("type", type);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("message", message);
        params.put("isFree", isFree);
        params.put("cost", cost);
        params.put("contact", contact);
        params.put("phone", phone);
        params.put("address", address);
        params.put("category", category);
        params.put("images", images);
        postJson(IClientURL.urlEvent(), params, resultHandler);
    }

    /**
     * Finds the event through the collection URL, with imGroupId as a query filter rather than as
     * a path segment.
     */
    @Override
    public void getEventById(String imGroupId, String token, AsyncHttpResponseHandler resultHandler) {
        get(IClientURL.urlEvent(), token, resultHandler, "imGroupId", imGroupId);
    }

    /**
     * The same lookup as getEventById, made on the circle URL.
     */
    @Override
    public void getCirCleById(String imGroupId, String token, AsyncHttpResponseHandler resultHandler) {
        get(IClientURL.urlCircle(), token, resultHandler, "imGroupId", imGroupId);
    }

    /**
     * Filters the user-event URL by userId. getEventUsers and getEventCreator use the same URL
     * with eventId instead.
     */
    @Override
    public void getUserEvent(String token, String uid, AsyncHttpResponseHandler resultHandler) {
        get(IClientURL.urlUserEvent(), token, resultHandler, "userId", uid);
    }

    /**
     * The circle id goes into the path, so only the token is sent as a parameter.
     */
    @Override
    public void getCirCleDetail(String circleId, String token, AsyncHttpResponseHandler resultHandler) {
        get(IClientURL.urlCircle() + "/" + circleId, token, resultHandler);
    }

    @Override
    public void getUserCircle(String userId, String token, AsyncHttpResponseHandler resultHandler) {
        get(IClientURL.urlUserCircle(), token, resultHandler, "userId", userId);
    }

    /**
     * When isOrderByTime is null, get leaves it out of the query, and only circleId and the token
     * are sent.
     */
    @Override
    public void getCircleUsers(String cid, String token, Boolean isOrderByTime, AsyncHttpResponseHandler resultHandler) {
        get(IClientURL.urlUserCircle(), token, resultHandler, "circleId", cid, "isOrderByTime", isOrderByTime);
    }

    @Override
    public void getEventUsers(String eid, String token, Boolean isOrderByTime, AsyncHttpResponseHandler resultHandler) {
        get(IClientURL.urlUserEvent(), token, resultHandler, "eventId", eid, "isOrderByTime", isOrderByTime);
    }

    /**
     * Shares the user-event URL and the eventId filter with getEventUsers; the only difference is
     * the flag name, isAll.
     */
    @Override
    public void getEventCreator(String eid, String token, Boolean isAll, AsyncHttpResponseHandler resultHandler) {
        get(IClientURL.urlUserEvent(), token, resultHandler, "eventId", eid, "isAll", isAll);
    }

    /**
     * With no filter, this asks for the whole circle collection.
     */
    @Override
    public void getAllCircle(String token, AsyncHttpResponseHandler resultHandler) {
        get(IClientURL.urlCircle(), token, resultHandler);
    }

    @Override
    public void getEventDetail(String eventId, String token, AsyncHttpResponseHandler resultHandler) {
        get(IClientURL.urlEvent() + "/" + eventId, token, resultHandler);
    }

    @Override
    public void getEventImages(String eId, String token, AsyncHttpResponseHandler resultHandler) {
        get(IClientURL.urlEventImages(), token, resultHandler, "eventId", eId);
    }

    /**
     * isJoin and reason are put into the map as given, even when null, whereas get would leave a
     * null value out.
     */
    @Override
    public void jiaruEvent(String eId, String token, Boolean isJoin, String reason, AsyncHttpResponseHandler resultHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("eventId", eId);
        params.put("isJoin", isJoin);
        params.put("reason", reason);
        postJson(IClientURL.urlUserEvent(), params, resultHandler);
    }

    /**
     * The eventId and the token travel in the query string, joined by concatenation, because this
     * delete call takes no parameter object.
     */
    @Override
    public void outEvent(String eId, String token, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "DELETE");
        mAsyncClient.delete(mContext, IClientURL.urlUserEvent() + "?eventId=" + eId + "&token=" + token, resultHandler);
    }

    /**
     * Works like outEvent, with circleId on the user-circle URL.
     */
    @Override
    public void outCircle(String cId, String token, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "DELETE");
        mAsyncClient.delete(mContext, IClientURL.urlUserCircle() + "?circleId=" + cId + "&token=" + token, resultHandler);
    }

    /**
     * Mirrors jiaruEvent for circles: the body is the same, with circleId in place of eventId.
     */
    @Override
    public void joinCirCle(String id, String token, Boolean isJoin, String reason, AsyncHttpResponseHandler resultHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("circleId", id);
        params.put("isJoin", isJoin);
        params.put("reason", reason);
        postJson(IClientURL.urlUserCircle(), params, resultHandler);
    }

    /**
     * A page of events, newest first: startTime, when given, keeps those published before it;
     * category "1".."8" keeps one type.
     */
    @Override
    public void getEvents(String token, Boolean canPublish, Long startTime, Long endTime, String category,
                          AsyncHttpResponseHandler resultHandler) {
        get(IClientURL.urlEvent(), token, resultHandler, "canPublish", canPublish, "startTime", startTime,
                "endTime", endTime, "category", category);
    }

    /**
     * type is the circle's category, "1" to "12".
     */
    @Override
    public void circlePublish(String token, String name, String type, String image, AsyncHttpResponseHandler resultHandler) {
        // The circle's name is sent under the key "title".
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("title", name);
        params.put("type", type);
        params.put("image", image);
        postJson(IClientURL.urlCircle(), params, resultHandler);
    }

    /**
     * Keeps a raw answer of the event list for the next start.
     */
    public void putCache(Context context, String content) {
        // The store's name doubles as the key, so each put replaces the single list that is kept.
        ACache.get(context, CACHE).put(CACHE, content);
    }

    /**
     * The events of the last kept list with their joined flag and creator, or null when none.
     */
    public List<Event> readFromCache(Context context) {
        // A null here means nothing was ever kept, or the store has been emptied.
        String content = ACache.get(context, CACHE).getAsString(CACHE);
        if (content == null) {
            return null;
        }
        // Only the "data" array of the kept answer is read. When that array is missing, the method
        // returns an empty list rather than null.
        JSONArray data = JSON.parseObject(content).getJSONArray("data");
        List<Event> events = new ArrayList<Event>();
        for (int i = 0; data != null && i < data.size(); i++) {
            JSONObject json = data.getJSONObject(i);
            // Each item wraps the event with "joined" and "creator" beside it, so those two are
            // set on the parsed Event by hand.
            Event event = JSON.parseObject(json.getString("event"), Event.class);
            // getIntValue gives 0 when "joined" is missing.
            event.setJoined(json.getIntValue("joined"));
            event.setCreator(JSON.parseObject(json.getString("creator"), User.class));
            events.add(event);
        }
        return events;
    }
}
