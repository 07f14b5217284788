/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls
 * (jpush/JPushReceiver, and HttpConfig.setDetectNetwork). Only the members the app uses.
 */
package com.litesuits.http.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    public static boolean isConnectedOrConnecting(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
