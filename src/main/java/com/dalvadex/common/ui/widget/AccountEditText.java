/*
 * Both constructors run init, which keeps the field to one line and attaches one TextWatcher; only
 * that watcher's afterTextChanged acts, passing each change to the listener held in a field.
 */
package com.dalvadex.common.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;

/**
 * Input of an account name (account, phone number or e-mail) that tells a listener about every
 * change of its text.
 */
public class AccountEditText extends EditText {

    /**
     * Null until setEditTextChangedListener is called; changes made before then reach no listener.
     */
    private EditTextChangedListener editTextChangedListener;

    public AccountEditText(Context context) {
        super(context);
        init();
    }

    public AccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        // The watcher reads the field on every change, so a listener set later still hears later
        // edits.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editTextChangedListener != null) {
                    editTextChangedListener.onEditTextChanged();
                }
            }
        });
    }

    /**
     * A new listener replaces the previous one, and null stops the notices.
     */
    public void setEditTextChangedListener(EditTextChangedListener listener) {
        this.editTextChangedListener = listener;
    }
}
