/*
 * Singleton that keeps the signed-in account: login strings (uid, phone, pwd, token) in shared
 * preferences, and the user row in a local user-db database reached through the generated DAO
 * classes. Database reads look a row up by _id, and getUser and the update methods take that id
 * from the stored uid, so setSharedUserId must run before they can find the row. saveHXUser pulls
 * another user's profile from the server and caches it as an HXUser contact. The stored token and
 * uid feed the API calls here and in EventModule.
 */
package com.valnonor.haihai.module;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.data.database.DaoMaster;
import com.valnonor.haihai.data.database.DaoSession;
import com.valnonor.haihai.data.database.UserDao;
import com.valnonor.haihai.hx.SaveUserToDBEvent;
import com.valnonor.haihai.hx.data.HXUser;
import com.valnonor.haihai.hx.data.HXUserDao;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.MySharedPreference;
import com.ypy.eventbus.EventBus;

public class UserModule extends BaseModule {


    private static UserModule mInstance;

    /**
     * Every database method reopens the helper and reassigns db and the DAO fields, so they always
     * hold whatever the last call opened; each call closes its helper when done.
     */
    private static  SQLiteDatabase db ;
    private   DaoMaster daoMaster ;
    private   DaoSession daoSession;
    private  UserDao userDao;

    private UserModule() {
    }

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public static synchronized UserModule getInstance() {
        if (mInstance == null) {
            mInstance = new UserModule();
        }
        return mInstance;
    }

    /**
     * True only when HXUserDao already holds a contact under this username; no network call is
     * made.
     */
    public boolean checkMsgUser(Context mcontext,  String username){
        HXUser user=HXUserDao.getInstance(mcontext).getHXUser(username);
        if(user!=null)
            return true;
        else
            return false;
    }

    /**
     * Asynchronous: returns at once, and the contact is saved later in onSuccess, after which a
     * SaveUserToDBEvent is posted on the default EventBus so listeners can refresh.
     */
    public void saveHXUser(final Context mcontext,String uid){
        Log.d("tag","uid "+uid);
        UserApiClient.getInstance().getUserById(getSharedUserToken(mcontext),uid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.d("tag","onSuccess"+content);
                DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(content);
                // Nothing is saved or posted unless the code string is exactly "200" and data is
                // non-null.
                if (dataJsonResult.getCode().equals("200")) {
                    if (dataJsonResult.getData() != null) {
                        JSONObject userData= dataJsonResult.getData().getJSONObject("user");
                        // The user object is mapped to User first and then copied field by field:
                        // avatar, id as eid, and username as nickname.
                        User mUser = JsonHelper.parseData(userData, User.class);
                        HXUser contact=new HXUser();
                        contact.setAvatar(mUser.getAvatar());
                        contact.setEid(mUser.getId());
                        // The contact username is the server id prefixed with haihai-, e.g. id 42
                        // becomes haihai-42; checkMsgUser must be queried with that prefixed form
                        // to find it.
                        contact.setUsername("haihai-"+mUser.getId());
                        contact.setNickname(mUser.getUsername());
                        HXUserDao.getInstance(mcontext).saveContact(contact);
                        SaveUserToDBEvent saveUserToDBEvent=new SaveUserToDBEvent();
                        EventBus.getDefault().post(saveUserToDBEvent);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Failures are only logged; no contact is written and no event is posted.
                Log.d("tag","error"+content);
            }
        });
    }

    public void insertUser(User user,Context mcontext){
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mcontext, "user-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        userDao = daoSession.getUserDao();

        // deleteAll runs first, so the table holds at most one user, the one inserted last.
        userDao.deleteAll();
        userDao.insert(user);
        Log.d("DaoExample", "Inserted new note, ID: " + user.getId());
        helper.close();

    }

    /**
     * Reads the row whose _id equals uid; returns null when no row matches, otherwise the entity
     * read from column offset 0.
     */
    public User getUserById(Context mcontext,String uid) {

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mcontext, "user-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        userDao = daoSession.getUserDao();

        Cursor cursor = db.query(userDao.getTablename(), userDao.getAllColumns(), "_id = ?", new String[]{uid}, null, null, null);
        User user= null;
        if (cursor != null) {
            Log.d("tag",cursor.getCount()+"");
            // On an empty cursor moveToFirst fails, so the count check below returns null before
            // readEntity could read from an invalid position.
            cursor.moveToFirst();

            if (cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
                // The early return closes both cursor and helper itself, because it skips the
                // closes at the end.
                cursor.close();
                helper.close();
                return user;
            } else {
                user = userDao.readEntity(cursor, 0);
                if(user!=null)
                    Log.d("tag", "name " + user.getUsername());
            }
            cursor.close();
        }
        helper.close();
        return user;
    }

