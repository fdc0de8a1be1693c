package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.unionsdk.open.VivoUnionSDK;

import org.cocos2dx.plugins.IPluginBase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PayTest extends AppTestBase {

    @Before
    public void init() throws Exception {
        assertEquals("ok", initResult());
    }

    /**
     * Uses function id 2, so the tests pick ids from 10 up.
     */
    private void guestLogin() throws Exception {
        lua.login(1, 2, 0);
        assertTrue(result(2).startsWith("{userId = "));
    }

    @Test
    public void platformPaySignsInToVivoAndBillingAnswersUnpaid() throws Exception {
        guestLogin();
        // The PlatPay channel bills through Vivo. Billing is unpaid by default, so the answer is
        // failed.
        lua.showPayView("PlatPay", 6, "1001", "60 gems", "role1", 1, "{}", 10);
        assertEquals("failed", result(10));

        VivoUnionSDK.paid = true;
        lua.showPayView("Vivo", 6, "1001", "60 gems", "role1", 1, "{}", 11);
        assertEquals("ok", result(11));
    }

    @Test
    public void anExpiredGuidInitsAgainThenPays() throws Exception {
        guestLogin();
        // Every guid is forgotten, so the next server request is refused. The pay still has to
        // succeed by running init again.
        server.expireSessions();
        VivoUnionSDK.paid = true;
        lua.showPayView("PlatPay", 6, "1001", "60 gems", "role1", 1, "{}", 10);
        assertEquals("ok", result(10));
    }

    @Test
    public void errorsReachLuaAsErrStrings() throws Exception {
        // Without a login there is no pay URL yet, and the error reaches Lua as an err string.
        lua.showPayView("PlatPay", 6, "1001", "60 gems", "role1", 1, "{}", 10);
        assertEquals("{err = [[strPayUrl is null]]}", result(10));

        guestLogin();
        // A price of 0 is refused by the server when it makes the order.
        lua.showPayView("PlatPay", 0, "1001", "60 gems", "role1", 1, "{}", 11);
        assertEquals("{err = [[bad price]]}", result(11));
        // An unknown plugin name gets the no-pay-plugin error carrying that name.
        lua.showPayView("NoSuchPay", 6, "1001", "60 gems", "role1", 1, "{}", 12);
        assertEquals("{err = [[沒有可用的支付插件NoSuchPay]]}", result(12));
    }

    public static class PayEventProbe extends IPluginBase {
        final List<String> events = new ArrayList<>();

        public void onPayEvent(JSONObject event) {
            events.add(event.optString("orderId"));
        }
    }

    @Test
    public void payPluginsPayTypeAndPayEvents() {
        assertEquals("PlatPay", lua.getPayPlugins());

        // A paynum field marks a pay type, even after a leading #. JSON without it, or null, does
        // not.
        assertTrue(lua.CheckPayType("{\"paynum\":3}"));
        assertTrue(lua.CheckPayType("#{\"paynum\":3}"));
        assertFalse(lua.CheckPayType("{\"price\":3}"));
        assertFalse(lua.CheckPayType(null));

        PayEventProbe probe = new PayEventProbe();
        lua.modules.add(probe);
        lua.payEvent("{\"orderId\":\"GG1\"}");
        assertEquals(List.of("GG1"), probe.events);
    }
}
