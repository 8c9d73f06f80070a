/*
 * Holds app-wide constants: the package name, the database file name and version, the log tag, the
 * HTTP header name used for authorization, and two tables of category labels that are looked up by
 * index.
 */
package com.valnonor.haihai.util;

public interface IConstants {
    public final static String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String PACKAGE_NAME = "com.valnonor.haihai"; // 包名
	public static final String DATABASES_NAME = "haihai.db"; // 数据库名

    public static final int DATABASES_VERSION = 1; // 数据库版本号
    public static final String LOGTAG = "haihai";
    
    public static final String AUTH_HEADER = "Authorization";
    
    public static final String[] GROUPCATEGORY = {"", "校园大杂烩", "说方言找老乡", "情感树洞","大家帮帮忙", "品质生活",
    	"游戏学院", "运动广场", "音乐光影", "本命二次元", "苦逼专业", "星座交友", "八卦杂谈"};
    
    public static final String[] ACTIVITYCATEGORY = {"自习", "帮忙", "运动", "嗨歌", "约饭", "电影", "游戏", "其他"};
}
