/*
 * Stand-in for the XG push service, which can't be had here: registration gives this install a
 * device token of its own, and nothing is ever pushed.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {
    private static final String token = UUID.randomUUID().toString().replace("-", "");

    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onSuccess(token, 0);
    }
}
