/*
 * Main screen built on BaseActivity. It adds onDestroy forwarding to the helper and offers a
 * static method that reports a role record to the platform. The result callback calls that method
 * with "LOGIN_GAME" after login and "EXIT_GAME" on exit.
 */
package com.renberex.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dh.DALVADEXHelper;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;

import java.util.HashMap;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BaseActivity does not forward onDestroy, so this override is what sends it to the
        // helper.
        DALVADEXHelper.getInstance().onDestroy(this);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * 游戏角色信息上报
     */
    public static void setGameUserInfo(Activity activity, String eventType) {

        // Every value is a string. Only areaId comes from App's configuration, for example "1" by
        // default. The other values are fixed. The map is serialized to JSON, shown in a toast,
        // and then passed with eventType to the platform.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("areaId", "" + App.areaId);//区服编号
        map.put("areaName", "火烧赤壁");//区服名称
        map.put("roleId", "1000010000");//角色ID
        map.put("roleName", "MESS");//角色人物名称
        map.put("roleLevel", "1");//角色等级
        map.put("roleVipLevel", "0");//角色的VIP等级
        map.put("userGuild", "无");//角色的工会名称
        map.put("roleBalance", "0");//角色的游戏币
        // Seconds since the epoch, not milliseconds.
        map.put("roleCTime", "1514881870");// 角色创建时间(秒级时间戳)

        String dataJSON = DHJsonUtils.toJson(map);
        DHUIHelper.ShowToast(activity, "设置角色信息Tpye:" + eventType + "|Data:" + dataJSON);
        DALVADEXHelper.getInstance().getPlatform().setGameUserInfo(activity, eventType, dataJSON);
    }
}
