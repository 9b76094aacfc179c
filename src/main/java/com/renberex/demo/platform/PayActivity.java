/*
 * Payment form: the pay button checks that the account id is filled, then doPay reads the fields,
 * adds defaults and fixed values, serialises the map to JSON and passes it with the shared
 * callback to the platform's pay. The callback is bound to appmessage_tv in onCreate, before any
 * click can reach doPay.
 */
package com.renberex.demo.platform;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.DALVADEXHelper;
import com.dh.framework.utils.DHJsonUtils;
import com.renberex.demo.BaseActivity;
import com.renberex.demo.DALVADEXCallback;
import com.renberex.test.R;

import java.util.HashMap;

/**
 * Demo payment form that collects order fields and hands them to the platform's pay as JSON.
 */
public class PayActivity extends BaseActivity {

    private TextView appmessage_tv;
    private EditText amount_edt;
    private EditText accountid_edt;
    private EditText account_edt;
    private EditText area_edt;
    private EditText role_edt;
    private EditText role_level_edt;
    private EditText proName_edt;
    private EditText memo_edt;
    private EditText proId_edt;
    private DALVADEXCallback callback = new DALVADEXCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        appmessage_tv = findViewById(R.id.appmessage_tv);
        amount_edt = findViewById(R.id.amount_edt);
        accountid_edt = findViewById(R.id.accountid_edt);
        account_edt = findViewById(R.id.account_edt);
        area_edt = findViewById(R.id.area_edt);
        role_edt = findViewById(R.id.role_edt);
        role_level_edt = findViewById(R.id.role_level_edt);
        proName_edt = findViewById(R.id.proName_edt);
        memo_edt = findViewById(R.id.memo_edt);
        proId_edt = findViewById(R.id.proId_edt);
        callback.setUILog(this, appmessage_tv);

        findViewById(R.id.pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = accountid_edt.getText().toString().trim();
                // Without a uid no order is built; the toast is the only feedback.
                if (TextUtils.isEmpty(uid)) {
                    Toast.makeText(PayActivity.this, "please set uid", Toast.LENGTH_LONG).show();
                    return;
                }
                doPay();
            }
        });

    }

    private void doPay(){
        // Capacity 11 matches the eleven keys put below; HashMap rounds it up to 16, whose 0.75
        // load threshold of 12 means no resize while filling.
        HashMap<String, String> hashMap = new HashMap<>(11);
        hashMap.put("uid", accountid_edt.getText().toString().trim());
        hashMap.put("proId", proId_edt.getText().toString().trim());
        // Numeric fields pass through formatIntString so an empty entry becomes "0"; the text is
        // not checked to be a number.
        hashMap.put("price", formatIntString(amount_edt.getText().toString().trim()));
        // proNum, rate and currency are constants, so each order is one unit in CNY at rate 1.
        hashMap.put("proNum", "1");
        hashMap.put("roleId", formatIntString(role_edt.getText().toString().trim()));
        hashMap.put("uname", accountid_edt.getText().toString().trim());
        hashMap.put("areaId", formatIntString(area_edt.getText().toString().trim()));
        hashMap.put("proName", proName_edt.getText().toString().trim());
        hashMap.put("rate", "1");
        hashMap.put("memo", memo_edt.getText().toString().trim());
        hashMap.put("currency", "CNY");
        String params = DHJsonUtils.toJson(hashMap);
        DALVADEXHelper.getInstance().getPlatform().pay(this, params, callback);
    }

    /**
     * Returns the input unless it is null or empty, in which case "0"; for example "" gives "0"
     * and "30" stays "30". Whitespace-only input is already trimmed to empty by the callers.
     */
    private String formatIntString(String originalInt){
        String result ="0";
        if(!TextUtils.isEmpty(originalInt)){
            result = originalInt;
        }
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
