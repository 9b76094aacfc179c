package com.dalvadex.common.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input of the SMS verification code (CODE_LENGTH digits). Once all digits are in, the listener
 * gets the code through inputComplete; text with anything but digits goes to invalidContent.
 */
public class ChaptchachaEditText extends EditText {

    /** Digits of an SMS code. */
    private static final int CODE_LENGTH = 6;

    private InputCompleteListener inputCompleteListener;

    public ChaptchachaEditText(Context context) {
        super(context);
        init();
    }

    public ChaptchachaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCode(s.toString());
            }
        });
    }

    private void checkCode(String code) {
        if (inputCompleteListener == null || code.length() == 0) {
            return;
        }
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c < '0' || c > '9') {
                inputCompleteListener.invalidContent(code);
                return;
            }
        }
        if (code.length() == CODE_LENGTH) {
            inputCompleteListener.inputComplete(code);
        }
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    /**
     * Empties the field so a new code can be typed.
     */
    public void clearText() {
        setText("");
    }

    public interface InputCompleteListener {
        /** The text holds something that is not a digit. */
        void invalidContent(String content);

        /** All CODE_LENGTH digits were typed. */
        void inputComplete(String code);
    }
}
