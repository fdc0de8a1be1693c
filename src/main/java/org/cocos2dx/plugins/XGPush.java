/*
 * Registers with the XG push service when the application starts and keeps the returned token, an
 * empty string until registration succeeds. Local notifications are scheduled on a main-looper
 * Handler. When one fires, it posts a system notification whose tap relaunches the app with its
 * params under EXTRA_PARAMS, and AppActivity reads that extra and passes it on.
 * clearAllNotification drops both pending posts and shown notifications.
 */
package org.cocos2dx.plugins;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * Push: the token that the XG push service gives at registration, and local notifications that
 * reopen the game with their params, which then reach the registered handler.
 */
public class XGPush extends IPluginBase {
    public static final String TAG = "plat_xgpush";
    /** The launch intent of a local notification carries its params under this key. */
    public static final String EXTRA_PARAMS = "xgpush_params";
    /**
     * One channel id serves every notification; creating a channel whose id already exists makes
     * no duplicate.
     */
    private static final String CHANNEL_ID = "local_notification";

    /**
     * Bound to the main looper, so each delayed notification runs on the main thread and
     * notificationId is only changed there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application app;
    private String token = "";
    private CompleteCallback notificationHandler;
    /**
     * Incremented before use, so the first notification gets id 1.
     */
    private int notificationId = 0;

    @Override
    public void initAppliction(Application application) {
        app = application;
        XGPushManager.registerPush(application, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // String.valueOf turns a null data into the text "null".
                token = String.valueOf(data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.e(TAG, "xg push register failed: " + errCode + " " + msg);
            }
        });
    }

    public String getToken() {
        return token;
    }

    public void registerNotificationHandler(CompleteCallback callback) {
        // Only one handler is kept; a later registration replaces the earlier one.
        notificationHandler = callback;
    }

    public void receiveNotification(String userInfo) {
        // With no handler registered, the params are dropped, not queued.
        if (notificationHandler != null)
            notificationHandler.invoke(userInfo);
    }

    /** Shows body after itvl seconds; opening it starts the game with params. */
    public void localNotification(int itvl, final String body, final String params) {
        // The delay is itvl * 1000L milliseconds, computed as a long so that a large interval does
        // not overflow int: 3,000,000 s gives 3,000,000,000 ms. A zero interval posts at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                CharSequence label = app.getApplicationInfo().loadLabel(app.getPackageManager());
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_DEFAULT));

                // The fresh id serves both notify and the PendingIntent request code, so with
                // FLAG_UPDATE_CURRENT one notification's params never overwrite another's.
                int id = ++notificationId;
                // The package's launcher intent reopens the game, and its EXTRA_PARAMS is what
                // AppActivity reads.
                Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                intent.putExtra(EXTRA_PARAMS, params);
                Notification notification = new Notification.Builder(app, CHANNEL_ID)
                        .setSmallIcon(app.getApplicationInfo().icon)
                        .setContentTitle(label)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(app, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .build();
                manager.notify(id, notification);
            }
        }, itvl * 1000L);
    }

    /** Removes the notifications shown and those still waiting for their time. */
    public void clearAllNotification() {
        // A null token removes every Runnable and message this handler still holds, which drops
        // every notification not yet shown; cancelAll then removes those already shown.
        handler.removeCallbacksAndMessages(null);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static class ClassLoader implements IClassLoader {
        public IPluginBase newInstance() {
            return new XGPush();
        }
    }
}
