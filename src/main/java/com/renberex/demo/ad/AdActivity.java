/*
 * Screen that reads a placement id from a text field and asks the platform's ad module whether an
 * ad can play for it. Each of three buttons routes through onClick to playAd with a fixed ad type,
 * and the request goes through the helper singleton with this activity as context.
 */
package com.renberex.demo.ad;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dh.DALVADEXHelper;
import com.dh.callback.IDHSDKCallback;
import com.renberex.demo.BaseActivity;
import com.renberex.test.R;

public class AdActivity extends BaseActivity implements View.OnClickListener{

    private EditText mPlacement_idEdit;

    private TextView adResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        findViewById(R.id.reward_btn).setOnClickListener(this);
        findViewById(R.id.offwall_btn).setOnClickListener(this);
        findViewById(R.id.normal_btn).setOnClickListener(this);
        mPlacement_idEdit = findViewById(R.id.placement_id_edit);
        adResult = findViewById(R.id.ad_result);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed on every click, so an edit takes effect immediately; an empty field is
        // passed on as an empty string.
        String placement_id = mPlacement_idEdit.getText().toString().trim();
        // ad type: 0 = normal, 1 = reward, 2 = offerwall
        switch (v.getId()) {
            case R.id.reward_btn:
                playAd(placement_id, 1);
                break;
            case R.id.offwall_btn:
                playAd(placement_id, 2);
                break;
            case R.id.normal_btn:
                playAd(placement_id, 0);
                break;
        }
    }

    /**
     * ad_type is passed through unchanged; the meaning of 0, 1 and 2 is fixed by the click switch.
     */
    private void playAd(String placement_id, int ad_type) {
        DALVADEXHelper.getInstance().getAd().couldPlayAd(this, placement_id, ad_type, new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String resultData) {
            }
        });
    }
}
