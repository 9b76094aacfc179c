/*
 * Platform screen that wires five buttons to one click handler: four call login, link, logout and
 * realNameAuth on the helper's platform module, and the fifth opens the payment form. All four
 * platform calls share one callback bound to login_result in onCreate.
 */
package com.renberex.demo.platform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dh.DALVADEXHelper;
import com.renberex.demo.BaseActivity;
import com.renberex.demo.DALVADEXCallback;
import com.renberex.test.R;

/**
 * Demo platform screen: its buttons call the platform, and the results show in login_result.
 */
public class PlatformActivity extends BaseActivity implements View.OnClickListener{

    private TextView loginResult;
    /**
     * Reused for every platform call below, so each result goes to the same view.
     */
    private DALVADEXCallback callback = new DALVADEXCallback();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.btn_link).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
        findViewById(R.id.realName_btn).setOnClickListener(this);
        findViewById(R.id.pay_btn).setOnClickListener(this);
        loginResult = findViewById(R.id.login_result);
        callback.setUILog(this, loginResult);
        // The helper is told of this activity's creation only after the views and the callback
        // binding are set up.
        DALVADEXHelper.getInstance().onCreate(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                DALVADEXHelper.getInstance().getPlatform().login(this, callback);
                break;
            case R.id.btn_link:
                DALVADEXHelper.getInstance().getPlatform().link(this, callback);
                break;
            case R.id.logout_btn:
                DALVADEXHelper.getInstance().getPlatform().logout(this, callback);
                break;
            case R.id.realName_btn:
                DALVADEXHelper.getInstance().getPlatform().realNameAuth(this, callback);
                break;
            case R.id.pay_btn:
                // Payment is not started here; PayActivity collects the order fields and calls pay
                // itself.
                startActivity(new Intent(this, PayActivity.class));
                break;
            default:
                break;
        }
    }
}
