/*
 * No-op base for TextWatcher; a subclass that needs only afterTextChanged overrides that one and
 * inherits empty beforeTextChanged and onTextChanged.
 */
package com.sydato.android.discoverycontainer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher that ignores every change; subclasses override the callbacks they need.
 */
public abstract class EmptyTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
