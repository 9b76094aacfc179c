/*
 * Keeps a short list of recently used accounts in the UserInfo table, and a single login-result
 * string in shared preferences. getInstance hands out one store, whose FinalDb is opened by the
 * first getDb call and reused after that. saveUser reads the recent list, clears the table and
 * rewrites at most MAX_SAVED_USERS rows, with the new account first. The login-result helpers work
 * only on the "loginResult" preference key.
 */
package com.dalvadex.login.common.db;

import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.db.entities.UserInfo;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

public final class UserInfoStore{

    /**
     * This cap on stored accounts is used both in the LIMIT clauses and when saveUser rewrites the
     * table.
     */
    private static final int MAX_SAVED_USERS = 5;

    private static UserInfoStore instance;

    public static UserInfoStore getInstance() {
        if (instance == null) {
            instance = new UserInfoStore();
        }
        return instance;
    }

    private FinalDb db;

    /**
     * The database is opened with the context of the first call; once db is set, later contexts
     * are ignored.
     */
    public final FinalDb getDb(Context context) {
        if (db == null) {
            db = UserDatabase.openDatabase(context);
        }
        return db;
    }

    public final boolean saveUser(Context context, UserInfo userInfo) {
        if (context != null && userInfo != null) {
            // Only login types 1, 901 and 902 are kept in the history; any other type is logged
            // and the method returns false.
            if (userInfo.getLoginType() == 1 || userInfo.getLoginType() == 901 || userInfo.getLoginType() == 902) {
                FinalDb userdb = getDb(context);
                List<UserInfo> users = getRecentUsers(context);

                boolean result = false;

                if (users != null && users.size() > 0) {

                    // Every row is deleted before the table is rewritten from the in-memory list,
                    // so any account outside the first saveusercount entries is gone afterwards.
                    deleteAllUsers(context);

                    // A stored entry with the same uid is removed so that the account appears only
                    // once, at the front of the list.
                    for (UserInfo info : users) {
                        if (info.getUid().equals(userInfo.getUid())) {
                            users.remove(info);
                            break;
                        }
                    }

                    users.add(0, userInfo);

                    // At most five entries are written. Example: five stored accounts plus a new
                    // uid make six in the list, and the sixth, oldest entry is not written back.
                    // Re-saving an account that is already stored keeps the count at five.
                    int saveusercount = MAX_SAVED_USERS;
                    if (users.size() <= MAX_SAVED_USERS){
                        saveusercount = users.size();
                    }

                    int resultCount = 0;

                    for (int i = 0; i < saveusercount; i++) {

                        boolean r = userdb.addOrUpdate(users.get(i));
                        if (r){
                            resultCount++;
                        }
                    }

                    // The result is true only if every write succeeded.
                    result = (resultCount == saveusercount);
                } else {
                    result = userdb.addOrUpdate(userInfo);
                }

                Log.e("userinfo add result " + result);
                return result;
            }
            else
            {
                Log.d("历史账号不保存当前账号类型 : "+ userInfo.getLoginType());
            }
        } else {
            Log.e("userinfo is null or Context is null");
        }

        return false;
    }


    public final List<UserInfo> getRecentUsers(Context context) {
        List<UserInfo> users = null;
        if (context != null) {
            // The LIMIT is appended to the order clause, which gives the five rows with the latest
            // time. The method returns null when context is null.
            users = getDb(context).findAll(UserInfo.class, "time DESC LIMIT " + MAX_SAVED_USERS);
        } else {
            Log.e("Context is null");
        }

        return users;
    }

    public final UserInfo getUserById(Context context, String uid) {
        UserInfo user = null;
        if (context != null) {
            user = getDb(context).findById(uid, UserInfo.class);
        } else {
            Log.e("Context is null");
        }
        return user;
    }


    private void trimOldUsers(Context context) {
        if (context != null) {
            // In SQLite, LIMIT 5,-1 skips the five newest rows and returns all the rest; each of
            // those rows is then deleted by uid.
            List<UserInfo> userInfo = getDb(context).findAll(UserInfo.class, "time DESC LIMIT " + MAX_SAVED_USERS + ",-1");
            if (userInfo != null && userInfo.size() > 0) {
                for (UserInfo user : userInfo) {
                    deleteUser(context, user.getUid());
                }
            }
        } else {
            Log.e("Context is null");
        }
    }


    public final void deleteUser(Context context, String uid) {
        if (context != null && !TextUtils.isEmpty(uid)) {
            getDb(context).deleteById(UserInfo.class, uid);
        } else {
            Log.e("Context is null or uid is null");
        }
    }

    public final void deleteAllUsers(Context context) {
        if (context != null) {
            getDb(context).deleteAll(UserInfo.class);
        } else {
            Log.e("Context is null");
        }

    }

    /**
     * If the parsed JSON has a "userinfo" value, that value is replaced by its string form before
     * saving. Any parse error, or a missing key, falls back to saving the input unchanged.
     */
    private static boolean saveLoginResult(Context ctx, String result) {

        try {
            JSONObject jobj = DHJsonUtils.fromJson(result);
            if (jobj.has("userinfo")) {
                try {
                    Object userInfoObj = jobj.get("userinfo");
                    if (userInfoObj != null) {
                        String userInfoStr = userInfoObj.toString();
                        jobj.remove("userinfo");
                        jobj.put("userinfo", userInfoStr);
                        Log.d("save current login info: " + jobj.toString());
                        return DHSPUtils.getInstance(ctx).setString("loginResult", jobj.toString());
                    }
                }
                catch (Exception e) {
                    Log.d(e.toString());
                }
            }
        }
        catch (Exception e)
        {
            Log.d(e.toString());
        }

        return DHSPUtils.getInstance(ctx).setString("loginResult", result);
    }

    private static String getLastLoginResult(Context ctx) {
        // Returns an empty string when nothing has been stored.
        String lastlogin = DHSPUtils.getInstance(ctx).getString("loginResult", "");
        Log.d("query last login info: " + lastlogin);
        return lastlogin;
    }

    private static boolean clearLoginResult(Context ctx) {
        // Clearing saves an empty string, which yields no "userinfo" key and so is written as is.
        return saveLoginResult(ctx, "");
    }
}
