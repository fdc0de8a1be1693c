/*
 * Tests start-up of PlatUtilsForLua: init against the server, plugins named in the manifest
 * meta-data, reflective plugin calls, and how network errors and timeouts reach Lua exactly once.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.plugins.CompleteCallback;
import org.cocos2dx.plugins.IPlatUtils;
import org.cocos2dx.plugins.IPluginBase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

public class StartTest extends AppTestBase {

    @Test
    public void initResultReachesLuaWithVivoAndThePluginsLoaded() throws Exception {
        assertEquals("ok", initResult());
        assertEquals("Vivo", lua.getPlatInstance().getPluginId());
        assertNotNull(lua.getModule("XGPush"));
        assertNotNull(lua.getModule("WXShare"));
        assertNotNull(lua.getModule("QQSharePlugin"));
    }

    @Test
    public void reSdkInitCallbackInitsAgainAndServerErrinfoReachesLua() throws Exception {
        assertEquals("ok", initResult());
        lua.ReSdkInitCallback(2);
        assertEquals("ok", result(2));

        // A different appkey makes the server refuse init, and its errinfo text is answered as is.
        lua.szAppKey = "another game";
        lua.ReSdkInitCallback(3);
        assertEquals("unknown appkey", result(3));
    }

    @Test
    public void aPluginThatFailsToLoadAbortsInit() throws Exception {
        // An unknown class in the plugin list makes initAppliction throw ClassNotFoundException
        // instead of skipping that plugin.
        metaData().putString("talnelia_plugins", "XGPush,NoSuchPlugin");
        assertThrows(ClassNotFoundException.class, () -> new PlatUtilsForLua().initAppliction(RuntimeEnvironment.getApplication()));
    }

    public static class ProbePlugin extends IPluginBase {
        public void take(int number, float ratio, boolean flag, CompleteCallback callback) {
            callback.invoke(number + " " + ratio + " " + flag);
        }
    }

    @Test
    public void callMethodTypesBoxedArgumentsAsPrimitivesAndAnyCallbackAsCompleteCallback() throws Exception {
        // callMethod gets a boxed Integer, Float and Boolean yet finds take(int, float, boolean,
        // CompleteCallback), and a LuaFunctor fits the callback. A String in place of the int
        // finds no method.
        new ProbePlugin().callMethod("take", 7, 1.5f, true, new PlatUtilsForLua.LuaFunctor(4));
        assertEquals("7 1.5 true", result(4));
        assertThrows(NoSuchMethodException.class, () -> new ProbePlugin().callMethod("take", "7", 1.5f, true, new PlatUtilsForLua.LuaFunctor(0)));
    }

    @Test
    public void theNetworkErrorPayloadIsReadAsJsonAndReachesLua() throws Exception {
        assertEquals("ok", initResult());
        // With the server stopped, the request fails at once, and the network error reaches id 5.
        server.stop();
        lua.login_Quick(100001, 5);
        assertEquals("{err=[[网络异常 network err = 1]]}", result(5));
        Thread.sleep(6500); // past the request's timeout, which must not answer again
        // Only one answer may be recorded for id 5 after the timeout has passed.
        assertEquals(1, received(5, 1).size());
    }

    @Test
    public void aReplyAfterTheTimeoutIsDropped() throws Exception {
        assertEquals("ok", initResult());
        // Port 0 takes a free port. The handler sleeps 7 seconds before a valid {} reply, which is
        // past the client's timeout.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                Thread.sleep(7000);
            } catch (InterruptedException e) {
            }
            // The length 2 matches the two bytes of {}.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        slow.start();
        lua.strSDKUrl = "http://127.0.0.1:" + slow.getAddress().getPort();
        lua.login_Quick(100001, 5);
        assertEquals("{err=[[网络异常，请重新尝试]]}", result(5));
        Thread.sleep(2500); // past the late reply, which must not answer again
        assertEquals(1, received(5, 1).size());
        slow.stop(0);
    }

    @Test
    public void aLoginWhileInitHasFailedAnswersAnError() throws Exception {
        // A wrong AppKey plus a freshly set-up activity makes init fail. lua is read again from
        // IPlatUtils.getInstance after the new activity is set up.
        metaData().putString("AppKey", "another game");
        Robolectric.buildActivity(AppActivity.class).setup();
        lua = (PlatUtilsForLua) IPlatUtils.getInstance();
        assertNotEquals("ok", initResult()); // "unknown appkey", or "failed" if init was done first
        // A login after the failed init answers err exception.
        lua.login(1, 5, 0);
        assertEquals("{err=[[err exception]]}", result(5));
    }
}
