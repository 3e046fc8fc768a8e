// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.kit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Small helpers. */
public class Kits {
    public static class Empty {
        public static boolean check(Object[] array) {
            return array == null || array.length == 0;
        }
    }

    public static class Date {
        public static String getYmdhm(long timeInMillis) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new java.util.Date(timeInMillis));
        }
    }

    public static class NetWork {
        @SuppressWarnings("deprecation")
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}
