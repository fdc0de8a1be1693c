/*
 * Stand-in for Vivo's union SDK (sign-in and billing), which can't be had here. Sign-in signs one
 * local account in, or cancels when a test asks it to; billing answers unpaid unless a test's own
 * call sets paid.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class VivoUnionSDK {
    public static boolean cancelLogin = false;
    public static boolean paid = false;

    private static final String localOpenId = UUID.randomUUID().toString().replace("-", "");
    private static String appId = null;
    private static VivoAccountCallback accountCallback = null;

    public static void initSdk(Context context, String id, boolean isDebug) {
        appId = id;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (accountCallback == null)
            return;
        if (cancelLogin || appId == null)
            accountCallback.onVivoAccountLoginCancel();
        else
            accountCallback.onVivoAccountLogin("vivo player", localOpenId, UUID.randomUUID().toString());
    }

    public static void pay(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        callback.onVivoPayResult(payInfo.transNo, paid, paid ? "paid" : "unpaid");
    }
}
