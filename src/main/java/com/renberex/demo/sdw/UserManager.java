/*
 * Process-wide holder of the current user and a login flag, reached through a lazily created
 * singleton. init copies a given user and sets the flag; clearUserInfo resets both.
 */
package com.renberex.demo.sdw;

import android.content.Context;

import com.renberex.demo.utils.LOG;

/**
 * 用户管理类，记录用户登录信息、登录状态
 */

public class UserManager {
    private static final String TAG = UserManager.class.getSimpleName();

    private static UserManager instance = null;

    // 用户最新信息
    public UserInfo user = null;
    // 登录状态
    public Boolean isLogin = false;

    /**
     * Creates the instance on the first call; because the whole method is synchronized, concurrent
     * first calls still get the same object.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    private UserManager() {
        // empty
    }


    /**
     * 方法描述：加载用户信息
     *
     * @param context Context
     * @return void
     */
    public void init(Context context, UserInfo userinfo) {
        // A null userinfo leaves both the current user and isLogin unchanged.
        if (userinfo != null) {
            try {
                // A fresh object is filled field by field, so calling setters on the caller's
                // object later does not change the stored user.
                user = new UserInfo();
                user.setId(userinfo.getId());
                user.setToken(userinfo.getToken());

                user.setNick(userinfo.getNick());
                user.setSex(userinfo.getSex());
                user.setAvatar(userinfo.getAvatar());
                user.setCity(userinfo.getCity());
                user.setProvince(userinfo.getProvince());
                user.setBirthday(userinfo.getBirthday());
                user.setFl(userinfo.getFl());

                isLogin = true;
            } catch (Exception e) {
                e.printStackTrace();
                // If a copy step throws, isLogin becomes false but user keeps the partly filled
                // new object.
                isLogin = false;
                LOG.logE(TAG, "user初始化错误1：" + e.toString());
            }
        }
    }

    /**
     * 方法描述：清空用户信息
     *
     * @param context Context
     * @return void
     */
    public void clearUserInfo(Context context) {
        try {
            user = null;
            isLogin = false;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.logE(TAG, "清空用户信息错误：" + e.toString());
        }
    }
}
