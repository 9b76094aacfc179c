/*
 * Base activity that forwards lifecycle, activity-result, new-intent, configuration and back-press
 * callbacks to the DALVADEXHelper singleton. Each call comes after the superclass call. onDestroy
 * is not forwarded here. Subclasses that override these methods must call super to keep the
 * forwarding.
 */
package com.renberex.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dh.DALVADEXHelper;

/**
 * 所有activity的基类
 *
 *
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DALVADEXHelper.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DALVADEXHelper.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DALVADEXHelper.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DALVADEXHelper.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DALVADEXHelper.getInstance().onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are passed through unchanged, along with the result intent.
        DALVADEXHelper.getInstance().onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DALVADEXHelper.getInstance().onNewIntent(this,intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DALVADEXHelper.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which by default finishes a plain Activity, so the
        // helper is told only after the finish was requested.
        DALVADEXHelper.getInstance().onBackPressed(this);
    }

    
}
