/*
 * Lazily created singleton that scales coordinates between a fixed reference width of 367 and the
 * current width. It also stores university and gender filter strings in shared preferences under
 * the keys filterUniveristy and filterGender.
 */
package com.valnonor.haihai.module;

import android.content.Context;

import com.valnonor.haihai.util.MySharedPreference;

public class DynamicModule extends BaseModule {

    private static DynamicModule mInstance;
    private static int standardWidth=367;

    public static synchronized DynamicModule getInstance() {
        if (mInstance == null) {
            mInstance = new DynamicModule();
        }
        return mInstance;
    }

    private DynamicModule() {
    }

    /**
     * Show methods scale up by nowWidth/367 and upload methods invert that; e.g. x 100 at nowWidth
     * 734 shows as 200, and 200 uploads back as 100. X and Y use the same width ratio.
     */
    public float changeToShowX(float x,int nowWidth){
        return (float) (x*1.0*nowWidth/standardWidth);
    }
    public float changeToShowY(float y,int nowWidth){
        return (float) (y*1.0*nowWidth/standardWidth);
    }
    public float changeToUploadX(float x,int nowWidth){
        return (float) (x*1.0*standardWidth/nowWidth);
    }
    public float changeToUploadY(float y,int nowWidth){
        return (float) (y*1.0*standardWidth/nowWidth);
    }
    /**
     * Each call builds a new MySharedPreference; the key spelling filterUniveristy must match the
     * one the getter reads.
     */
    public void setSharedfilterUniveristy(Context context, String univeristy) {

        MySharedPreference mySharedPreference = new MySharedPreference(context);
        mySharedPreference.setKeyStr("filterUniveristy", univeristy);
    }

    public String getSharedfilterUniveristy(Context context) {

        MySharedPreference mySharedPreference = new MySharedPreference(context);
        String str = mySharedPreference.getKeyStr("filterUniveristy");

        return str;
    }

    public void setSharedfilterGender(Context context, String  gender) {

        MySharedPreference mySharedPreference = new MySharedPreference(context);
        mySharedPreference.setKeyStr("filterGender", gender);
    }

    public String getSharedfilterGender(Context context) {

        MySharedPreference mySharedPreference = new MySharedPreference(context);
        String  str = mySharedPreference.getKeyStr("filterGender");

        return str;
    }


    }
