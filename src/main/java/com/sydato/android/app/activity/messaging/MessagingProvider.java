/*
 * Supplies a new MessagingFragment when the URI launcher's fragment resolver asks this provider
 * for one.
 */
package com.sydato.android.app.activity.messaging;

import android.support.v4.app.Fragment;

import com.sydato.android.controller.urilauncher.FragmentResolver;

public class MessagingProvider extends FragmentResolver.BaseProvider {
    @Override
    protected Fragment makeFragment() {
        return new MessagingFragment();
    }
}
