package com.dalvadex.common.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

/**
 * Password input: the text is masked, and a listener hears about every change of it.
 */
public class PasswordEditText extends AccountEditText {

    public PasswordEditText(Context context) {
        super(context);
        mask();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask();
    }

    private void mask() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
