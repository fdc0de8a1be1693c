/*
 * Registers with the WeChat SDK at application start using the WX_APPID meta-data. It then builds
 * a media message from a local image file, an optional page url, a title and a description, and
 * sends it. The callback result comes right away from sendReq's return value, not from any later
 * answer from WeChat.
 */
package org.cocos2dx.plugins;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat share: a web page (with the image as its thumbnail) or, without a url, the image itself.
 */
public class WXShare extends IPluginBase {
    public static final String TAG = "plat_wxshare";
    private IWXAPI api = null;

    @Override
    public void initAppliction(Application application) {
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String appid = appInfo.metaData.getString("WX_APPID");
            // The true argument asks the SDK to check the app's signature.
            api = WXAPIFactory.createWXAPI(application, appid, true);
            // registerApp comes after createWXAPI; a failure at any step leaves api null, which
            // shareToWeiXin reports as "failed".
            api.registerApp(appid);
        } catch (Exception e) {
            Log.e(TAG, "wx sdk init failed!!!" + e.getMessage());
        }
    }

    /**
     * friendGroup 1 shares to the moments, anything else to a chat. The callback gets "ok" when
     * WeChat took the share, "failed" when it could not be handed over.
     */
    public void shareToWeiXin(int friendGroup, String filename, String url, String title, String desc, CompleteCallback callback) {
        WXMediaMessage msg = new WXMediaMessage();
        // A null or an empty url both count as no url, so filename is shared as a plain image by
        // its path.
        if (TextUtils.isEmpty(url)) {
            WXImageObject image = new WXImageObject();
            image.imagePath = filename;
            msg.mediaObject = image;
        } else {
            msg.mediaObject = new WXWebpageObject(url);
            Bitmap thumb = BitmapFactory.decodeFile(filename);
            // decodeFile returns null for a missing or unreadable file; the page is then shared
            // without a thumbnail.
            if (thumb != null)
                msg.setThumbImage(thumb);
        }
        msg.title = title;
        msg.description = desc;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags this request as its transaction.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = friendGroup == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // api is checked first, so after a failed init the result is "failed" and sendReq is never
        // called.
        callback.invoke(api != null && api.sendReq(req) ? "ok" : "failed");
    }

    public static class ClassLoader implements IClassLoader {
        public IPluginBase newInstance() {
            return new WXShare();
        }
    }
}
