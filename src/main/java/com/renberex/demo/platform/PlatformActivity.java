package com.renberex.demo.platform;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dh.DALVADEXHelper;
import com.renberex.demo.BaseActivity;
import com.renberex.test.R;

/**
 * Demo platform screen; clicks are registered but onClick does nothing.
 */
public class PlatformActivity extends BaseActivity implements View.OnClickListener{

    private TextView loginResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.btn_link).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
        findViewById(R.id.realName_btn).setOnClickListener(this);
        findViewById(R.id.pay_btn).setOnClickListener(this);
        loginResult = (TextView) findViewById(R.id.login_result);
        // The SDK is given this activity after the views are set up.
        DALVADEXHelper.getInstance().onCreate(this);
    }


    @Override
    public void onClick(View v) {
    }
}
