package com.dalvadex.common.ui.widget.listener;

/**
 * Told each time the text of an AccountEditText or PasswordEditText has changed.
 */
public interface EditTextChangedListener {
    void onEditTextChanged();
}
