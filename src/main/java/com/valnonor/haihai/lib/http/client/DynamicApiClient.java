package com.valnonor.haihai.lib.http.client;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.data.Comment;
import com.valnonor.haihai.data.MyComment;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.asynchronousHttp.RequestParams;
import com.valnonor.haihai.lib.http.client.api.DynamicApi;

import org.afinal.simplecache.ACache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Trends, their comments and likes, and the notifications about them. The parameters are named
 * after what the callers pass; the first String of several calls is the token.
 */
public class DynamicApiClient extends BaseApiClient implements DynamicApi {

    /**
     * The store that keeps the last feed; settings' "clear cache" empties it.
     */
    private static final String CACHE = "DynamicCache";
    private static final String FEED_KEY = "DynamicFragmentDataCache";
    private static final String NOTIFY_CACHE = "NotifyCache";

    private static DynamicApiClient mInstance = null;

    private DynamicApiClient() {
        super(false);
    }

    public synchronized static DynamicApiClient getInstance() {
        if (mInstance == null) {
            mInstance = new DynamicApiClient();
        }
        return mInstance;
    }

    @Override
    public void PublishDynamic(String token, String content, String image, List<TrendTag> tags, Double latitude,
                               Double longitude, AsyncHttpResponseHandler resultHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("content", content);
        params.put("image", image);
        params.put("tags", tags);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        postJson(IClientURL.urlTrends(), params, resultHandler);
    }

    @Override
    public void getTrendNotifs(String token, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams params = new RequestParams();
        params.put("token", token);
        mAsyncClient.get(mContext, IClientURL.urlTrendNotif() + "/", params, resultHandler);
    }

    /**
     * A page of trends, newest first: before "" gives the newest page, else the trends older than
     * the trend with that id. gender "M" or "F" and universityId narrow it; "" keeps all.
     */
    @Override
    public void getDynamic(String token, String before, String gender, String universityId,
                           AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("before", before);
        params.put("gender", gender);
        params.put("universityId", universityId);
        mAsyncClient.get(mContext, IClientURL.urlTrends() + "/", params, resultHandler);
    }

    @Override
    public void getDynamicById(String token, String trendId, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams params = new RequestParams();
        params.put("token", token);
        mAsyncClient.get(mContext, IClientURL.urlTrends() + "/" + trendId, params, resultHandler);
    }

    @Override
    public void getComment(String token, String trendId, String before, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("before", before);
        mAsyncClient.get(mContext, IClientURL.urlTrends() + "/" + trendId + "/comments", params, resultHandler);
    }

    @Override
    public void likeIt(String token, String trendId, AsyncHttpResponseHandler resultHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        postJson(IClientURL.urlTrends() + "/" + trendId + "/likes", params, resultHandler);
    }

    @Override
    public void unlikeIt(String token, String trendId, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "DELETE");
        mAsyncClient.delete(mContext, IClientURL.urlTrends() + "/" + trendId + "/likes?token=" + token, resultHandler);
    }

    /**
     * replyToId is the id of the user answered, or null for a plain comment.
     */
    @Override
    public void addComment(String token, String trendId, String content, String replyToId,
                           AsyncHttpResponseHandler resultHandler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("content", content);
        params.put("replyToId", replyToId);
        postJson(IClientURL.urlTrends() + "/" + trendId + "/comments", params, resultHandler);
    }

    /**
     * Keeps a raw answer of the trend list under the key, for the next start.
     */
    public void putCache(Context context, String content, String key) {
        ACache.get(context, CACHE).put(key, content);
    }

    /**
     * The trends of the last kept feed, parsed as the feed parses them, or null when none is kept.
     */
    public List<Trend> readFromCache(Context context) {
        String content = ACache.get(context, CACHE).getAsString(FEED_KEY);
        if (content == null) {
            return null;
        }
        JSONArray data = JSON.parseObject(content).getJSONArray("data");
        List<Trend> trends = new ArrayList<Trend>();
        for (int i = 0; data != null && i < data.size(); i++) {
            JSONObject json = data.getJSONObject(i);
            JSONObject trendJson = json.getJSONObject("trend");
            Trend trend = JSON.parseObject(trendJson.toJSONString(), Trend.class);
            trend.setLiked(json.getBooleanValue("liked"));
            trend.setSimpleUser(JSON.parseObject(trendJson.getString("simpleUser"), User.class));
            trend.setTrendTagslist(JSON.parseArray(trend.getTags(), TrendTag.class));
            List<Comment> comments = JSON.parseArray(trend.getComments(), Comment.class);
            for (int j = 0; comments != null && j < comments.size(); j++) {
                comments.get(j).setUser(JSON.parseObject(comments.get(j).getSimpleUser(), User.class));
            }
            trend.setCommentslist(comments);
            trends.add(trend);
        }
        return trends;
    }

    /**
     * Puts a fetched batch of notifications ahead of those the "NotifyCache" store already holds,
     * so that it keeps every batch, newest first.
     */
    public void saveToNotifyCache(Context context, JSONArray batch) {
        ACache cache = ACache.get(context, NOTIFY_CACHE);
        JSONArray all = new JSONArray();
        all.addAll(batch);
        JSONArray kept = JSON.parseArray(cache.getAsString(NOTIFY_CACHE));
        if (kept != null) all.addAll(kept);
        cache.put(NOTIFY_CACHE, all.toString());
    }

    /**
     * The notifications kept in the "NotifyCache" store, newest first, or null.
     */
    public List<MyComment> readFromNotifyCache(Context context) {
        JSONArray data = JSON.parseArray(ACache.get(context, NOTIFY_CACHE).getAsString(NOTIFY_CACHE));
        if (data == null) {
            return null;
        }
        List<MyComment> notifications = new ArrayList<MyComment>();
        for (int i = 0; i < data.size(); i++) {
            JSONObject json = data.getJSONObject(i);
            MyComment notification = JSON.parseObject(json.toJSONString(), MyComment.class);
            notification.setContent(json.getString("message"));
            notification.setNotifier(JSON.parseObject(json.getString("notifier"), User.class));
            notifications.add(notification);
        }
        return notifications;
    }
}
