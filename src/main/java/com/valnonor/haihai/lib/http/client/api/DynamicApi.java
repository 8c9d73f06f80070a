package com.valnonor.haihai.lib.http.client.api;

import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;

import java.util.List;

/**
 * Every call reports its outcome only through the AsyncHttpResponseHandler passed last; nothing is
 * returned. In PublishDynamic, latitude and longitude are boxed Double, so a caller may pass null.
 * EventApi.publish uses primitive doubles, which cannot be null.
 */
public interface DynamicApi {

    /**
     * 发布动态接口
     *
     * @param token
     * @param content
     * @param image
     * @param tags
     * @param latitude
     * @param longitude
     * @param mAsyncHttpResponseHandler
     */
    public void PublishDynamic(String token, String content, String image, List<TrendTag> tags, Double latitude, Double longitude,
                               AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 通过 token 获取通知接口
     *
     * @param token
     * @param mAsyncHttpResponseHandler
     */
    public void getTrendNotifs(String token, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 通过 userId 获取动态列表
     *
     * @param token
     * @param before
     * @param gender
     * @param universityId
     * @param mAsyncHttpResponseHandler
     */
    public void getDynamic(String token, String before, String gender, String universityId, AsyncHttpResponseHandler mAsyncHttpResponseHandler);


    public void getDynamicById(String token, String trendId, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    public void getComment(String token, String trendId, String before, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * likeIt and unlikeIt have the same signature, so only the method chosen sets the direction.
     */
    public void likeIt(String token, String trendId, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    public void unlikeIt(String token, String trendId, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    public void addComment(String token, String trendId, String content, String replyToId, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

}
