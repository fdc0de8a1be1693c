/*
 * Creates the QQ SDK instance at application start from the QQ_APPID manifest meta-data, then
 * shares a link through it. The SDK listener's three outcomes become a fixed string for the
 * callback. ClassLoader supplies new instances through IClassLoader.
 */
package org.cocos2dx.plugins;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ share: a link with title, summary and image, to a friend or, with friendGroup 1, to Qzone.
 */
public class QQSharePlugin extends IPluginBase {
    public static final String TAG = "plat_qqshare";
    private Tencent tencent = null;

    @Override
    public void initAppliction(Application application) {
        try {
            // Without GET_META_DATA, metaData would be null; if the meta-data block is absent, the
            // call on it throws and the catch below leaves tencent null.
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            tencent = Tencent.createInstance(appInfo.metaData.getString("QQ_APPID"), application);
        } catch (Exception e) {
            Log.e(TAG, "qq sdk init failed!!!" + e.getMessage());
        }
    }

    /** The callback gets "ok", "cancel" or "failed". */
    public void share(int friendGroup, String title, String content, String imgPath, String targetUrl, final CompleteCallback callback) {
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgPath);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        // Any other value, such as 0, leaves the extra out, so the share goes to a friend only.
        if (friendGroup == 1)
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);

        // The share UI starts from the activity that IPlatUtils.getInstance().getContext()
        // returns, so the platform utils must be set up before share is called.
        tencent.shareToQQ(IPlatUtils.getInstance().getContext(), params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Each outcome calls the callback exactly once; the error detail goes only to the
                // log.
                callback.invoke("ok");
            }

            @Override
            public void onError(UiError error) {
                Log.e(TAG, "qq share failed: " + error.errorMessage);
                callback.invoke("failed");
            }

            @Override
            public void onCancel() {
                callback.invoke("cancel");
            }
        });
    }

    public static class ClassLoader implements IClassLoader {
        public IPluginBase newInstance() {
            return new QQSharePlugin();
        }
    }
}
