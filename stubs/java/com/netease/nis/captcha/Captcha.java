/*
 * Stand-in for the NetEase captcha SDK (not served by a package registry), written for this
 * project from its callers. validate() shows a plain challenge dialog: a random four-digit code
 * to type in. The right code gives onValidate("true", token, "") with a new random token for the
 * server to check; a wrong code gives onValidate("false", "", "验证失败"); closing gives
 * onClose(USER_CLOSE).
 */
package com.netease.nis.captcha;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.UUID;

public class Captcha {

    public enum CloseType {
        USER_CLOSE, VERIFY_SUCCESS_CLOSE, TIP_CLOSE
    }

    private static final Captcha INSTANCE = new Captcha();
    private static final SecureRandom RANDOM = new SecureRandom();

    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        if (configuration.listener != null) {
            configuration.listener.onReady();
        }
        return this;
    }

    public void validate() {
        final CaptchaConfiguration conf = configuration;
        final CaptchaListener listener = conf.listener;
        final String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        Context context = conf.context;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        TextView challenge = new TextView(context);
        challenge.setText("请输入验证码：" + code);
        challenge.setTextSize(18);
        content.addView(challenge);
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("验证码");
        content.addView(input);

        new AlertDialog.Builder(context)
                .setTitle("安全验证")
                .setView(content)
                .setCancelable(false)
                .setPositiveButton("验证", (dialog, which) -> {
                    if (code.equals(input.getText().toString().trim())) {
                        listener.onValidate("true", conf.captchaId + ":" + UUID.randomUUID(), "");
                    } else {
                        listener.onValidate("false", "", "验证失败");
                    }
                })
                .setNegativeButton("关闭", (dialog, which) -> listener.onClose(CloseType.USER_CLOSE))
                .show();
    }
}
