/*
 * Exercises PlatUtilsForLua's device-facing calls under Robolectric. It covers the contact page
 * and view intents, clipboard round trips, device identifiers and SIM type, platform calls that
 * answer false or send nothing, checkValidate's answer on which class declares a method, and calls
 * by plugin id together with LuaFunctor's retain counting. Values sent to Lua are read from
 * Cocos2dxLuaJavaBridge's recorded calls after the main looper has run.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talnelia.base.proj.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.plugins.CompleteCallback;
import org.cocos2dx.plugins.IPayBase;
import org.cocos2dx.plugins.IPlatBase;
import org.cocos2dx.plugins.Vivo;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class DeviceTest extends AppTestBase {

    /**
     * Takes the oldest activity start that the shadow application recorded, or null when none is
     * left, so each call consumes one intent.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void contactOpensTheUrlInMoorWebCenterAndBackClosesIt() {
        lua.contact("http://127.0.0.1/contact");
        Intent started = nextStarted();
        // Only the target class is checked here; the url is checked after the page is built from
        // this same intent.
        assertEquals(MoorWebCenter.class.getName(), started.getComponent().getClassName());

        // Building the page from the captured intent makes its getIntent() carry the same OpenUrl
        // extra.
        MoorWebCenter page = Robolectric.buildActivity(MoorWebCenter.class, started).setup().get();
        MyWebView web = page.findViewById(R.id.webview1);
        assertEquals("http://127.0.0.1/contact", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.tv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void openUrlAndInstallApkSendViewIntentsAndIgnoreWhatIsMissing() throws Exception {
        lua.openUrl("");
        lua.installApk("/no/such.apk");
        // An empty url and a missing file both start nothing, so no intent is queued yet.
        assertNull(nextStarted());

        lua.openUrl("http://127.0.0.1/news");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/news", view.getDataString());

        // A real temporary file is needed because the missing path above started nothing; the MIME
        // type shows that the installer view intent was sent.
        File apk = File.createTempFile("update", ".apk");
        lua.installApk(apk.getPath());
        assertEquals("application/vnd.android.package-archive", nextStarted().getType());
    }

    @Test
    public void clipboardKeepsWhatWasSetAndReadsAnyClipAsText() throws Exception {
        lua.setClipboard("room 8");
        lua.getClipboard(10);
        assertEquals("room 8", result(10));

        ClipboardManager clipboard = (ClipboardManager) lua.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // A raw-uri clip carries no text, so the expected string shows that the clip is read as
        // text through its uri.
        clipboard.setPrimaryClip(ClipData.newRawUri("room", Uri.parse("https://example.com/room/8")));
        lua.getClipboard(11);
        assertEquals("https://example.com/room/8", result(11));
    }

    @Test
    public void deviceInfoAndAStableDeviceId() throws Exception {
        String deviceId = lua.getDeviceId();
        // The id must be exactly 32 uppercase hex digits.
        assertTrue(deviceId, deviceId.matches("[0-9A-F]{32}"));
        assertTrue(lua.GetDevValue(2).matches("35\\d{13}"));
        assertEquals("", lua.GetDevValue(6));
        assertFalse(lua.getOldDeviceAccount().isEmpty());
        assertEquals("1.0.0", lua.getVersionCode());
        assertEquals(Build.MANUFACTURER, lua.getManufacturer());
        assertFalse(lua.getExternalStorageDirectory().isEmpty());
        assertEquals("112", lua.getPlatformId());

        // A fresh instance set up on the same Application returns the same id, so the id stays
        // stable across instances.
        PlatUtilsForLua again = new PlatUtilsForLua();
        again.initAppliction(RuntimeEnvironment.getApplication());
        assertEquals(deviceId, again.getDeviceId());
    }

    private static PlatUtilsForLua startedWith(String simOperator, String phoneNum) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both phone permissions are granted and the operator and number are set on the shadow
        // before initAppliction reads them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(phoneNum);
        PlatUtilsForLua utils = new PlatUtilsForLua();
        utils.initAppliction(app);
        return utils;
    }

    @Test
    public void simTypeComesFromTheOperatorCodeThenFromThePhonePrefix() throws Exception {
        // Traced cases: operator "46001" gives 1 even with a 133 number; with no operator the 133
        // prefix gives 2; operator "31026" with a 138 number gives 0; with no operator, the
        // seven-digit "1381234" gives -1, yet getPhoneNum still returns it unchanged.
        assertEquals(1, startedWith("46001", "13312345678").getSimType(null));
        assertEquals(2, startedWith("", "13312345678").getSimType(null));
        assertEquals(0, startedWith("31026", "13812345678").getSimType(null));
        assertEquals(-1, startedWith("", "1381234").getSimType(null));
        assertEquals("1381234", startedWith("", "1381234").getPhoneNum(null));
    }

    @Test
    public void platformCallsThatVivoLacksAnswerFalseOrNothing() throws Exception {
        assertFalse(lua.showExitView(10));
        assertFalse(lua.showUserCenter());
        assertFalse(lua.sharedMessage(1, "text", "", 11));
        assertFalse(lua.submitGameInfo("level", "3"));
        assertFalse(lua.submitGameProblem("lag"));
        assertFalse(lua.changeAccount());
        assertFalse(lua.returnToLogin());
        lua.requestFriendList(1, 12);
        lua.requestRank(1, 2, true, 10, 13);
        lua.getUserInfo("acc", 14);
        assertTrue(lua.checkLoginInterface());
        // Ids 10 to 14 were handed over as Lua callbacks, and none of them received a value.
        for (int id = 10; id <= 14; id++)
            assertNull(Cocos2dxLuaJavaBridge.functionCalls.get(id));
    }

    @Test
    public void checkValidateTellsWhatAPluginImplementsItself() throws Exception {
        CompleteCallback cb = new PlatUtilsForLua.LuaFunctor(0);
        // Vivo's loginUseSdk with two callbacks counts as declared by the plugin; showUserCenter,
        // loginUseSdkEX, an unknown method and a call with a null argument all give false.
        assertTrue(lua.checkValidate(IPlatBase.class, Vivo.class, "loginUseSdk", cb, cb));
        assertFalse(lua.checkValidate(IPlatBase.class, Vivo.class, "showUserCenter"));
        assertFalse(lua.checkValidate(IPayBase.class, Vivo.class, "loginUseSdkEX", cb, cb));
        assertTrue(lua.checkValidate(IPlatBase.class, PayTest.PayEventProbe.class, "onPayEvent", new JSONObject()));
        assertFalse(lua.checkValidate(IPlatBase.class, Vivo.class, "noSuchMethod"));
        assertFalse(lua.checkValidate(IPlatBase.class, Vivo.class, "loginUseSdk", cb, null));
    }

    @Test
    public void pluginCallsGlobalFunctionsAndLuaFunctionRetains() throws Exception {
        // An unknown plugin id gives null instead of throwing.
        assertNull(lua.callMethod("NoSuchPlugin", "getToken"));
        assertEquals(lua.getModule("XGPush").callMethod("getToken"), lua.callMethod("XGPush", "getToken"));

        lua.callLuaGlobalFunctionWithString("onServerNotice", "maintenance");
        assertEquals("maintenance", Cocos2dxLuaJavaBridge.globalCalls.get("onServerNotice").get(0));

        // Created with true, the functor retains Lua function 20 at once (count 1). The first
        // invoke delivers "first" and releases it, so "second" never arrives and the count ends at
        // 0.
        PlatUtilsForLua.LuaFunctor once = new PlatUtilsForLua.LuaFunctor(20, true);
        assertEquals(1, (int) Cocos2dxLuaJavaBridge.retainCounts.get(20));
        once.invoke("first");
        once.invoke("second");
        assertEquals("first", result(20));
        assertEquals(0, (int) Cocos2dxLuaJavaBridge.retainCounts.get(20));

        // finalize releases the retain that the constructor took, so the count drops from 1 to 0.
        new PlatUtilsForLua.LuaFunctor(21).finalize();
        assertEquals(0, (int) Cocos2dxLuaJavaBridge.retainCounts.get(21));

        // A functor built off the main thread leaves no retain entry at all.
        Thread other = new Thread(() -> new PlatUtilsForLua.LuaFunctor(22));
        other.start();
        other.join();
        assertNull(Cocos2dxLuaJavaBridge.retainCounts.get(22));
    }
}
