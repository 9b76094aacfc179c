/*
 * Screen that sends analytics events through the helper singleton's analysis module when its four
 * buttons are pressed. Every button reports under the same event type; only the pay button
 * attaches fields, and only the login button also shows a toast.
 */
package com.renberex.demo.analysis;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dh.DALVADEXHelper;
import com.renberex.demo.BaseActivity;
import com.renberex.test.R;

import java.util.HashMap;
import java.util.Map;

public class AnalysisActivity extends BaseActivity implements View.OnClickListener {


    private EditText et_uid;

    private int level = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);

        et_uid = findViewById(R.id.tv_uid);
        // Prefilled so the login toast has an id to show without typing.
        et_uid.setText("123456789");

        findViewById(R.id.track_customize_btn).setOnClickListener(this);
        findViewById(R.id.track_login_btn).setOnClickListener(this);
        findViewById(R.id.track_pay_btn).setOnClickListener(this);
        findViewById(R.id.track_level_up).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.track_customize_btn:
                trackEvent("kp30k6", new HashMap<String, Object>());
                break;
            case R.id.track_login_btn:
                trackEvent("kp30k6", new HashMap<String, Object>());
                // The toast text is the current uid field followed by a logged-in notice.
                Toast.makeText(AnalysisActivity.this, et_uid.getText().toString() + "已登录", Toast.LENGTH_SHORT).show();
                break;
            case R.id.track_pay_btn:
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("revenue", 100);
                map.put("currency", "USD");
                // Appending the millisecond clock gives each click a distinct order id of the form
                // Test followed by that number.
                map.put("orderId", "Test" + System.currentTimeMillis());
                DALVADEXHelper.getInstance().getAnalysis().trackEvent(this, "kp30k6", map);
                break;
            case R.id.track_level_up:
                trackEvent("kp30k6", new HashMap<String, Object>());
                break;
        }
    }

    /**
     * Shared call shape for the buttons without fields; the pay case makes the same call inline
     * with its map.
     */
    private void trackEvent(String eventtype, Map<String, Object> map) {
        DALVADEXHelper.getInstance().getAnalysis()
                .trackEvent(this, eventtype, map);
    }


}
