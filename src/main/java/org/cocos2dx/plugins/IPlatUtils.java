/*
 * Declares the platform-utils contract that the activity and plugins share through one static
 * field. It covers lifecycle callbacks, plugin lookup and calls by name, key/value extend data,
 * device and platform ids, handing work to the GL or UI thread, notifications and SDK login hooks.
 * getInstance returns whatever a subclass stored in sInstance, and null before that, so callers
 * must not use it before the utils are initialised.
 */
package org.cocos2dx.plugins;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import org.json.JSONObject;

/**
 * What the game and the plugins reach through getInstance(): the one instance that
 * initAppliction set.
 */
public abstract class IPlatUtils {
    /**
     * Protected so that only subclasses can assign it; the last assignment wins and nothing here
     * clears it.
     */
    protected static IPlatUtils sInstance = null;

    public static IPlatUtils getInstance() {
        return sInstance;
    }

    /**
     * Takes Object rather than Application; AppActivity passes getApplication().
     */
    public abstract void initAppliction(Object app) throws Exception;

    public abstract void onCreate(Activity act);

    public abstract void onStart(Activity act);

    public abstract void onRestart(Activity act);

    public abstract void onResume(Activity act);

    public abstract void onPause(Activity act);

    public abstract void onStop(Activity act);

    public abstract void onDestroy(Activity act);

    public abstract void onNewIntent(Activity act, Intent newIntent);

    public abstract void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);

    public abstract void onConfigurationChanged(Configuration cfg);

    public abstract IPluginBase getModule(String strName);

    public abstract IPluginBase getPlatInstance();

    /**
     * Addresses the plugin by id and the method by name with boxed arguments, and gives back the
     * method's result as an Object.
     */
    public abstract Object callMethod(String pluginId, String name, Object... args);

    public abstract void setExtendData(String key, String value);

    public abstract String getExtendData(String key);

    public abstract void logEvent(String jsonStr);

    public abstract String getPlatformId();

    public abstract String getDeviceId();

    public abstract String getOldDeviceAccount();

    public abstract Activity getContext();

    public abstract View getContentView();

    public abstract void runOnGLThread(Runnable run);

    public abstract void runOnUiThread(Runnable run);

    public abstract void receiveNotification(String userInfo);

    public abstract void ReSdkInitCallback(CompleteCallback cbEnd);

    public abstract void CheckLogin(JSONObject platData, CompleteCallback cbLogin);

    public abstract boolean returnToLogin();
}
