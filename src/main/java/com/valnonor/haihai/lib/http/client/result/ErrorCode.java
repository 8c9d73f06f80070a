package com.valnonor.haihai.lib.http.client.result;

/**
 * Constants are not in numeric order; for example, 4004 is declared after 5001. Each code is only
 * the int passed to the constructor.
 */
public enum ErrorCode {
    //
    //未分类错误
    //
    UNKNOWN_ERROR(0),  // 0 未知错误
    //
    //业务状态码
    //
    MOBILE_NUMBER_EXISTS(1001),//  1001手机号已存在
    PLATE_NUMBER_EXISTS(1002),//        1002 车牌号已存在

    //
    //系统状态码
    //

    DNS_ERROR(2001),//         域名解析错误
    SOCKET_ERROR(2002),//        Socket异常
    CONNECT_ERROR(2003),//       网络连接错误
    JSON_FORMAT_ERROR(2004),//   JSON 格式化异常

    //
    //http状态码
    //
    PARAM_ERROR(4001),// 参数错误
    PARAM_TYPE_ERROR(4002),// 参数类型错误
    DATA_ACCESS_FORBIDDEN(4030),// 禁止访问,
    HTTP_AUTH_ERROR(4031),// 未登录

    SERVER_ERROR(5001),// 执行失败

    //
    //签名错误
    //
    ID_CARD_NUM_NOT_VALID(4004),// 身份证号无效，身份证号已经被其他人绑定
    SIGN_NOT_EQUAL_ERROR(4005),// 签名不一致
    REQUEST_EXPIRED(4006),// 请求已失效
    REQUEST_PAID(4007),// 请求已支付
    BALANCE_NOT_ENOUGH(4008),// 电子账户余额不足
    TOTAL_FEE_NOT_EQUAL(4009),// 金额不一致
    Had_Apply_Detained_Or_Refund(4012),// 已申请紧后或者退款
    /**
     * RequestPaid carries the same 4007 as REQUEST_PAID, so matching a constant by getCode finds
     * two.
     */
    RequestPaid(4007),// 请求已支付
    NOT_EQUAL_PAY_PWD(4010),// 输入密码错误
    Request_Had_Send(4014),//该验证码已发生，请等待******秒后重试。
    PERMISSION(7001),// 权限不足
    NO_BIND_VEHICLE(10001),//没有绑定车辆
    NO_VERIFY(10002),//新车未认证
    PROCESSING_VERIFY(10003),//认证中
    LOAD_IS_CLOSED(10004),//助力模式已关闭
    ;
    private final int code;

    private ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
