/*
 * Singleton that fetches event or circle groups from the server and caches them locally through
 * HXGroupDao. Callers either pass their own handler to saveToDBEventByID, parse the reply
 * themselves and then call saveGroup, or use the two-argument overload, which parses and saves on
 * its own. Both overloads read the token from UserModule's shared preferences. getGroup and
 * checkMsgGroup read the cached copy back without any network call.
 */
package com.valnonor.haihai.module;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.hx.MessageEvent;
import com.valnonor.haihai.hx.data.HXGroup;
import com.valnonor.haihai.hx.data.HXGroupDao;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.util.JsonHelper;
import com.ypy.eventbus.EventBus;

public class EventModule {

    private static final String TAG = "EventModule";
    private static EventModule mInstance;
    private HXGroup mgroup = null;


    public static synchronized EventModule getInstance() {
        if (mInstance == null) {
            mInstance = new EventModule();
        }
        return mInstance;
    }

    private EventModule() {
    }

    public HXGroup getGroup(Context mcontext, String groupId) {
        HXGroup group = HXGroupDao.getInstance(mcontext).getHXGroup(groupId);
        return group;
    }

    /**
     * True only when HXGroupDao finds a stored group for groupId; it does not contact the server.
     */
    public boolean checkMsgGroup(Context mcontext, String groupId) {
        HXGroup group = HXGroupDao.getInstance(mcontext).getHXGroup(groupId);
        if (group != null)
            return true;
        else
            return false;
    }

    public void saveToDBEventByID(final Context mcontext, String groupId, int isEvent,final AsyncHttpResponseHandler mAsyncHttpResponseHandler) {
        // isEvent 0 selects the event lookup; any other value selects the circle lookup.
        if (isEvent == 0) {
            EventApiClient.getInstance().getEventById(groupId,UserModule.getInstance().getSharedUserToken(mcontext), mAsyncHttpResponseHandler);
        } else {
            EventApiClient.getInstance().getCirCleById(groupId,UserModule.getInstance().getSharedUserToken(mcontext), mAsyncHttpResponseHandler);
        }

    }
    /**
     * Stores the group of an event (isEvent 0) or a circle (1) as the server gives it, and
     * returns it.
     */
    public HXGroup saveGroup(Context mcontext, JSONObject mdata, int isEvent) {
        // Parsing goes through JsonHelper.parseData; for circles the avatar is then overwritten
        // from the reply's image field, while events keep whatever the parse set.
        HXGroup mgroup = JsonHelper.parseData(mdata, HXGroup.class);
        if (isEvent == 1) {
            mgroup.setAvatar(mdata.getString("image"));
        }
        // The isEvent flag is written onto the group before saving, so the stored row records
        // which kind it is.
        mgroup.setIsEvent(isEvent);
        HXGroupDao.getInstance(mcontext).saveGroup(mgroup);
        return mgroup;
    }

    /**
     * Same endpoint choice as the handler overload, but with built-in handlers that save the group
     * on success; nothing is returned, and results arrive asynchronously.
     */
    public void saveToDBEventByID(final Context mcontext, String groupId, int isEvent) {
        if (isEvent == 0) {
            EventApiClient.getInstance().getEventById(groupId,UserModule.getInstance().getSharedUserToken(mcontext), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    Log.d("tag", "onSuccess" + content);
                    DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(content);
                    // Only a reply whose code string is exactly "200" and whose data is non-null
                    // gets saved; other codes and failures are only logged.
                    if (dataJsonResult.getCode().equals("200")) {
                        Log.d("tag2", "null");
                        if (dataJsonResult.getData() == null) {
                            Log.d("tag1", "null");
                        } else {
                            saveGroup(mcontext, dataJsonResult.getData(), 0);
                            // After an event group is saved, a MessageEvent with a null payload is
                            // posted on the default EventBus; the circle branch below saves
                            // without posting.
                            MessageEvent messageEvent = new MessageEvent(null);
                            EventBus.getDefault().post(messageEvent);
                        }

                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Log.d("tag", "error" + content);
                }


            });
        } else {
            Log.d(TAG + "getCirCleById","groupId="+groupId);
            EventApiClient.getInstance().getCirCleById(groupId,UserModule.getInstance().getSharedUserToken(mcontext), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    Log.d("EventModule getCirCleById", "onSuccess" + content);
                    DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(content);
                    if (dataJsonResult.getCode().equals("200")) {

                        Log.d("tag2", "null");
                        if (dataJsonResult.getData() == null) {
                            Log.d("tag1", "null");
                        } else {
                            // The circle reply is saved with isEvent fixed to 1, whatever non-zero
                            // value the caller passed.
                            saveGroup(mcontext, dataJsonResult.getData(), 1);
                        }


                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Log.d("tag", "error" + content);
                }


            });
        }
    }


}
