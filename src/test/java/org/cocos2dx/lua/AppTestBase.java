package org.cocos2dx.lua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.unionsdk.open.VivoUnionSDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.plugins.IPlatUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.List;

import sdkserver.SdkServer;

/**
 * Starts the app as its host does, with the server stand-in up, and plays the Lua game's part:
 * calls on the GL thread (here the main looper) with Lua function ids, and reads what each id got.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    protected SdkServer server;
    protected ActivityController<AppActivity> controller;
    protected PlatUtilsForLua lua;

    @Before
    public void startApp() throws Exception {
        Cocos2dxLuaJavaBridge.clear();
        VivoUnionSDK.cancelLogin = false;
        VivoUnionSDK.paid = false;
        Bundle meta = metaData();
        server = new SdkServer(URI.create(meta.getString("sdkserver")).getPort(), meta.getString("AppKey"));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        lua = (PlatUtilsForLua) IPlatUtils.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The manifest's meta-data, as the app reads it. */
    protected static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /** Runs the GL thread's work until Lua function id has received count values. */
    protected static List<String> received(int id, int count) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> got = Cocos2dxLuaJavaBridge.functionCalls.get(id);
            if (got != null && got.size() >= count)
                return got;
            Thread.sleep(5);
        }
        fail("Lua function " + id + " got " + Cocos2dxLuaJavaBridge.functionCalls.get(id));
        return null;
    }

    /** The last value that Lua function id received. */
    protected static String result(int id) throws InterruptedException {
        List<String> got = received(id, 1);
        return got.get(got.size() - 1);
    }

    /** Waits for the SDK init that the start began and returns its result. */
    protected String initResult() throws InterruptedException {
        lua.setSdkInitCallback(1);
        return result(1);
    }
}
