/*
 * Exposes platform SDK operations to Lua scripts, which pass callbacks as integer Lua function ids
 * rather than Java objects. Each id is wrapped in a LuaFunctor, a CompleteCallback that retains
 * the Lua function when built, calls it with the callback's string data on the GL thread when run,
 * and releases it when finalized or after a one-shot call. Most methods only wrap ids and delegate
 * to the PlatUtils superclass, while the social, ad and share methods invoke plugin methods by
 * name and print any exception. An id of 0 means no callback: nothing is retained and running the
 * functor does nothing.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.plugins.CompleteCallback;
import org.cocos2dx.plugins.IPlatBase;
import org.cocos2dx.plugins.IPlatUtils;

public class PlatUtilsForLua extends PlatUtils {
    /**
     * Holds one Lua function id; funcId is reset to 0 once the function has been released, so
     * neither run nor finalize touches it again.
     */
    public static class LuaFunctor extends CompleteCallback{
        private int funcId = 0;
        /**
         * When true, the first run releases the Lua function right after calling it, and any later
         * run does nothing.
         */
        private boolean callOnce = false;
        /**
         * Both constructors must run on the GL thread, because retainLuaFunction only retains
         * there; elsewhere it just logs an error while funcId is still kept.
         */
        public LuaFunctor(int id){
            funcId = id;
            if(funcId != 0){
                ((PlatUtilsForLua)IPlatUtils.getInstance()).retainLuaFunction(id);
            }
        }

        public LuaFunctor(int id, boolean once){
            funcId = id;
            callOnce = once;
            if(funcId != 0){
                ((PlatUtilsForLua)IPlatUtils.getInstance()).retainLuaFunction(id);
            }
        }

        /**
         * Called on the garbage collector's finalizer thread, which is why releaseLuaFunction
         * queues its work on the GL thread instead of calling the bridge directly. A one-shot
         * functor that has already run has funcId 0 and skips this, so its function is not
         * released twice.
         */
        @Override
        public void finalize(){
            if(funcId != 0){
                ((PlatUtilsForLua)IPlatUtils.getInstance()).releaseLuaFunction(funcId);
                funcId = 0;
            }
        }

        @Override
        public void run() {
            // data is the inherited CompleteCallback field, passed through as the Lua argument;
            // the call is queued, so run returns before Lua sees it. Example: a functor built with
            // (5, true) calls function 5 once, queues its release and sets funcId to 0, so a
            // second run is a no-op.
            if(funcId != 0){
                ((PlatUtilsForLua)IPlatUtils.getInstance()).callLuaFunctionWithString(funcId, data, callOnce);
                if(callOnce){
                    funcId = 0;
                }
            }
        }
    }

    private static final String TAG = "PlatUtilsForLua";

    /**
     * Queues the call on the GL thread and returns 0 at once, so the result says nothing about
     * whether the Lua call worked. When a release is requested, it runs in the same queued task
     * right after the call, so the function is still alive when invoked.
     */
    public int callLuaFunctionWithString(final int luaFunctionId, final String value, final boolean relaseImmediately){
        runOnGLThread(new Runnable(){
            public void run(){
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, value);
                if(relaseImmediately){
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                }
            }
        });
        return 0;
    }

    /**
     * Calls a Lua global function by name on the GL thread; no retain or release is needed because
     * no function id is held.
     */
    public int callLuaGlobalFunctionWithString(final String luaFunctionName, final String value){
        runOnGLThread(new Runnable(){
            public void run(){
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
            }
        });
        return 0;
    }

    /**
     * Unlike call and release, this is not queued: it returns the bridge's result only when
     * already on the GL thread, and 0 with an error log anywhere else.
     */
    public int retainLuaFunction(final int luaFunctionId) {
        int result = 0;
        if (isGLThread()) {
            result = Cocos2dxLuaJavaBridge.retainLuaFunction(luaFunctionId);
        } else {
            Log.e(TAG, "not match operation in GL thread");
        }
        return result;
    }

    /**
     * Queued so it can be called from any thread, including the finalizer thread; it always
     * returns 0.
     */
    public int releaseLuaFunction(final int luaFunctionId) {
        runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
            }
        });

        return 0;
    }

    /**
     * Each wrapper below turns Lua ids into functors with the one-argument constructor, so their
     * Lua functions stay retained until the functor is garbage collected, however many times the
     * SDK runs them.
     */
    public void ReSdkInitCallback(int icbEnd){
        LuaFunctor cbEnd = new LuaFunctor(icbEnd);
        super.ReSdkInitCallback(cbEnd);
    }

    public void setSdkInitCallback(int icbEnd) {
        LuaFunctor cbEnd = new LuaFunctor(icbEnd);
        super.setSdkInitCallback(cbEnd);
    }

    public void registerNotificationHandler(int handler) {
        LuaFunctor cb = new LuaFunctor(handler);
        super.registerNotificationHandler(cb);
    }

    public void bindAccount(String bindAcc, String bindPass, int callback) {
        LuaFunctor cbEnd = new LuaFunctor(callback);
        super.bindAccount(bindAcc, bindPass, cbEnd);
    }


    /**
     * Login and logout get separate functors, each retaining its own id; passing 0 for either
     * gives a functor that never calls Lua. The boolean comes straight from the superclass.
     */
    public boolean login(int loginType, int callbackLogin, int callbackLogout) {
        LuaFunctor cbLogin = new LuaFunctor(callbackLogin);
        LuaFunctor cbLogout = new LuaFunctor(callbackLogout);
        return super.login(loginType, cbLogin, cbLogout);
    }

    public void bindAccountLogin(String bindAcc, String bindPass, int callbackLogin, int callbackLogout){
        LuaFunctor cbLogin = new LuaFunctor(callbackLogin);
        LuaFunctor cbLogout = new LuaFunctor(callbackLogout);
        super.bindAccountLogin(bindAcc, bindPass, cbLogin, cbLogout);
    }

    public void createAccount(String bindAcc, String bindPass, int callbackLogin, int callbackLogout){
        LuaFunctor cbLogin = new LuaFunctor(callbackLogin);
        LuaFunctor cbLogout = new LuaFunctor(callbackLogout);
        super.createAccount(bindAcc, bindPass, cbLogin, cbLogout);
    }

    public void removeAccHistory(String gameid, int callback) {
        Log.v("PlatUtilsForLua","removeAccHistory"+gameid);
    
        LuaFunctor cbEnd = new LuaFunctor(callback);
        super.removeAccHistory(gameid, cbEnd);
    }

    public void showPayView(String pluginId, int amount, String productId, String productName, String roleId, int serverId, String jsonExt, int icbEnd){
        LuaFunctor cbEnd = new LuaFunctor(icbEnd);
        super.showPayView(pluginId, amount, productId, productName, roleId, serverId, jsonExt, cbEnd);
    }


    public boolean showExitView(int  icbExit){

    	Log.v("showExitView","XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX>>>>>>");

        LuaFunctor cbExit = new LuaFunctor(icbExit);
    	return super.showExitView(cbExit);
    }
    
    
    /**
     * The functor is built, and its function retained, before validation, so when checkValidate
     * fails the callback never fires and the function is released only on finalization.
     */
    public void requestFriendList(int authType, int icallback) {
        LuaFunctor callback = new LuaFunctor(icallback);
        // checkValidate is given the same method name and arguments as the reflective call below,
        // so both lists must change together if the plugin signature changes.
        if (checkValidate(IPlatBase.class, platInstance.getClass(), "requestFriendList", authType, callback)) {
            try {
                platInstance.callMethod("requestFriendList", authType, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestNearbyPlayerList(String sexType, int timeType, boolean needLoc, int index, int count, int icallback) {
        LuaFunctor callback = new LuaFunctor(icallback);
        if (checkValidate(IPlatBase.class, platInstance.getClass(), "requestNearbyPlayerList", sexType, timeType, needLoc, index, count, callback)) {
            try {
                platInstance.callMethod("requestNearbyPlayerList", sexType, timeType, needLoc, index, count, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Takes no callback, so the outcome of the request is not reported back to Lua.
     */
    public void applyBeFriends(String userId, String reason) {
        if (checkValidate(IPlatBase.class, platInstance.getClass(), "applyBeFriends", userId, reason)) {
            try {
                platInstance.callMethod("applyBeFriends", userId, reason);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestRank(int rankType, int scoreType, boolean needLoc, int count, int icallback) {
        LuaFunctor callback = new LuaFunctor(icallback);
        // Argument order must match the plugin's requestRank exactly: rankType, scoreType,
        // needLoc, count, then the callback last.
        if (checkValidate(IPlatBase.class, platInstance.getClass(), "requestRank", rankType, scoreType, needLoc, count, callback)) {
            try {
                platInstance.callMethod("requestRank", rankType, scoreType, needLoc, count, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same validate-then-invoke pattern as requestFriendList; a failed check or a thrown exception
     * leaves the Lua callback uncalled.
     */
    public void getUserInfo(String account, int icallback) {
        LuaFunctor callback = new LuaFunctor(icallback);
        if (checkValidate(IPlatBase.class, platInstance.getClass(), "getUserInfo", account, callback)) {
            try {
                platInstance.callMethod("getUserInfo", account, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean sharedMessage(int type, String str, String filename, int icbEnd){
        LuaFunctor cbEnd = new LuaFunctor(icbEnd);
        return super.sharedMessage(type, str, filename, cbEnd);
    }

    public boolean shareToWeiXin(int friendGroup, String filename, String url, String title, String desc, int callback) {
        LuaFunctor cbEnd = new LuaFunctor(callback);
        return super.shareToWeiXin(friendGroup, filename, url, title, desc,cbEnd);
    }


    /**
     * Opens the MoorWebCenter activity with the URL under the extra key OpenUrl, started from
     * getContext(); no result is passed back to Lua.
     */
    public void contact(String url){
        Intent it = new Intent(getContext(),MoorWebCenter.class );
        it.putExtra("OpenUrl", url);
        getContext().startActivity(it);
    }

    /**
     * The functor is made on the calling thread, where the retain must happen, and only the plugin
     * call moves to the UI thread. Exceptions are only printed, so the callback then never fires.
     */
    public void showAdView(final String pluginId, int callback){
    	final LuaFunctor cbEnd = new LuaFunctor(callback);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    getModule(pluginId).callMethod("showAdView", cbEnd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Same pattern as showAdView; the plugin is looked up by pluginId only when the UI thread runs
     * the task.
     */
    public void showInsertAdView(final String pluginId, int callback){
    	final LuaFunctor cbEnd = new LuaFunctor(callback);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    getModule(pluginId).callMethod("showInsertAdView", cbEnd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern as showAdView, calling the plugin's showBannerAdView instead.
     */
    public void showBannerAdView(final String pluginId, int callback){
    	final LuaFunctor cbEnd = new LuaFunctor(callback);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    getModule(pluginId).callMethod("showBannerAdView", cbEnd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The functor is made before posting, on the calling thread, so its retain happens where
     * retainLuaFunction allows it. The plugin name is fixed to QQSharePlugin, and the inner catch
     * handles failures of the share call itself on the UI thread.
     */
    public void shareToQQ(final int friendGroup, final String title, final String content, final String imgPath, final String targetUrl, int callback){
        try{

            final LuaFunctor cb = new LuaFunctor(callback);

            runOnUiThread(new Runnable() {
                public void run() {
                    try{

                        getModule("QQSharePlugin").callMethod("share", friendGroup, title, content, imgPath, targetUrl, cb);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });



        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public void bindPhone(String bindPhone, String code, int callbackLogin){
        LuaFunctor cbLogin = new LuaFunctor(callbackLogin);
        super.bindPhone(bindPhone, code, cbLogin);
    }

    public void bindPhoneLogin(String bindPhone, String bindPass, int callbackLogin, int callbackLogout){
        LuaFunctor cbLogin = new LuaFunctor(callbackLogin);
        LuaFunctor cbLogout = new LuaFunctor(callbackLogout);
        super.bindPhoneLogin(bindPhone, bindPass, cbLogin, cbLogout);
    }

    /**
     * Separate login and logout callbacks as in login; the phone, password and code are passed to
     * the superclass as given.
     */
    public void createPhoneLogin(String bindPhone, String bindPass, String code, int callbackLogin, int callbackLogout){
        LuaFunctor cbLogin = new LuaFunctor(callbackLogin);
        LuaFunctor cbLogout = new LuaFunctor(callbackLogout);
        super.createPhoneLogin(bindPhone, bindPass, code, cbLogin, cbLogout);
    }

    public void changePassword(String bindAcc, String bindPass, String code, int callbackLogin){
        LuaFunctor cbLogin = new LuaFunctor(callbackLogin);
        super.changePassword(bindAcc, bindPass, code, cbLogin);
    }

    public void bindPlatAcc(int callbackLogin, int callbackLogout){
        LuaFunctor cbLogin = new LuaFunctor(callbackLogin);
        LuaFunctor cbLogout = new LuaFunctor(callbackLogout);
        super.bindPlatAcc(cbLogin, cbLogout);
    }

    public void bindPhoneAcc(String bindPhone, String code, String pass, int callbackLogin){
        LuaFunctor cbLogin = new LuaFunctor(callbackLogin);
        super.bindPhoneAcc(bindPhone, code, pass, cbLogin);
    }

    /**
     * Returns nothing; any result can reach Lua only through the callback.
     */
    public void getClipboard(int  icbEnd){
        LuaFunctor cb = new LuaFunctor(icbEnd);
        super.getClipboard(cb);
    }

    public void GetAccList(int  cbLogin){
        LuaFunctor cb = new LuaFunctor(cbLogin);
        super.GetAccList(cb);
    }

    /**
     * The only wrapper taking a numeric user id; its callback follows the same retain and release
     * rules as the others.
     */
    public void login_Quick(int userid,  int cbLogin){
        LuaFunctor cb = new LuaFunctor(cbLogin);
        super.login_Quick(userid, cb);
    }
}
