package com.valnonor.haihai.lib.http.client.result;

/**
 * The envelope of every server answer: code ("200" on success), message and moreInfo (texts for
 * the user).
 */
public class Result {

    protected String code;
    protected String message;
    protected String moreInfo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message=" + message + ", moreInfo=" + moreInfo + "}";
    }
}