    public User getUser(Context mcontext) {

            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mcontext, "user-db", null);
            db = helper.getWritableDatabase();
            daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession();
            userDao = daoSession.getUserDao();

            // Same lookup as getUserById with the id taken from the stored uid; because insertUser
            // keeps one row, this finds it only when that row's _id equals the stored uid.
            Cursor cursor = db.query(userDao.getTablename(), userDao.getAllColumns(), "_id = ?", new String[]{getSharedUserId(mcontext)}, null, null, null);
            User user= null;
            if (cursor != null) {
                Log.d("tag",cursor.getCount()+"");
                cursor.moveToFirst();

                if (cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
                    cursor.close();
                    helper.close();
                    return user;
                } else {
                    user = userDao.readEntity(cursor, 0);
                    if(user!=null)
                        Log.d("tag", "name " + user.getUsername());
                }
                cursor.close();
            }
            helper.close();
            return user;
    }

    /**
     * Updates only the row whose _id is the stored uid; if none matches, the statement changes
     * nothing and raises no error.
     */
    public void updateUsername(Context mcontext,String username) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mcontext, "user-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        userDao = daoSession.getUserDao();
        // values are bound as arguments so quotes in them cannot break the statement
        String sql ="update " + userDao.getTablename() + " set username = ? where _id = ?";
        Log.d("tag", sql);
        db.execSQL(sql, new Object[]{username, getSharedUserId(mcontext)});
        helper.close();
    }

    /**
     * Same rule as updateUsername, applied to the avatar column.
     */
    public void updateUserAvatar(Context mcontext,String avatar) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mcontext, "user-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        userDao = daoSession.getUserDao();
        // values are bound as arguments so quotes in them cannot break the statement
        String sql ="update " + userDao.getTablename() + " set avatar = ? where _id = ?";
        Log.d("tag", sql);
        db.execSQL(sql, new Object[]{avatar, getSharedUserId(mcontext)});
        helper.close();
    }

    /**
     * Each accessor creates a fresh MySharedPreference and reads or writes one string key; setter
     * and getter must use the same key, here uid.
     */
    public void setSharedUserId(Context context, String userId) {

        MySharedPreference mySharedPreference = new MySharedPreference(context);
        mySharedPreference.setKeyStr("uid", userId);
    }

    public void setSharedUserPhone(Context context, String phone) {

        MySharedPreference mySharedPreference = new MySharedPreference(context);
        mySharedPreference.setKeyStr("phone", phone);
    }

    public String getSharedUserPhone(Context context) {

        MySharedPreference mySharedPreference = new MySharedPreference(context);
        String phone = mySharedPreference.getKeyStr("phone");

        return phone;
    }

    public String getSharedPwd(Context context) {

        MySharedPreference mySharedPreference = new MySharedPreference(context);
        String str = mySharedPreference.getKeyStr("pwd");

        return str;
    }

    public void setSharedPwd(Context context, String pwd) {

        MySharedPreference mySharedPreference = new MySharedPreference(context);
        mySharedPreference.setKeyStr("pwd", pwd);
    }

    public String getSharedUserId(Context context) {

        MySharedPreference mySharedPreference = new MySharedPreference(context);
        String userId = mySharedPreference.getKeyStr("uid");

        return userId;
    }

    public void setSharedUserToken(Context context, String userToken) {

        MySharedPreference mySharedPreference = new MySharedPreference(context);
        mySharedPreference.setKeyStr("token", userToken);
    }

    /**
     * The token read here is the one that saveHXUser and EventModule's fetches send with their
     * requests.
     */
    public String getSharedUserToken(Context context) {

        MySharedPreference mySharedPreference = new MySharedPreference(context);
        String userToken = mySharedPreference.getKeyStr("token");

        return userToken;
    }

}
