/*
 * Keeps the account and token in the private nesun_login preferences. NesunHandler reads the token
 * on every request, so saving or removing it changes the next call's header.
 */
package com.telvelia.agent.provider;

import android.content.Context;
import android.content.SharedPreferences;

/** The login preferences: the signed-in account and its token. */
public class NesunSpManager {
    private static final String LOGIN_PREFS = "nesun_login";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_TOKEN = "token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLogin(Context context, String account, String token) {
        // apply() writes in the background, but the in-memory value is visible to getToken at
        // once.
        prefs(context).edit().putString(KEY_ACCOUNT, account).putString(KEY_TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        // Returns null when no login is saved, which NesunHandler treats as "send no token".
        return prefs(context).getString(KEY_TOKEN, null);
    }

    public static void removeLogin(Context context) {
        // clear() also removes any other key stored in nesun_login.
        prefs(context).edit().clear().apply();
    }
}
