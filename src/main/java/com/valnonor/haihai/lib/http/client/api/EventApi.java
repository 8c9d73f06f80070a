package com.valnonor.haihai.lib.http.client.api;

import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;

import java.util.List;

/**
 * Each method delivers its result only through the handler argument. In publish, the times, the
 * coordinates and isFree are primitives and cannot be null. The Boolean and Long parameters
 * elsewhere are boxed and may be null: isOrderByTime, isAll, isJoin, canPublish, startTime and
 * endTime. EventModule.saveToDBEventByID passes the same groupId to either getEventById or
 * getCirCleById, depending on its isEvent flag, together with the token kept in shared
 * preferences.
 */
public interface EventApi {

    /**
     * 发布事件接口
     *
     * @param token
     * @param title
     * @param type
     * @param startTime
     * @param endTime
     * @param latitude
     * @param longitude
     * @param message
     * @param isFree
     * @param cost
     * @param contact
     * @param phone
     * @param address
     * @param category
     * @param images
     * @param mAsyncHttpResponseHandler
     */
    public void publish(String token, String title, int type, long startTime, long endTime, double latitude,
                        double longitude, String message, boolean isFree, String cost, String contact, String phone, String address,
                        String category, List<String> images, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 通过 id 获取事件接口
     *
     * @param imGroupId
     * @param token
     * @param mAsyncHttpResponseHandler
     */
    public void getEventById(String imGroupId, String token, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 通过圈子 id 获取圈子接口
     *
     * @param imGroupId
     * @param token
     * @param mAsyncHttpResponseHandler
     */
    public void getCirCleById(String imGroupId, String token, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 获取用户的事件接口
     *
     * @param token
     * @param uid
     * @param mAsyncHttpResponseHandler
     */
    public void getUserEvent(String token, String uid, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 通过圈子 id 获取圈子信息
     *
     * @param circleId
     * @param token
     * @param mAsyncHttpResponseHandler
     */
    public void getCirCleDetail(String circleId, String token, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 获取用户的圈子列表
     *
     * @param userId
     * @param token
     * @param mAsyncHttpResponseHandler
     */
    public void getUserCircle(String userId, String token, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 通过圈子uid获取圈子成员列表
     *
     * @param cid
     * @param token
     * @param isOrderByTime
     * @param mAsyncHttpResponseHandler
     */
    public void getCircleUsers(String cid, String token, Boolean isOrderByTime, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 通过事件uid获取事件成员列表
     *
     * @param eid
     * @param token
     * @param isOrderByTime
     * @param mAsyncHttpResponseHandler
     */
    public void getEventUsers(String eid, String token, Boolean isOrderByTime, AsyncHttpResponseHandler mAsyncHttpResponseHandler);


    /**
     * 通过事件uid获取事件维护者列表
     *
     * @param eid
     * @param token
     * @param isAll
     * @param mAsyncHttpResponseHandler
     */
    public void getEventCreator(String eid, String token, Boolean isAll, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 获取所有圈子
     *
     * @param token
     * @param mAsyncHttpResponseHandler
     */
    public void getAllCircle(String token, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 获取事件详情
     *
     * @param eventId
     * @param token
     * @param mAsyncHttpResponseHandler
     */
    public void getEventDetail(String eventId, String token, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 通过事件 id 获取照片列表
     *
     * @param eId
     * @param token
     * @param mAsyncHttpResponseHandler
     */
    public void getEventImages(String eId, String token, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 加入事件接口
     *
     * @param eId
     * @param token
     * @param isJoin
     * @param reason
     * @param mAsyncHttpResponseHandler
     */
    public void jiaruEvent(String eId, String token, Boolean isJoin, String reason, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 退出事件接口
     *
     * @param eId
     * @param token
     * @param mAsyncHttpResponseHandler
     */
    public void outEvent(String eId, String token, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 退出圈子接口
     *
     * @param cId
     * @param token
     * @param mAsyncHttpResponseHandler
     */
    public void outCircle(String cId, String token, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 加入圈子接口
     *
     * @param id
     * @param token
     * @param isJoin
     * @param reason
     * @param mAsyncHttpResponseHandler
     */
    public void joinCirCle(String id, String token, Boolean isJoin, String reason, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * Both time bounds of getEvents are boxed Long, so either may be null.
     */
    public void getEvents(String token, Boolean canPublish, Long startTime, Long endTime, String category, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * circlePublish takes a single image string, whereas publish takes a list of images.
     */
    public void circlePublish(String token, String name, String type, String image, AsyncHttpResponseHandler mAsyncHttpResponseHandler);



}
