/*
 * Implemented by screens; getSignInText supplies the message a sign-in prompt shows.
 */
package com.sydato.android.app.activity;

/**
 * A screen that can say why signing in is worth it, for the sign-in prompts shown over it.
 */
public interface SignInProvider {
    String getSignInText();
}
