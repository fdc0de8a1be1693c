/*
 * Connects the plugin layer to the vivo union SDK for setup, login and payment. onCreate reads the
 * app id and debug flag from manifest meta-data, starts the SDK and registers the account
 * listener. It must run first, because login and payment use the context from the static utils it
 * sets. loginUseSdk and the JSON showPayView only store the caller's callback and start an SDK
 * call; results arrive later in the two anonymous listeners, which turn them into strings or JSON
 * for the stored callbacks. The openId from a successful login is kept and sent with each later
 * payment.
 */
package org.cocos2dx.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;

public class Vivo extends IPlatBase {
    public static final String TAG = "plat_vivo";
    /**
     * Static, so every Vivo instance shares it; it stays null until onCreate runs.
     */
    private static IPlatUtils utils = null;

    private String openId = "";
    private String appid = "";
    private CompleteCallback payCallback;
    private boolean isDebug;
    @Override
    public void initAppliction(Application application) {
    }

    @Override
    public void onCreate(Activity act) {
        try {
            // With no meta-data bundle this throws; the catch only logs, so appid keeps its
            // earlier value and the code after the try still registers the account listener.
            ApplicationInfo appInfo = act.getApplication().getPackageManager().getApplicationInfo(act.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            appid = appInfo.metaData.getString("VIVO_APPID");
            isDebug = appInfo.metaData.getBoolean("VIVO_DEBUG", false);
            VivoUnionSDK.initSdk(act.getApplication(), appid, isDebug);
            Log.e(TAG, "vivo sdk init success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "vivo sdk init failed!!!" + e.getMessage());
        }

        utils = IPlatUtils.getInstance();
        VivoUnionSDK.registerAccountCallback(utils.getContext(), mVivoAccountCallback);
    }

    @Override
    public void showPayView(int type, String billno, String title, String desc, int price, String spext, CompleteCallback cbEnd) {
    }

    public void showPayView(JSONObject json, CompleteCallback cbEnd){
        Log.e(TAG, "vivo showPayView");
        // Stored before parsing so that both the catch below and the later SDK result report
        // through it.
        payCallback = cbEnd;
        try {
            String orderId = json.getString("orderId");
            JSONObject argvPay = json.getJSONObject("argvPay");

            int price = argvPay.getInt("price");
            String waresname = argvPay.getString("waresname");
            int waresid = argvPay.getInt("waresid");

            String accessKey = argvPay.getString("accessKey");
            String orderNumber = argvPay.getString("orderNumber");

            // The same name fills the first two fields, and the price is multiplied by 100 before
            // it becomes a string, so a price of 6 is sent as "600".
            VivoPayInfo mVivoPayInfo = new VivoPayInfo(waresname, waresname, price*100 + "", accessKey, appid, orderNumber, openId);

            if(isDebug){
                Log.e(TAG, "vivo pay, waresname: " + waresname);
                Log.e(TAG, "vivo pay, price: " + price);
                Log.e(TAG, "vivo pay, appid: " + appid);
                Log.e(TAG, "vivo pay, orderNumber: " + orderNumber);
                Log.e(TAG, "vivo pay, openId: " + openId);
            }
            VivoUnionSDK.pay(utils.getContext(), mVivoPayInfo, mVivoPayCallback);
        }catch(Exception e){
            Log.e(TAG, "vivo showPayView failed: " + e.getMessage());
            e.printStackTrace();
            // A parsing or SDK-call failure reports "error", which is distinct from the "failed"
            // sent for a declined payment.
            payCallback.invoke("error");
        }
    }

    @Override
    public void loginUseSdk(CompleteCallback cbLogin, CompleteCallback cbLogout) {
        Log.e(TAG, "vivo sdk login");
        cb_login = cbLogin;
        cb_logout = cbLogout;
        VivoUnionSDK.login(utils.getContext());
    }

    @Override
    public void onDestroy(Activity act) {
        super.onDestroy(act);
    }

    private CompleteCallback cb_login;
    private CompleteCallback cb_logout;
    private VivoAccountCallback mVivoAccountCallback = new VivoAccountCallback() {

        @Override
        public void onVivoAccountLogin(String nickname, String openid, String authtoken) {
            Log.e(TAG, "vivo login success");
            // Kept for later payments; the login callback gets JSON with ret "1", the open id as
            // userId and the auth token as retCode.
            openId = openid;
            if (cb_login != null)
                cb_login.invokeJson("{\"ret\":\"1\",\"userId\":\"" + openid + "\",\"retCode\":\"" + authtoken + "\"}");
        }

        @Override
        public void onVivoAccountLoginCancel() {
            if (cb_login != null)
                cb_login.invokeJson("{\"ret\":\"0\",\"errinfo\":\"cancel\"}");
        }

        @Override
        public void onVivoAccountLogout(int i) {

        }
    };


    private VivoPayCallback mVivoPayCallback = new VivoPayCallback() {
        @Override
        public void onVivoPayResult(String transNo, boolean success, String msg) {
            Log.e(TAG, "vivo showPayView callback: " + transNo + "--" + success + "--" + msg);
            if(success){
                payCallback.invoke("ok");
            } else {
                payCallback.invoke("failed");
            }
        }
    };

    /**
     * Creates a new Vivo on each call.
     */
    public static class ClassLoader implements IClassLoader {
        public IPluginBase newInstance() {
            return new Vivo();
        }
    }
}
